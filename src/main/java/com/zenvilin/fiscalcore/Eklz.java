package com.zenvilin.fiscalcore;

import com.zenvilin.fiscalcore.eklz.EklzDevice;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.protocol.ReportHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The journal's EKLZ: the board's EklzDevice, or none, in which case it is neither available nor
 * responding. Once its archive is closed it takes no more documents until resetClosing, which the
 * journal calls on entry. It keeps the KPK of the last document closed or registration made.
 */
public class Eklz
{
	private final EklzDevice device;
	private boolean closing;
	private String kpk = "";

	public Eklz(EklzDevice device)
	{
		this.device = device;
	}

	public boolean isAvailable()
	{
		return device != null && !closing && device.isActive();
	}

	public boolean isResponding()
	{
		return device != null && device.isConnected();
	}

	public boolean hasOpenDocument()
	{
		return device != null && device.isDopen();
	}

	public boolean isDayOpenRequired()
	{
		return device != null && device.isZopen();
	}

	/**
	 * The unit reports no fill level, so it is never near full.
	 */
	public boolean isNearFull()
	{
		return false;
	}

	public Date getLastDocDate()
	{
		return device.getDateTime();
	}

	public int getLastZNumber()
	{
		return device.getZNum();
	}

	public BigDecimal getOpenDocAmount()
	{
		return device.getTotalSum();
	}

	public String getKkmSerial()
	{
		return device.getKkmSerial();
	}

	public String getKpk()
	{
		return kpk;
	}

	/**
	 * @return the unit's day sums: counter A is sells, B buys, C sell refunds, D buy refunds
	 */
	public SalesCounters getDayTotals()
	{
		SalesCounters totals = new SalesCounters();
		totals.Set(Counter.SELL, device.getCounterA());
		totals.Set(Counter.SELL_REFUND, device.getCounterC());
		totals.Set(Counter.BUY, device.getCounterB());
		totals.Set(Counter.BUY_REFUND, device.getCounterD());
		return totals;
	}

	/**
	 * The document kind is set only by the first item; the unit keeps it while the document is
	 * open.
	 */
	public void addCommodity(MessageType type, int department, BigDecimal count, BigDecimal total) throws IOException
	{
		if (!device.isDopen())
			device.setMode(type);
		device.sell(department, count, total);
	}

	public void addDiscount(BigDecimal total) throws IOException
	{
		device.adjust(true, total);
	}

	public void addSurcharge(BigDecimal total) throws IOException
	{
		device.adjust(false, total);
	}

	public void closeDocument(boolean text, Date date, int user)
	{
		kpk = device.closeDocument(text, date, user);
	}

	public void closeDay(Date date, int user)
	{
		device.closeDay(date, user);
	}

	public void register(boolean text, Date date, String kkmSerial, String taxId, String regNumber, int zNumber, String kkmType)
	{
		kpk = device.sendRegistration(text, date, kkmSerial, taxId, regNumber, zNumber, kkmType);
	}

	public void closeEklz()
	{
		closing = true;
		device.close();
	}

	public void resetClosing()
	{
		closing = false;
	}

	public void cancelDocument()
	{
		device.trySync();
	}

	/**
	 * Starts the unit again, inactive and with its archive and sums cleared.
	 */
	public void reset()
	{
		device.clearSums();
	}

	public void reportAllWithCallback(boolean text, ReportHandler report)
	{
		device.readTotals(text, report);
	}

	public void reportZWithCallback(boolean text, int zNumber, ReportHandler report)
	{
		device.readZReport(text, zNumber, report);
	}

	public void reportZTotals(boolean text, int zNumber, ReportHandler report)
	{
		device.readZSummary(text, zNumber, report);
	}

	public void reportKpk(boolean text, int kpk, ReportHandler report)
	{
		device.readKpkReport(text, kpk, report);
	}

	public void reportZRange(boolean text, boolean full, int from, int to, ReportHandler report)
	{
		device.readNumRange(text, full, from, to, report);
	}

	public void reportDateRange(boolean text, boolean full, Date from, Date to, ReportHandler report)
	{
		device.readDateRange(text, full, from, to, report);
	}
}
