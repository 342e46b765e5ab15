/*
 * A markup line that, like DscRecItem, passes only its amount and optional text to AdjRecItem, but
 * answers false to isDiscount.
 */
package com.zenvilin.fiscalcore.journal.receipt.item;

import java.math.BigDecimal;

/**
 * A markup.
 */
public class MrkRecItem extends AdjRecItem
{
	private static final long serialVersionUID = 1L;

	public MrkRecItem(String title, BigDecimal total)
	{
		super(total, null);
	}

	public MrkRecItem(String title, BigDecimal total, String text)
	{
		super(total, text);
	}

	@Override
	public boolean isDiscount()
	{
		return false;
	}
}
