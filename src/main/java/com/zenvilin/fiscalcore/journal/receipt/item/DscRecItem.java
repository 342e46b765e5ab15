/*
 * A discount line that passes only its amount and optional text to AdjRecItem, and answers true to
 * isDiscount.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import java.math.BigDecimal;

/**
 * A discount.
 */
public class DscRecItem extends AdjRecItem
{
	private static final long serialVersionUID = 1L;

	public DscRecItem(String title, BigDecimal total)
	{
		super(total, null);
	}

	public DscRecItem(String title, BigDecimal total, String text)
	{
		super(total, text);
	}

	@Override
	public boolean isDiscount()
	{
		return true;
	}
}
