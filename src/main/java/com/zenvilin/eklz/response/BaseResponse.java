package com.zenvilin.eklz.response;

import com.zenvilin.protocol.ResponseCode;

import java.io.Serializable;

/**
 * An EKLZ answer. This class itself is the answer of a command that returns only its status.
 */
public class BaseResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final ResponseCode code;

	public BaseResponse()
	{
		this(ResponseCode.Ok);
	}

	protected BaseResponse(ResponseCode code)
	{
		this.code = code;
	}

	public ResponseCode getResponseCode()
	{
		return this.code;
	}

	/**
	 * True when the unit answered with another status than Ok.
	 */
	public boolean hasWarning()
	{
		return this.code != ResponseCode.Ok;
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.code);
	}
}
