package com.zenvilin.fiscalcore.journal.receipt.totals;

import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Totals of the day. The first 24-hour document opens the day; the Z report closes it and clears
 * the totals.
 */
public class DayTotals extends Totals
{
	private static final long serialVersionUID = 1L;

	private boolean dayOpened;
	private Date dayOpenDate;
	/** The sales gross when the day opened. */
	private BigDecimal openGross = BigDecimal.ZERO;

	public boolean getDayOpened()
	{
		return dayOpened;
	}

	public Date getDayOpenDate()
	{
		return dayOpenDate;
	}

	public BigDecimal getOpenGross()
	{
		return openGross;
	}

	public void OpenDay(Date date, GrandTotals grand)
	{
		dayOpened = true;
		dayOpenDate = date;
		openGross = grand.getSalesGross().Get();
	}

	public void CloseDay()
	{
		clear();
		dayOpened = false;
	}

	/**
	 * @return the number of the next X report
	 */
	public int getXReportNum()
	{
		return getCounter(Counter.X_REPORT).Get() + 1;
	}
}
