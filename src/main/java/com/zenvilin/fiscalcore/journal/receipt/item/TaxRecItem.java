/*
 * Records one tax amount. Apply counts it once under TAX with its amount, and PrintRecItem prints
 * the tax's toString beside the amount.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.tax.TaxationInfo;

import java.math.BigDecimal;

/**
 * The amount of one tax on the receipt, counted under TAX.
 */
public class TaxRecItem extends RecItem
{
	private static final long serialVersionUID = 1L;

	private final TaxationInfo tax;
	private final BigDecimal total;

	public TaxRecItem(TaxationInfo tax, BigDecimal total)
	{
		this.tax = tax;
		this.total = total;
	}

	@Override
	public void Apply(RecTotals totals)
	{
		// Only the TAX counter changes, and neither the running total nor the receipt's per-tax
		// totals are touched here.
		totals.add(Counter.TAX, total);
	}

	@Override
	public void PrintRecItem(DocPrinter printer, IRecRender render)
	{
		printer.printPair(tax.toString(), FiscalFormat.formatValue(total));
	}
}
