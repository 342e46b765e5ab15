package com.zenvilin.fiscalcore.journal.receipt;

import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

/**
 * A sale, purchase or refund; its total goes to the counter of its type.
 */
public class FiscalReceipt extends Receipt
{
	private static final long serialVersionUID = 1L;

	public FiscalReceipt(RecType recType)
	{
		super(recType);
	}

	@Override
	protected Counter getKind()
	{
		switch (getRecType())
		{
			case Sell:
				return Counter.SELL;
			case Buy:
				return Counter.BUY;
			case SellRefund:
				return Counter.SELL_REFUND;
			case BuyRefund:
				return Counter.BUY_REFUND;
			default:
				return null;
		}
	}
}
