/*
 * Keeps a receipt journal's persistent state in one serializable object and writes it to a file:
 * day and grand totals, header and trailer lines, and the current receipt. The File constructor
 * reads that object back, or creates a fresh one and saves it when the read yields null. The
 * header, trailer and receipt setters and commit() write the state back at once. Most admission
 * checks allow everything. Only the day length for 24-hour receipt types and the size of a
 * discount are enforced.
 */
package com.zenvilin.fiscalcore.journal;

import com.zenvilin.fiscalcore.journal.JournalException.JournalErrorCode;
import com.zenvilin.fiscalcore.journal.receipt.RecState;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.Receipt;
import com.zenvilin.fiscalcore.journal.receipt.item.AdjRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.CommodityRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.PaymentRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.TaxRecItem;
import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.util.ObjectFiles;
import com.zenvilin.logging.Log;
import com.zenvilin.util.text.ResourceKey;
import com.zenvilin.util.text.ResourceText;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * T is the state class; a subclass using a richer state must override createState, because the
 * default builds a plain RecJournalBaseState and casts it to T.
 */
public abstract class RecJournalBase<T extends RecJournalBaseState> 
	extends RecJournal
{
	private static final String LOG_TAG = "RecJournalBase";

	private T state;
	private File stateFile;

	/**
	 * Builds the state in memory only and sets no state file.
	 */
	public RecJournalBase()
	{
		state = createState();
	}
	
	@SuppressWarnings("unchecked")
	protected T createState()
	{
		return (T)new RecJournalBaseState();
	}
	
	protected T getJournalState()
	{
		return state;
	}
	
	public RecJournalBase(File stateFile)
	{
		this.stateFile = stateFile;
		restoreState();
	}

	@SuppressWarnings("unchecked")
	private void restoreState()
	{
		// When the read yields null, a fresh state replaces it and is written back straight away,
		// so the file exists afterwards.
		state = (T)ObjectFiles.readObject(stateFile);
		if (state == null)
		{
			Log.info(LOG_TAG, String.format("Journal state restoring failed from file %s", stateFile.getAbsolutePath()));
			state = createState();
			saveState();
		}
	}
	
	@Override
	public int getXNumber()
	{
		return state._dayTotals.getXReportNum();
	}
	
	private boolean saveState()
	{
		// A failed write is logged, and commit() reports it.
		if (!ObjectFiles.writeObject(state, stateFile))
		{
			Log.info(LOG_TAG, String.format("Journal state saving failed to file %s", stateFile.getAbsolutePath()));
			return false;
		}
		return true;
	}

	@Override
	protected boolean commit()
	{
		return saveState();
	}


	@Override
	public int getZNumber()
	{
		return getGrandTotals().getZReportNum();
	}


	@Override
	public boolean canOpen(RecType recType, Date openDate)
	{
		// A 24-hour receipt may open at most one day after the day was opened: with the day opened
		// at 10:00, a receipt at 10:00:01 the next day throws.
		if (getDayTotals().getDayOpened() && recType.getIs24Hour())
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(getCurrentDate());
			cal.add(Calendar.DATE, 1);
			if (openDate.after(cal.getTime()))
				throw new JournalException(JournalErrorCode.DayOpenOF, ResourceText.getText(ResourceKey.ERROR_EJ_DAY_24));
		}
		return true;
	}

	@Override
	protected boolean openNewReceipt(RecType recType, Date openDate)
	{
		return canOpen(recType, openDate);
	}
	
	@Override
	protected boolean canAddCommodity(CommodityRecItem item)
	{
		return true;
	}

	@Override
	protected boolean canAddAdjustment(AdjRecItem item)
	{
		// A discount may not exceed the running receipt total: a total of 100 with a discount of
		// 120 returns false, while a discount of 100 passes; surcharges are never refused here.
		if (item.isDiscount())
		{
			BigDecimal recTotal = getReceipt().getRecTotals().getRecTotal();
			if (recTotal.compareTo(item.getTotal()) >= 0) // The receipt total must not be less than the discount
			{
			}
			else
				return false;
		}
		return true;
	}

	@Override
	protected boolean canAddPayment(PaymentRecItem item)
	{
		return true;
	}

	@Override
	protected boolean canAddTax(TaxRecItem recTaxItem)
	{
		return true;
	}

	@Override
	protected boolean canClose(Date closeDate)
	{
		return true;
	}
	
	@Override
	protected boolean canCancel()
	{
		return true;
	}

	@Override
	public GrandTotals getGrandTotals()
	{
		return state._grandTotals;
	}
	
	@Override
	public DayTotals getDayTotals()
	{
		return state._dayTotals;
	}
	
	@Override
	public RecTotals getRecTotals()
	{
		return getReceipt().getRecTotals();
	}
	
	@Override
	public String[] getHeader()
	{
		// A missing header is replaced by a single default line and persisted through setHeader on
		// the first read.
		if (state._header == null)
			setHeader(new String[] { ResourceText.getText(ResourceKey.EJ_DEFAULT_HEADER_LINE1) });
		return state._header;
	}

	@Override
	public void setHeader(String[] headers)
	{
		this.state._header = headers;
		commit();
	}

	@Override
	public String[] getTrailer()
	{
		return this.state._trailer;
	}

	@Override
	public void setTrailer(String[] trailer)
	{
		this.state._trailer = trailer;
		commit();
	}

	@Override
	public Receipt getReceipt()
	{
		return state._receipt;
	}
	
	@Override
	protected void setReceipt(Receipt receipt)
	{
		state._receipt = receipt;
		// Persisted immediately, so a restart restores the receipt in progress.
		saveState();
	}
	
	@Override
	public RecState getState()
	{
		// Reports the current receipt's state, not the journal's state object.
		return getReceipt().getRecState();
	}

	@Override
	public int getReceiptCount()
	{
		// The receipt count comes from the grand totals' NUMBER counter.
		return getGrandTotals().getCounter(Counter.NUMBER).Get();
	}
	
	@Override
	public Date getCurrentDate() {
		return getDayTotals().getDayOpenDate();
	}

	@Override
	public void resetState()
	{
		// Removes only the persisted file; the in-memory state is left as it is.
		if (stateFile.exists())
			stateFile.delete();
	}

	@Override
	public int getRegisterNumber()
	{
		return 0;
	}

}
