package com.zenvilin.eklz.response;

import com.zenvilin.protocol.ResponseCode;

/**
 * The answer of a command the unit refused, or the end of a report (NoData).
 */
public class ErrorResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	public ErrorResponse(ResponseCode code)
	{
		super(code);
	}
}
