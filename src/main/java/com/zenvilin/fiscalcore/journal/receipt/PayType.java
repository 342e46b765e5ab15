package com.zenvilin.fiscalcore.journal.receipt;

/**
 * Kinds of payment; Counter.getCounter gives the counter of each.
 */
public enum PayType
{
	Cash,
	Bank,
	Card,
	Voucher,
	Tare;

	/**
	 * @return the pay type with that ordinal, or null
	 */
	public static PayType forValue(int value)
	{
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
