package com.zenvilin.fiscalcore.journal.receipt.totals;

import com.zenvilin.fiscalcore.tax.TaxationInfo;

import java.math.BigDecimal;

/**
 * Totals of one receipt: its running total (items less discounts plus markups), the counters of
 * its items and its taxes.
 */
public class RecTotals extends Totals
{
	private static final long serialVersionUID = 1L;

	private BigDecimal recTotal = BigDecimal.ZERO;
	private final TaxTotals taxes = new TaxTotals();

	public BigDecimal getRecTotal()
	{
		return recTotal;
	}

	public void addToTotal(BigDecimal value)
	{
		recTotal = recTotal.add(value);
	}

	public TaxTotals getTaxes()
	{
		return taxes;
	}

	public BigDecimal getTaxTotal(TaxationInfo tax)
	{
		BigDecimal v = taxes.getTotals().get(tax);
		return v == null ? BigDecimal.ZERO : v;
	}
}
