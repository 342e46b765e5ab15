package com.zenvilin.eklz;

import java.io.Serializable;

/**
 * Control code of a document: the counter value the EKLZ gave it and the code's number. The
 * counter of the unit is one too, holding the last value given.
 */
public class Kpk implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int value;
	private final String number;

	public Kpk(int value, String number)
	{
		this.value = value;
		this.number = number;
	}

	public int getValue()
	{
		return this.value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public String getNumber()
	{
		return this.number;
	}

	@Override
	public String toString()
	{
		return String.format("%08d #%s", this.value, this.number);
	}
}
