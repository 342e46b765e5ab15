/*
 * Prints an EKLZ report on a Report document opened and closed by JournalReporter. Execute hands
 * read a new TotalsCallback, which prints each record the subclass's EKLZ query delivers.
 */
package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.RecJournal;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.report.JournalReporter;

/**
 * A report read from the EKLZ as text and printed as a Report document.
 */
public abstract class EklzReporter extends JournalReporter
{
	protected final Eklz eklz;

	protected EklzReporter(Eklz eklz)
	{
		super(RecType.Report);
		this.eklz = eklz;
	}

	protected abstract void read(TotalsCallback callback);

	@Override
	public void execute(RecJournal journal, IRecRender render)
	{
		// A fresh callback and FiscalFormat are made for each run, so nothing carries over between
		// reports.
		read(new TotalsCallback(journal, new FiscalFormat()));
	}
}
