package com.zenvilin.fiscalcore.journal;

import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

/**
 * The words a journal prints: item titles, document captions and counter names.
 */
public interface IRecRender
{
	String getTitle(String journalKey);

	String getCaption(RecType recType, int number);

	String getCounterName(Counter counter);
}
