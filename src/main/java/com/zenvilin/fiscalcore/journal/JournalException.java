package com.zenvilin.fiscalcore.journal;

/**
 * A journal refuses a document; the code tells why.
 */
public class JournalException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public enum JournalErrorCode
	{
		/** The day is open longer than 24 hours. */
		DayOpenOF,
		/** The document is dated before the last recorded one. */
		LastDocOlder,
		/** The tax officer's password was not given. */
		AccessFault,
		/** A fiscal device does not answer. */
		HardwareFault,
		/** The register is blocked. */
		Blocked
	}

	private final JournalErrorCode errorCode;

	public JournalException(JournalErrorCode errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public JournalErrorCode getErrorCode()
	{
		return errorCode;
	}
}
