package com.zenvilin.fiscalcore.journal.receipt.totals.counters;

import java.io.Serializable;

/**
 * How many times a counter was counted.
 */
public class IntCounter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int value;

	public int Get()
	{
		return value;
	}

	public void Add(int count)
	{
		value += count;
	}
}
