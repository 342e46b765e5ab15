/*
 * Runs between JournalReporter's begin and end on a FiscalReport document. It prints the
 * subclass's title and range, walks the records in getRecords order, keeps the Z records the
 * subclass includes, and sums their sales.
 */
package com.zenvilin.fiscalcore.journal.report.request;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;
import com.zenvilin.fiscalcore.journal.RecJournal;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;
import com.zenvilin.fiscalcore.journal.report.JournalReporter;

/**
 * A fiscal report over the Z records of the fiscal memory that the range takes in: each record
 * when detailed, then their count and summed sales.
 */
public abstract class FiscalMemoryRequest extends JournalReporter
{
	private final FiscalMemory memory;
	private final boolean detailed;

	protected FiscalMemoryRequest(FiscalMemory memory, boolean detailed)
	{
		super(RecType.FiscalReport);
		this.memory = memory;
		this.detailed = detailed;
	}

	protected abstract boolean includes(FiscalMemory.Record record);

	/**
	 * Prints the report's title and range.
	 */
	protected abstract void printRange(RecJournal journal);

	@Override
	public void execute(RecJournal journal, IRecRender render)
	{
		printRange(journal);
		SalesCounters sum = new SalesCounters();
		int count = 0;
		for (FiscalMemory.Record r : memory.getRecords())
		{
			// Records of any other type never reach includes, so subclasses only ever test Z
			// records.
			if (r.getType() != FiscalMemory.RecordType.ZReport || !includes(r))
				continue;
			if (detailed)
			{
				// For Z 12 this prints Z №12 beside the record's date.
				journal.printPair(String.format("Z №%d", r.getZNumber()), FiscalFormat.formatDate(r.getDate()));
				journal.printCounters(r.getSales());
			}
			// Only the four sales counters are summed, and any other counters of a record stay out
			// of the total.
			for (Counter c : SalesCounters.SALES)
				sum.Add(c, r.getSales().Get(c));
			count++;
		}
		// The totals print even when no record matched, then with a count of 0.
		journal.printLine(DocPrinter.Alignment.Center, "ИТОГО");
		journal.printPair("Z-ОТЧЕТОВ", String.valueOf(count));
		journal.printCounters(sum);
	}
}
