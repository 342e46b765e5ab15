/*
 * Prints the subtotal line, the total line or both from one stored value. It keeps the inherited
 * empty Apply, so receipt totals are unchanged.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;

import java.math.BigDecimal;

/**
 * The subtotal, or the total, which ends the items and opens the receipt for payments and taxes.
 */
public class TotalRecItem extends RecItem
{
	private static final long serialVersionUID = 1L;

	private final BigDecimal value;
	private final boolean subtotal;
	private final boolean total;

	public TotalRecItem(BigDecimal value, boolean subtotal, boolean total)
	{
		this.value = value;
		this.subtotal = subtotal;
		this.total = total;
	}

	public boolean isTotal()
	{
		return total;
	}

	@Override
	public void PrintRecItem(DocPrinter printer, IRecRender render)
	{
		if (subtotal)
			printer.printPair("ПОДИТОГ", FiscalFormat.formatValue(value));
		// With both flags set, ПОДИТОГ and then ИТОГ print the same value, and the brace markers
		// go to the printer as part of the text.
		if (total)
			printer.printPair("{wh=h}ИТОГ", FiscalFormat.formatValue(value) + "{wh}");
	}
}
