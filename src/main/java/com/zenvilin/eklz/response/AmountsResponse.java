/*
 * Holds the day's totals for each document kind, which EklzState updates when a document or a day
 * is closed.
 */
package com.zenvilin.eklz.response;

import com.zenvilin.eklz.Amount;

import java.math.BigDecimal;

/**
 * Totals of the open day by document kind, and the count of documents closed in it.
 */
public class AmountsResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	/**
	 * Every amount starts at zero, so closeDocument can add to it at once, and closeDay resets the
	 * day by building a new instance.
	 */
	public Amount sell = new Amount(BigDecimal.ZERO);
	public Amount buy = new Amount(BigDecimal.ZERO);
	public Amount sellRefund = new Amount(BigDecimal.ZERO);
	public Amount buyRefund = new Amount(BigDecimal.ZERO);
	/**
	 * Rises by one for each closed document, whatever its kind.
	 */
	public int count;

	public BigDecimal getSellTotal()
	{
		return this.sell.getValue();
	}

	public BigDecimal getBuyTotal()
	{
		return this.buy.getValue();
	}

	public BigDecimal getSellReturnTotal()
	{
		return this.sellRefund.getValue();
	}

	public BigDecimal getBuyReturnTotal()
	{
		return this.buyRefund.getValue();
	}

	public int getCount()
	{
		return this.count;
	}
}
