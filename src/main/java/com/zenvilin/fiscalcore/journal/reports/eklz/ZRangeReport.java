package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;

/**
 * The EKLZ's report of days from to to, in full or short.
 */
public class ZRangeReport extends EklzReporter
{
	private final boolean full;
	private final int from;
	private final int to;

	public ZRangeReport(Eklz eklz, boolean full, int from, int to)
	{
		super(eklz);
		this.full = full;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void read(TotalsCallback callback)
	{
		eklz.reportZRange(true, full, from, to, callback);
	}
}
