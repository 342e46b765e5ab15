/*
 * Wraps a FiscalDriver as an OperationTask for the EKLZ unit. Most methods build one request
 * object and hand it to io.execute, while the report reads go through io.reportResponses, which
 * feeds records to a ReportHandler. The status, flag and counter getters ask io for its status or
 * counters on every call. The ...Value getters, getKkmType, getKkmRegNum and getInn instead return
 * copies that doWork stored. doWork opens the driver and cancels any pending operation. If the
 * unit reports itself active, it reads the totals report into the private EklzReport and caches
 * what it collected. The constructor sets string length and timeout through static Request
 * setters, so they apply to every request built afterwards.
 */
package com.zenvilin.fiscalcore.eklz;

import com.zenvilin.device.OperationTask;
import com.zenvilin.fiscalcore.eklz.EklzException.ErrorCode;
import com.zenvilin.protocol.BaudRate;
import com.zenvilin.protocol.ByteSize;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.protocol.ReportAdapter;
import com.zenvilin.protocol.ReportHandler;
import com.zenvilin.protocol.ResponseCode;
import com.zenvilin.eklz.StateFlags;
import com.zenvilin.fiscal.session.FiscalDriver;
import com.zenvilin.eklz.request.ActivateRequest;
import com.zenvilin.eklz.request.AdjustmentRequest;
import com.zenvilin.protocol.request.ActivationExtended;
import com.zenvilin.protocol.request.ActivationStandard;
import com.zenvilin.protocol.request.CashIn;
import com.zenvilin.protocol.request.CashOut;
import com.zenvilin.protocol.request.ClearSums;
import com.zenvilin.protocol.request.PayCard;
import com.zenvilin.protocol.request.PayOut;
import com.zenvilin.eklz.request.ItemRequest;
import com.zenvilin.protocol.request.DocCloseRequest;
import com.zenvilin.protocol.request.ReadDateRange;
import com.zenvilin.protocol.request.ReadKpkReport;
import com.zenvilin.protocol.request.ReadNumRange;
import com.zenvilin.protocol.request.ReadPage;
import com.zenvilin.protocol.request.ReadTotals;
import com.zenvilin.protocol.request.ReadZReport;
import com.zenvilin.protocol.request.ReadZSummary;
import com.zenvilin.protocol.request.RefundRequest;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.protocol.request.SetBaudRate;
import com.zenvilin.protocol.request.DayCloseRequest;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.DataBlockResponse;

import java.math.BigDecimal;
import java.util.Date;

public class EklzDevice extends OperationTask {

    private FiscalDriver io;
    /**
     * Starts as Sell, and the constructor sets Sell again. It only takes effect while no
     * document is open, see getMode.
     */
    private MessageType mode = MessageType.Sell;
    
    private String kkmType;

    public EklzDevice(ByteSize strLength, FiscalDriver io, int timeout) {
        this.io = io;
        // The static setting is read back by sendRegistration to choose between the extended and
        // standard activation layouts.
        Request.setStrLength(strLength);
        Request.setTimeout(timeout);
        mode = MessageType.Sell;
    }

    @Override
    public String getTitle() {
        return "EKLZ";
    }

    public final boolean isConnected()
    {
        return io.isConnected();
    }

    public final Date getDateTime()
    {
        return io.getStatus().getDateTime();
    }

    public final int getZNum()
    {
        return io.getStatus().getZNum();
    }

    public final String getKkmSerial()
    {
        return io.getStatus().getKkmSerial();
    }

    public final BigDecimal getTotalSum()
    {
        return io.getStatus().getTotalSum();
    }

    public final boolean isActive()
    {
        // Each flag getter calls io.getStatus() again; nothing in this class keeps the flags
        // between calls.
        return io.getStatus().getFlags().contains(StateFlags.Flag.Active);
    }

    public final boolean isAopen()
    {
        return io.getStatus().getFlags().contains(StateFlags.Flag.Aopen);
    }

    public final boolean isDopen()
    {
        return io.getStatus().getFlags().contains(StateFlags.Flag.Dopen);
    }

    public final boolean isZopen()
    {
        return io.getStatus().getFlags().contains(StateFlags.Flag.Zopen);
    }

    public final boolean isReport()
    {
        return io.getStatus().getFlags().contains(StateFlags.Flag.Report);
    }

    public final boolean isFault()
    {
        return io.getStatus().getFlags().contains(StateFlags.Flag.Fault);
    }

    public final MessageType getMode()
    {
        // While a document is open, the mode reported by the device wins over the locally stored
        // one. So a setMode made earlier is ignored until the document closes.
        return isDopen() ? io.getStatus().getMode() : mode;
    }

    public final void setMode(MessageType value)
    {
        // The mode may only change while no document is open; otherwise this throws an
        // EklzException carrying ResponseCode.WrongState.
        if (isDopen())
        {
            throw new EklzException(ResponseCode.WrongState);
        }
        mode = value;
    }

    /**
     * The letters do not follow the driver's order: A is the sell total, B the buy total, C sell
     * returns, D buy returns and E the count.
     */
    public final BigDecimal getCounterA()
    {
        return io.getCounters().getSellTotal();
    }

    public final BigDecimal getCounterC()
    {
        return io.getCounters().getSellReturnTotal();
    }

    public final BigDecimal getCounterB()
    {
        return io.getCounters().getBuyTotal();
    }

    public final BigDecimal getCounterD()
    {
        return io.getCounters().getBuyReturnTotal();
    }

    public final int getCounterE()
    {
        return io.getCounters().getCount();
    }

    public final String getKkmType()
    {
        return kkmType;
    }

    private void setKkmType(String kkmType)
    {
        this.kkmType = kkmType;
    }
    
    private Date dateTime;

	public final Date getDateTimeValue() {
		// Nothing is cached when doWork has not run, when the unit was inactive, or when the
		// report gave a null date. In that case a Date at Long.MIN_VALUE is stored and returned,
		// so the result is never null.
		if (dateTime == null) {
			dateTime = new Date(Long.MIN_VALUE);
		}
		return dateTime;
	}

    private void setDateTime(Date value)
    {
        dateTime = value;
    }
    
    private int zNum;

	public final int getZNumValue() {
		// Stays 0 until doWork copies a value from the totals report.
		return zNum;
	}

    private void setZNum(int value)
    {
        zNum = value;
    }
    
    private String kkmSerial;

	public final String getKkmSerialValue() {
		return kkmSerial;
	}

    private void setKkmSerial(String value)
    {
        kkmSerial = value;
    }

    private String kkmRegNum;
    
	public final String getKkmRegNum() {
		return kkmRegNum;
	}

    private void setKkmRegNum(String value)
    {
        kkmRegNum = value;
    }
    
    private String inn;

	public final String getInn() {
		return inn;
	}

    private void setInn(String value)
    {
        inn = value;
    }

    @Override
    public void doWork() throws Exception {
        io.open();
        // Cancels whatever operation the driver has pending before the totals request is sent.
        io.cancelOperation();
        // On an inactive unit nothing is read, and all cached fields keep their previous values
        // (null or 0 at first).
        if (isActive()) {
        	EklzReport report = new EklzReport();
        	readTotals(false, report);
            // ok becomes true only in acceptDateZ, so this throws ErrorEklzNoExpextedData when the
            // totals stream never delivered the date/Z record.
            if (!report.isOk()) {
                throw new EklzException(ErrorCode.ErrorEklzNoExpextedData, "");
            }
            // The six fields are copied together only after the check passes, so a failed read
            // leaves the earlier cache intact.
            setKkmType(report.getKkmType());
            setDateTime(report.getDateTime());
            setZNum(report.getZNum());
            setKkmSerial(report.getKkmSerial());
            setKkmRegNum(report.getKkmRegNum());
            setInn(report.getInn());
        }
    }
    
    @Override
    public void onStart()
    {
        isActive();
    	isActive();
    }    
    
    @Override
    public void onFinish() {}

    public final String sendRegistration(boolean text, Date dateTime, String kkmSerial, String innNum, String regNum, int zNum, String kkmType)
    {
        ActivateRequest activate;
        // ByteSize._40 selects the extended activation request; every other string length gets the
        // standard one, built with the same arguments.
        if (Request.getStrLength() == ByteSize._40)
        {
            activate = new ActivationExtended(text, dateTime, kkmSerial, innNum, regNum, zNum, kkmType);
        }
        else
        {
            activate = new ActivationStandard(text, dateTime, kkmSerial, innNum, regNum, zNum, kkmType);
        }
        BaseResponse resp = io.execute(activate);
        // The device answer is returned only as its toString text.
        return resp.toString();
    }

    public final void setBaudRate(BaudRate baudRate, int timeout)
    {
        io.execute(new SetBaudRate(baudRate, timeout));
    }

    public final byte[] readPage(int pageNum)
    {
        // The cast assumes a ReadPage is answered with a DataBlockResponse; the page bytes are its
        // data array as received.
        DataBlockResponse resp = (DataBlockResponse)io.execute(new ReadPage(pageNum));
        return resp.data;
    }

    public final void trySync()
    {
        io.cancelOperation();
    }

    public final boolean close()
    {
        try
        {
            // Returns true when checkEklzNumber completes. A NACK from the bus, which EklzI2cIo
            // reports as ErrorEklzNack, gives false. Every other EklzException code is rethrown.
            io.checkEklzNumber();
            return true;
        }
        catch (EklzException e)
        {
            switch (e.getErrorCode())
            {
                case ErrorEklzNack:
                    return false;
                default:
                    throw e;
            }
        }
    }

    public final void cancelOperation()
    {
        io.cancelOperation();
    }

    public final void closeDay(Date dateTime, int usrNum)
    {
        io.execute(new DayCloseRequest(dateTime, usrNum));
    }

    public final void clearSums()
    {
        io.execute(new ClearSums());
    }

    public final void sell(int dpt, BigDecimal count, BigDecimal total)
    {
        // getMode decides the message type, so while a document is open the payment follows the
        // device's mode, not the one set here.
        io.execute(new ItemRequest(getMode(), dpt, count, total));
    }

    public final void adjust(boolean discount, BigDecimal total)
    {
        io.execute(new AdjustmentRequest(discount, total));
    }

    public final void cashIn(BigDecimal total)
    {
        io.execute(new CashIn(total));
    }

    public final void cashOut(BigDecimal total)
    {
        io.execute(new CashOut(total));
    }

    public final void refund(int dpt, BigDecimal count, BigDecimal total)
    {
        // Built like sell, including the mode rule, but as a RefundRequest.
        io.execute(new RefundRequest(getMode(), dpt, count, total));
    }

    public final void payOut(BigDecimal total)
    {
        io.execute(new PayOut(total));
    }

    public final void payCard(BigDecimal total)
    {
        io.execute(new PayCard(total));
    }

    public final String closeDocument(boolean text, Date dateTime, int usrNum)
    {
        BaseResponse resp = io.execute(new DocCloseRequest(text, dateTime, usrNum));
        return resp.toString();
    }

    public final void readZReport(boolean text, int zNum, ReportHandler report)
    {
        // Report reads return nothing. Each record reaches the handler through io.reportResponses,
        // and the handler's accept methods decide what is kept.
        io.reportResponses(new ReadZReport(text, zNum), report);
    }

    public final void readKpkReport(boolean text, int kpkNum, ReportHandler report)
    {
        io.reportResponses(new ReadKpkReport(text, kpkNum), report);
    }

    public final void readNumRange(boolean text, boolean full, int begin, int end, ReportHandler report)
    {
        io.reportResponses(new ReadNumRange(text, full, begin, end), report);
    }

    public final void readDateRange(boolean text, boolean full, Date begin, Date end, ReportHandler report)
    {
        io.reportResponses(new ReadDateRange(text, full, begin, end), report);
    }

    public final void readZSummary(boolean text, int zNum, ReportHandler report)
    {
        io.reportResponses(new ReadZSummary(text, zNum), report);
    }

    public final void readTotals(boolean text, ReportHandler report)
    {
        // doWork calls this with text false and an EklzReport to fill its cache.
        io.reportResponses(new ReadTotals(text), report);
    }

    public final void ping()
    {
        io.ping();
    }
    
    /**
     * Collects the fields doWork needs from the totals stream. It overrides only the three accept
     * methods that carry them and leaves the others to ReportAdapter.
     */
    private static class EklzReport extends ReportAdapter {
    	
    	/**
    	 * Remains false unless the date/Z record arrives, which doWork treats as a failed read.
    	 */
    	private boolean ok = false;
    	
    	public EklzReport() {
		}
    	
    	public boolean isOk() {
    		return ok;
    	}
        
        private String kkmType;

    	public final String getKkmType() {
    		return kkmType;
    	}

    	@Override
        public boolean acceptKkmType(String str)
        {
            // Stores the type. The boolean return goes back to the ReportAdapter caller and
            // differs per method: false here and in acceptSerialInn, true in acceptDateZ.
            kkmType = str;
            return false;
        }
    	
        private Date dateTime;

    	public final Date getDateTime() {
    		return dateTime;
    	}
        
        private int zNum;
        
    	public final int getZNum() {
    		return zNum;
    	}
        
        private String kkmSerial;

    	public final String getKkmSerial() {
    		return kkmSerial;
    	}

        private String kkmRegNum;
        
    	public final String getKkmRegNum() {
    		return kkmRegNum;
    	}
        
        private String inn;

    	public final String getInn() {
    		return inn;
    	}

        @Override
    	public boolean acceptDateZ(Date dt, int zNum, String kkmRegNum)
        {
    		this.dateTime = dt;
    		this.zNum = zNum;
    		this.kkmRegNum = kkmRegNum;
    		// The only place ok is set, so a report without this record counts as failed even if
    		// the other records arrived.
    		ok = true;
            return true;
        }
    	
        @Override
    	public boolean acceptSerialInn(String serial, String inn, String eklzNum)
        {
    		this.kkmSerial = serial;
    		// eklzNum is received but not stored.
    		this.inn = inn;
            return false;
        }
    	
    }
}
