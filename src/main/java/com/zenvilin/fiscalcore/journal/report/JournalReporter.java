package com.zenvilin.fiscalcore.journal.report;

import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.RecJournal;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.util.text.ResourceKey;

/**
 * A report printed as a document of its own type: begin opens the document, execute prints the
 * body and end closes it. An error in the body is printed on the document, which still closes.
 */
public abstract class JournalReporter
{
	private final RecType recType;

	protected JournalReporter(RecType recType)
	{
		this.recType = recType;
	}

	/**
	 * @throws IllegalStateException when the journal does not open the document
	 */
	public void begin(RecJournal journal, IRecRender render)
	{
		if (!journal.openReceipt(recType, journal.getClock().getDate()))
			throw new IllegalStateException("ДОКУМЕНТ НЕ ОТКРЫТ");
	}

	public abstract void execute(RecJournal journal, IRecRender render) throws Exception;

	public boolean handleError(RecJournal journal, IRecRender render, Exception e)
	{
		journal.printError(ResourceKey.MSG_ERROR, e);
		return true;
	}

	public void end(RecJournal journal, IRecRender render)
	{
		journal.closeReceipt(journal.getClock().getDate());
	}
}
