/*
 * Asks the EKLZ for the totals of one day, chosen by number, and sends the report's records to the
 * caller's callback.
 */
package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;

/**
 * The EKLZ's totals of day number.
 */
public class ZNumberReport extends EklzReporter
{
	private final int number;

	public ZNumberReport(Eklz eklz, int number)
	{
		super(eklz);
		this.number = number;
	}

	@Override
	protected void read(TotalsCallback callback)
	{
		// The number goes to the EKLZ as given, unchecked.
		eklz.reportZTotals(true, number, callback);
	}
}
