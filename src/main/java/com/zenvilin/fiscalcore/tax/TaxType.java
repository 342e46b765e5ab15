package com.zenvilin.fiscalcore.tax;

/**
 * Kinds of tax.
 */
public enum TaxType
{
	VAT
}
