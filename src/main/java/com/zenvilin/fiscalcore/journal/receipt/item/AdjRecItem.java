/*
 * A receipt adjustment: Apply moves the receipt total down for a discount and up for a markup, and
 * records the signed amount under ADJ_DSC or ADJ_MRK; printing shows the text, then that counter's
 * name with the amount.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.math.BigDecimal;

/**
 * A discount or markup on the receipt total, printed under its counter's name; the journal title
 * is not printed for it.
 */
public abstract class AdjRecItem extends FiscalRecItem
{
	private static final long serialVersionUID = 1L;

	private final BigDecimal total;
	private final String text;

	protected AdjRecItem(BigDecimal total, String text)
	{
		this.total = total;
		this.text = text;
	}

	public abstract boolean isDiscount();

	public BigDecimal getTotal()
	{
		return total;
	}

	private Counter getCounter()
	{
		return isDiscount() ? Counter.ADJ_DSC : Counter.ADJ_MRK;
	}

	@Override
	public void Apply(RecTotals totals)
	{
		// Only the running total is negated for a discount; the counter gets the value as signed
		// returns it, so if signed gives 5.00, the total drops by 5.00 while ADJ_DSC gains 5.00.
		BigDecimal value = signed(total);
		totals.addToTotal(isDiscount() ? value.negate() : value);
		totals.add(getCounter(), value);
	}

	@Override
	public void PrintRecItem(DocPrinter printer, IRecRender render)
	{
		printText(printer, text);
		printer.printPair(render.getCounterName(getCounter()), FiscalFormat.formatValue(signed(total)));
	}
}
