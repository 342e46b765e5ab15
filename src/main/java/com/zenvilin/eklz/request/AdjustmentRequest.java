package com.zenvilin.eklz.request;

import java.math.BigDecimal;

/**
 * A discount or markup on the open document's total.
 */
public class AdjustmentRequest extends Request
{
	private static final long serialVersionUID = 1L;

	private final BigDecimal total;

	public AdjustmentRequest(boolean discount, BigDecimal total)
	{
		super(discount ? Command.Discount : Command.Markup, false);
		this.total = total;
	}

	/**
	 * @return the change of the document total: negative for a discount
	 */
	public BigDecimal getAmount()
	{
		return this.getCommand() == Command.Discount ? this.total.negate() : this.total;
	}
}
