package com.zenvilin.fiscalcore.journal.receipt;

import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.math.BigDecimal;

/**
 * The day report with closing; it counts a Z report and clears the day.
 */
public class ZReportReceipt extends NumberedReceipt
{
	private static final long serialVersionUID = 1L;

	public ZReportReceipt(int number)
	{
		super(RecType.ZReport, number);
	}

	@Override
	protected void onClose(DayTotals day, GrandTotals grand)
	{
		grand.add(Counter.Z_REPORT, BigDecimal.ZERO);
		day.CloseDay();
	}
}
