package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;

import java.util.Date;

/**
 * The EKLZ's report of the days dated from to to, in full or short.
 */
public class DateRangeReport extends EklzReporter
{
	private final boolean full;
	private final Date from;
	private final Date to;

	public DateRangeReport(Eklz eklz, boolean full, Date from, Date to)
	{
		super(eklz);
		this.full = full;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void read(TotalsCallback callback)
	{
		eklz.reportDateRange(true, full, from, to, callback);
	}
}
