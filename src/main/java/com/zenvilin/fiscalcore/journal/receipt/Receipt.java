package com.zenvilin.fiscalcore.journal.receipt;

import com.zenvilin.fiscalcore.journal.receipt.item.RecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.TotalRecItem;
import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A document from its opening to its closing: it starts closed, opens, takes items (the total
 * moves it to the Total state) and closes into the day and grand totals, or is cancelled.
 */
public abstract class Receipt implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final RecType recType;
	private RecState recState = RecState.Closed;
	private Date openDate;
	private Date closedDate;
	private final RecTotals recTotals = new RecTotals();

	protected Receipt(RecType recType)
	{
		this.recType = recType;
	}

	public RecType getRecType()
	{
		return recType;
	}

	public RecState getRecState()
	{
		return recState;
	}

	public Date getOpenDate()
	{
		return openDate;
	}

	public Date getClosedDate()
	{
		return closedDate;
	}

	public RecTotals getRecTotals()
	{
		return recTotals;
	}

	public void Open(Date time)
	{
		openDate = time;
		recState = RecState.Opened;
	}

	public void Add(RecItem item)
	{
		item.Apply(recTotals);
		if (item instanceof TotalRecItem && ((TotalRecItem)item).isTotal())
			recState = RecState.Total;
	}

	/**
	 * @return the counter the receipt total is added to when it closes, or null
	 */
	protected Counter getKind()
	{
		return null;
	}

	/**
	 * A 24-hour document opens the day when it is not open. The receipt's counters, its total
	 * under its kind and one document number are added to the day and grand totals.
	 */
	public void Close(Date time, DayTotals day, GrandTotals grand)
	{
		closedDate = time;
		recState = RecState.Closed;
		if (recType.getIs24Hour() && !day.getDayOpened())
			day.OpenDay(time, grand);
		Counter kind = getKind();
		day.add(recTotals, kind);
		grand.add(recTotals, kind);
		if (kind != null)
		{
			day.add(kind, recTotals.getRecTotal());
			grand.add(kind, recTotals.getRecTotal());
		}
		day.add(Counter.NUMBER, BigDecimal.ZERO);
		grand.add(Counter.NUMBER, BigDecimal.ZERO);
		onClose(day, grand);
	}

	protected void onClose(DayTotals day, GrandTotals grand)
	{
	}

	/**
	 * Closes the receipt without totals; the day counts a receipt still open and its total under
	 * CANCEL.
	 */
	public void Cancel(DayTotals day)
	{
		if (recState != RecState.Closed)
			day.add(Counter.CANCEL, recTotals.getRecTotal());
		recState = RecState.Closed;
	}
}
