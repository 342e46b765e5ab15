/*
 * Selects the fiscal memory's Z records by date for the report in FiscalMemoryRequest and prints
 * the date-range title.
 */
package com.zenvilin.fiscalcore.journal.report.request;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.RecJournal;

import java.util.Date;

/**
 * The fiscal report of the Z records dated from start to finish, both included.
 */
public class DateReportRequest extends FiscalMemoryRequest
{
	private final Date start;
	private final Date finish;

	public DateReportRequest(FiscalMemory memory, boolean detailed, Date start, Date finish)
	{
		super(memory, detailed);
		this.start = start;
		this.finish = finish;
	}

	@Override
	protected boolean includes(FiscalMemory.Record record)
	{
		// Both ends pass, so a record dated exactly start or finish is included. Dates compare as
		// full instants, time of day included, and a start after finish includes nothing.
		return !record.getDate().before(start) && !record.getDate().after(finish);
	}

	@Override
	protected void printRange(RecJournal journal)
	{
		journal.printLine(DocPrinter.Alignment.Center, "ОТЧЕТ ФП ПО ДАТАМ");
		journal.printPair(FiscalFormat.formatDate(start), FiscalFormat.formatDate(finish));
	}
}
