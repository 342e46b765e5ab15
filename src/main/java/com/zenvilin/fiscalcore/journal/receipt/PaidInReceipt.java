package com.zenvilin.fiscalcore.journal.receipt;

import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

/**
 * Cash put into the drawer; its total goes to PAID_IN.
 */
public class PaidInReceipt extends Receipt
{
	private static final long serialVersionUID = 1L;

	public PaidInReceipt()
	{
		super(RecType.PaidIn);
	}

	@Override
	protected Counter getKind()
	{
		return Counter.PAID_IN;
	}
}
