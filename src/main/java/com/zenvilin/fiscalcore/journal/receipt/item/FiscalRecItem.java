package com.zenvilin.fiscalcore.journal.receipt.item;

import java.math.BigDecimal;

/**
 * An item that changes the receipt total. A storno item takes its amount back.
 */
public abstract class FiscalRecItem extends RecItem
{
	private static final long serialVersionUID = 1L;

	private boolean storno;

	public void setStorno()
	{
		storno = true;
	}

	public boolean isStorno()
	{
		return storno;
	}

	/**
	 * @return value, negated for a storno item
	 */
	protected BigDecimal signed(BigDecimal value)
	{
		return storno ? value.negate() : value;
	}
}
