package com.zenvilin.fiscalcore.journal;

import com.zenvilin.fiscalcore.journal.receipt.GenericReceipt;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.Receipt;
import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;

import java.io.Serializable;

/**
 * What a journal keeps across restarts. A fresh state has empty totals, no header or trailer and a
 * closed placeholder receipt.
 */
public class RecJournalBaseState implements Serializable
{
	private static final long serialVersionUID = 1L;

	DayTotals _dayTotals = new DayTotals();
	GrandTotals _grandTotals = new GrandTotals();
	String[] _header;
	String[] _trailer;
	Receipt _receipt = new GenericReceipt(RecType.Undef);
}
