package com.zenvilin.device;

/**
 * Unchecked failure of a device or of the fiscal operation running on it.
 */
public class DeviceException extends RuntimeException
{
	private static final long serialVersionUID = 4211658319370124301L;

	public DeviceException(String message)
	{
		super(message);
	}

	public DeviceException(String message, Throwable innerException)
	{
		super(message, innerException);
	}
}
