/*
 * Reads the report through eklz.reportAllWithCallback, with each record going to the given
 * callback for printing.
 */
package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;

/**
 * The EKLZ's activation report.
 */
public class AllReports extends EklzReporter
{
	public AllReports(Eklz eklz)
	{
		super(eklz);
	}

	@Override
	protected void read(TotalsCallback callback)
	{
		eklz.reportAllWithCallback(true, callback);
	}
}
