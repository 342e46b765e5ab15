package com.zenvilin.fiscalcore.journal.receipt.totals.counters;

import com.zenvilin.fiscalcore.journal.receipt.PayType;

/**
 * The totals counters; a counter's id is its ordinal.
 */
public enum Counter
{
	VOID,
	SELL,
	SELL_REFUND,
	BUY,
	BUY_REFUND,
	CASH,
	CARD,
	BANK,
	TARE,
	VOUCHER,
	PAID_IN,
	PAID_OUT,
	ADJ_MRK,
	ADJ_DSC,
	X_REPORT,
	Z_REPORT,
	CANCEL,
	NUMBER,
	TAX;

	/**
	 * @return the counter with that ordinal, or null
	 */
	public static Counter forValue(int value)
	{
		return value >= 0 && value < values().length ? values()[value] : null;
	}

	/**
	 * @return the counter of the payments of that type, the one of the same name
	 */
	public static Counter getCounter(PayType payType)
	{
		return valueOf(payType.name().toUpperCase());
	}
}
