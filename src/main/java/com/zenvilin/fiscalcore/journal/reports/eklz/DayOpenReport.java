package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.RecJournal;

import java.util.Date;

/**
 * An EKLZ day totals report that also keeps the day's open date from its day header.
 */
public class DayOpenReport extends TotalsCallback
{
	private Date openDate;

	public DayOpenReport(RecJournal journal, FiscalFormat format)
	{
		super(journal, format);
	}

	public boolean hasOpenDate()
	{
		return openDate != null;
	}

	public Date getOpenDate()
	{
		return openDate;
	}

	@Override
	public boolean onDayHeader(int dayNumber, Date date, Date time)
	{
		openDate = date;
		return super.onDayHeader(dayNumber, date, time);
	}
}
