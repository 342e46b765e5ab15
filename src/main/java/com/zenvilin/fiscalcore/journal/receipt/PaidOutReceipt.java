package com.zenvilin.fiscalcore.journal.receipt;

import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

/**
 * Cash taken from the drawer; its total goes to PAID_OUT.
 */
public class PaidOutReceipt extends Receipt
{
	private static final long serialVersionUID = 1L;

	public PaidOutReceipt()
	{
		super(RecType.PaidOut);
	}

	@Override
	protected Counter getKind()
	{
		return Counter.PAID_OUT;
	}
}
