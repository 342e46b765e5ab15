/*
 * An X report closes like any receipt, then counts one X report in both the day and the grand
 * totals.
 */
package com.zenvilin.fiscalcore.journal.receipt;

import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.math.BigDecimal;

/**
 * The day report without closing; it counts an X report.
 */
public class XReportReceipt extends NumberedReceipt
{
	private static final long serialVersionUID = 1L;

	public XReportReceipt(int number)
	{
		super(RecType.XReport, number);
	}

	@Override
	protected void onClose(DayTotals day, GrandTotals grand)
	{
		// Adding zero moves only the X_REPORT count, as Close does for NUMBER; unlike a Z report,
		// the day stays open.
		day.add(Counter.X_REPORT, BigDecimal.ZERO);
		grand.add(Counter.X_REPORT, BigDecimal.ZERO);
	}
}
