/*
 * Asks the EKLZ for the report of one day, chosen by number, and sends its records to the caller's
 * callback.
 */
package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;

/**
 * The EKLZ's report of day number.
 */
public class ZReport extends EklzReporter
{
	private final int number;

	public ZReport(Eklz eklz, int number)
	{
		super(eklz);
		this.number = number;
	}

	@Override
	protected void read(TotalsCallback callback)
	{
		// The number goes to the EKLZ as given, unchecked.
		eklz.reportZWithCallback(true, number, callback);
	}
}
