package com.zenvilin.fiscalcore.journal.receipt.totals;

import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;

/**
 * Totals since the register started; never cleared.
 */
public class GrandTotals extends Totals
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return the live sums; their Get() is the sales gross
	 */
	public SalesCounters getSalesGross()
	{
		return getSums();
	}

	/**
	 * @return the number of the next Z report
	 */
	public int getZReportNum()
	{
		return getCounter(Counter.Z_REPORT).Get() + 1;
	}
}
