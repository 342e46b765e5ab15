package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

/**
 * The day's totals on a report: its open date, the count and sum of every counter used, and the
 * sales gross at the day's start and now.
 */
public class DayTotalsItem extends RecItem
{
	private static final long serialVersionUID = 1L;

	private final DayTotals day;
	private final GrandTotals grand;

	public DayTotalsItem(DayTotals day, GrandTotals grand)
	{
		this.day = day;
		this.grand = grand;
	}

	@Override
	public void PrintRecItem(DocPrinter printer, IRecRender render)
	{
		printer.printPair("СМЕНА ОТКРЫТА", day.getDayOpened() ? FiscalFormat.formatDate(day.getDayOpenDate()) : "НЕТ");
		for (Counter c : Counter.values())
		{
			int count = day.getCounter(c).Get();
			if (count != 0)
				printer.printPair(render.getCounterName(c), String.format("%d %s", count, FiscalFormat.formatValue(day.getSum(c))));
		}
		printer.printPair("НЕОБНУЛ. СУММА НА НАЧАЛО", FiscalFormat.formatValue(day.getOpenGross()));
		printer.printPair("НЕОБНУЛ. СУММА", FiscalFormat.formatValue(grand.getSalesGross().Get()));
	}
}
