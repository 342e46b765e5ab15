package com.zenvilin.fiscalcore.journal.receipt;

/**
 * The fiscalization document, numbered by registration.
 */
public class RegisterReceipt extends NumberedReceipt
{
	private static final long serialVersionUID = 1L;

	public RegisterReceipt(int number)
	{
		super(RecType.Register, number);
	}
}
