package com.zenvilin.logging;

/**
 * Writes tagged messages to standard error; the methods are static, so both Log.info and
 * Log.INSTANCE.info reach them.
 */
public enum Log
{
	INSTANCE;

	public static void info(String tag, String message)
	{
		System.err.println(String.format("I/%s: %s", tag, message));
	}

	public static void warning(String tag, Throwable error)
	{
		System.err.println(String.format("W/%s: %s", tag, error));
	}
}
