package com.zenvilin.fiscalcore.journal.receipt;

/**
 * A document of a type with no class of its own; it adds no total to a kind.
 */
public class GenericReceipt extends Receipt
{
	private static final long serialVersionUID = 1L;

	public GenericReceipt(RecType recType)
	{
		super(recType);
	}
}
