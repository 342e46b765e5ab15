/*
 * Selects Z records by number for FiscalMemoryRequest and prints the number-range title.
 */
package com.zenvilin.fiscalcore.journal.report.request;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.RecJournal;

/**
 * The fiscal report of the Z records numbered from start to finish, both included.
 */
public class NumberReportRequest extends FiscalMemoryRequest
{
	private final int start;
	private final int finish;

	public NumberReportRequest(FiscalMemory memory, boolean detailed, int start, int finish)
	{
		super(memory, detailed);
		this.start = start;
		this.finish = finish;
	}

	@Override
	protected boolean includes(FiscalMemory.Record record)
	{
		// Inclusive at both ends: start 5 and finish 7 take Z 5, 6 and 7, while a start above
		// finish takes none.
		return record.getZNumber() >= start && record.getZNumber() <= finish;
	}

	@Override
	protected void printRange(RecJournal journal)
	{
		journal.printLine(DocPrinter.Alignment.Center, "ОТЧЕТ ФП ПО НОМЕРАМ");
		journal.printPair(String.valueOf(start), String.valueOf(finish));
	}
}
