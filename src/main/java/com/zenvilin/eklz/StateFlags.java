package com.zenvilin.eklz;

import java.io.Serializable;

/**
 * State bits of an EKLZ unit, one per Flag.
 */
public class StateFlags implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int bits;

	public enum Flag
	{
		Active,
		Aopen,
		Dopen,
		Zopen,
		Report,
		Fault,
		DocType;

		public int mask()
		{
			return 1 << this.ordinal();
		}
	}
}
