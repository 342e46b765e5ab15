/*
 * Records one payment. Apply counts it once under its pay counter and adds the amount there.
 * PrintRecItem prints the optional text, then the counter's rendered name beside the amount.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.math.BigDecimal;

/**
 * A payment, counted and printed under its pay counter; the journal title is not printed for it.
 */
public class PaymentRecItem extends RecItem
{
	private static final long serialVersionUID = 1L;

	private final Counter counter;
	private final BigDecimal total;
	private final String text;

	public PaymentRecItem(String title, Counter counter, BigDecimal total)
	{
		this(title, counter, total, null);
	}

	public PaymentRecItem(String title, Counter counter, BigDecimal total, String text)
	{
		this.counter = counter;
		this.total = total;
		this.text = text;
	}

	@Override
	public void Apply(RecTotals totals)
	{
		// The running total is not touched, so a payment never changes what the receipt sums to.
		totals.add(counter, total);
	}

	@Override
	public void PrintRecItem(DocPrinter printer, IRecRender render)
	{
		printText(printer, text);
		// Printed as given, since this class has no storno sign.
		printer.printPair(render.getCounterName(counter), FiscalFormat.formatValue(total));
	}
}
