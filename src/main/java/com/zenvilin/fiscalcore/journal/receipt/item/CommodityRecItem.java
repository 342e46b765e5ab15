/*
 * Holds one sold line and applies it to a receipt. Apply adds the signed line amount to the
 * running total, along with each attached tax's share of it. PrintRecItem prints the optional
 * text, a count-by-price line, and then the title (or the VOID name for a storno) with the signed
 * amount.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.tax.TaxationInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A sold item: its total, or a count at a price, with an optional text. Its taxes are held in
 * its total.
 */
public class CommodityRecItem extends FiscalRecItem
{
	private static final long serialVersionUID = 1L;

	private final String title;
	private final BigDecimal count;
	private final BigDecimal price;
	private final String text;
	/**
	 * Filled only by AddTaxes, and a tax added twice stays twice and is applied twice.
	 */
	private final List<TaxationInfo> taxes = new ArrayList<TaxationInfo>();

	public CommodityRecItem(String title, BigDecimal total)
	{
		// A bare total becomes the price at count one, so getTotal returns it as given.
		this(title, BigDecimal.ONE, total, null);
	}

	public CommodityRecItem(String title, BigDecimal total, String text)
	{
		this(title, BigDecimal.ONE, total, text);
	}

	public CommodityRecItem(String title, BigDecimal count, BigDecimal price, String text)
	{
		this.title = title;
		this.count = count;
		this.price = price;
		this.text = text;
	}

	public BigDecimal getCount()
	{
		return count;
	}

	public BigDecimal getTotal()
	{
		return price.multiply(count);
	}

	public void AddTaxes(List<TaxationInfo> taxes)
	{
		this.taxes.addAll(taxes);
	}

	@Override
	public void Apply(RecTotals totals)
	{
		BigDecimal total = signed(getTotal());
		totals.addToTotal(total);
		// VOID gets the unsigned amount: a storno of 2 at 5.00 adds 10.00 there while the running
		// total drops by 10.00.
		if (isStorno())
			totals.add(Counter.VOID, getTotal());
		for (TaxationInfo tax : taxes)
			totals.getTaxes().Add(tax, tax.calculate(total));
	}

	@Override
	public void PrintRecItem(DocPrinter printer, IRecRender render)
	{
		printText(printer, text);
		// BigDecimal compareTo ignores scale, so a count of 1.000 prints no count line.
		if (count.compareTo(BigDecimal.ONE) != 0)
			printer.printLine(String.format("%s X %s", count.stripTrailingZeros().toPlainString(), FiscalFormat.formatValue(price)));
		printer.printPair(isStorno() ? render.getCounterName(Counter.VOID) : title, FiscalFormat.formatValue(signed(getTotal())));
	}
}
