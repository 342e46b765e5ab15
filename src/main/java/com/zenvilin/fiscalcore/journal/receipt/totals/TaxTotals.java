/*
 * Sums tax amounts per tax in a LinkedHashMap, so iteration follows first appearance and a later
 * Add keeps the tax's place.
 */
package com.zenvilin.fiscalcore.journal.receipt.totals;

import com.zenvilin.fiscalcore.tax.TaxationInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tax amounts by tax, in the order the taxes first appeared.
 */
public class TaxTotals implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<TaxationInfo, BigDecimal> totals = new LinkedHashMap<TaxationInfo, BigDecimal>();

	public Map<TaxationInfo, BigDecimal> getTotals()
	{
		return totals;
	}

	public void Add(TaxationInfo tax, BigDecimal value)
	{
		BigDecimal v = totals.get(tax);
		// A first Add stores the value itself and later ones add to it, so 1.20 then 0.80 gives
		// 2.00.
		totals.put(tax, v == null ? value : v.add(value));
	}
}
