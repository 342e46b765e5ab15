/*
 * Gives a receipt a fixed number, set at construction; subclasses pass their type and number to
 * the base constructor.
 */
package com.zenvilin.fiscalcore.journal.receipt;

/**
 * A document whose caption carries its number.
 */
public abstract class NumberedReceipt extends Receipt
{
	private static final long serialVersionUID = 1L;

	private final int number;

	protected NumberedReceipt(RecType recType, int number)
	{
		super(recType);
		this.number = number;
	}

	public int getNumber()
	{
		return number;
	}
}
