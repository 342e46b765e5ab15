package com.zenvilin.eklz.request;

import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.ErrorResponse;
import com.zenvilin.eklz.response.TextResponse16;
import com.zenvilin.eklz.response.TextResponse40;
import com.zenvilin.protocol.ByteSize;

import java.io.Serializable;

/**
 * An EKLZ request. Its arguments are the fields of the subclass, marshalled in declaration
 * order. Line length and timeout are set once for every request built afterwards.
 */
public abstract class Request implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static ByteSize strLength = ByteSize._40;
	private static int timeout;

	public final int cmdCode;
	private final Command command;
	private final boolean text;
	private final int maxDelay = timeout;
	private transient BaseResponse response;

	protected Request(Command command, boolean text)
	{
		this.command = command;
		this.cmdCode = command.getCode();
		this.text = text;
	}

	public static ByteSize getStrLength()
	{
		return strLength;
	}

	public static void setStrLength(ByteSize value)
	{
		strLength = value;
	}

	public static void setTimeout(int value)
	{
		timeout = value;
	}

	/**
	 * The text answer class for the set line length.
	 */
	protected static Class<?> textType()
	{
		return strLength == ByteSize._16 ? TextResponse16.class : TextResponse40.class;
	}

	public Command getCommand()
	{
		return this.command;
	}

	public boolean isText()
	{
		return this.text;
	}

	public int getMaxDelay()
	{
		return this.maxDelay;
	}

	public void setResponse(BaseResponse response)
	{
		this.response = response;
	}

	/**
	 * True for a request that continues a report already started.
	 */
	public boolean isContinuation()
	{
		return false;
	}

	/**
	 * The answer class when the unit accepts the request.
	 */
	public Class<?> getExpectedType()
	{
		return this.text ? textType() : BaseResponse.class;
	}

	/**
	 * The class of a received answer: an ErrorResponse when its status byte is not zero.
	 */
	public Class<?> resolveResponseType(byte[] reply)
	{
		return reply[2] != 0 ? ErrorResponse.class : this.getExpectedType();
	}
}
