package com.zenvilin.util;

public final class ByteArrays
{
	private ByteArrays() {}

	/**
	 * Joins the arrays in order into a new one.
	 */
	public static byte[] concat(byte[]... arrays)
	{
		int length = 0;
		for (byte[] a : arrays)
			length += a.length;
		byte[] result = new byte[length];
		int offset = 0;
		for (byte[] a : arrays)
		{
			System.arraycopy(a, 0, result, offset, a.length);
			offset += a.length;
		}
		return result;
	}
}
