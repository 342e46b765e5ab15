package com.zenvilin.fiscalcore.journal.receipt.item;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;

import java.io.Serializable;

/**
 * A line of a receipt: it adds itself to the receipt's totals and prints itself.
 */
public abstract class RecItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public void Apply(RecTotals totals)
	{
	}

	public abstract void PrintRecItem(DocPrinter printer, IRecRender render);

	// Prints the item's own text, when it has one, above its pair.
	protected static void printText(DocPrinter printer, String text)
	{
		if (text != null)
			printer.printLine(text);
	}
}
