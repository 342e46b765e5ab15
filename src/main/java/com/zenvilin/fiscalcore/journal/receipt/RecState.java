package com.zenvilin.fiscalcore.journal.receipt;

/**
 * State of a receipt: closed, open for items, or totalled and open for payments and taxes.
 */
public enum RecState
{
	Closed(0),
	Opened(1),
	Total(2);

	private final int value;

	private RecState(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
