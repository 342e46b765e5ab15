package com.zenvilin.eklz.response;

/**
 * One 512-byte page of the unit's memory.
 */
public class DataBlockResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	public byte[] data = new byte[512];
}
