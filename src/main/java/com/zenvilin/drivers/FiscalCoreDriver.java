/*
 * Wraps a FiscalCore behind a flat API of int codes, epoch-millisecond times and boolean results,
 * so callers need no enum or Date types. Initialize creates the core and must run before any call
 * that reaches it, since _core is assigned only there. Most operations catch any Exception, store
 * it through CatchLastError for getLastError, and return false. Getters, printer-status calls and
 * the counter lookups let exceptions reach the caller instead. Int arguments are mapped back to
 * RecType, PayType, Counter or DocPrinter.Alignment with forValue, and a null result becomes an
 * IllegalArgumentException.
 */
package com.zenvilin.drivers;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.FiscalCore;
import com.zenvilin.fiscalcore.journal.receipt.PayType;
import com.zenvilin.fiscalcore.journal.receipt.RecState;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.tax.TaxType;
import com.zenvilin.fiscalcore.tax.TaxationInfo;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Read back at run time by getBuild, getBuildDate and getCodeName; the values given here replace
 * the defaults declared in Version.
 */
@Version(
        CodeName = "Rumba",
        BuildDate = "13.04.2016",
        Build = "1.4.2"
)
public class FiscalCoreDriver {
    /**
     * Null until Initialize runs. Before that, any method that uses it throws
     * NullPointerException. Wrapped operations catch it and return false; unwrapped getters throw
     * it to the caller.
     */
    private FiscalCore _core;
    /**
     * Holds the latest exception stored by CatchLastError. The constructor replaces this null at
     * once, so getLastError returns a message-less placeholder when nothing has failed since
     * construction or the last Initialize.
     */
    private Exception _lastException = null;

    public FiscalCoreDriver() {
        // Seeds the placeholder so getLastError never returns null, even before Initialize.
        this._lastException = new Exception();
    }
    /**
     * Returns true whenever _core.initialize returns without throwing. Any exception it throws
     * reaches the caller directly and is not stored for getLastError.
     */
    public boolean Initialize(InputStream xmlConfig, File filesDir, String env) {
        // Replaces any earlier stored error with a fresh placeholder, so errors from a previous
        // session are not reported after re-initializing.
        _lastException = new Exception();
        // Each call builds a new core; state kept by an earlier core instance is not carried over.
        this._core = new FiscalCore();
        this._core.initialize(xmlConfig, filesDir, env);
        return true;
    }
    public void UnInitialize() {
        // Not wrapped in a try block; exceptions from the core propagate to the caller.
        this._core.unInitialize();
    }
    public boolean SelfTest() {
        return _core.selfTest();
    }
    public Exception getLastError() {
        return _lastException;
    }
    public int getDocType() {
        // Returns the getValue() code of the core's RecType, which is comparable with the
        // DOC_TYPE_ constants below.
        return _core.getDocType().getValue();
    }
    public int getDocState() {
        // Returns the getValue() code of the core's RecState, which is comparable with the
        // DOC_STATE_ constants.
        return _core.getDocState().getValue();
    }
    public int getUser() {
        return _core.getUser();
    }
    public void setUser(int user) {
        _core.setUser(user);
    }
    public int getDepartment() {
        return _core.getDepartment();
    }
    public void setDepartment(int dpt) {
        _core.setDepartment(dpt);
    }
    public String getItemContext() {
        return _core.getItemContext();
    }
    public void setItemContext(String context) {
        _core.setItemContext(context);
    }
    public BigDecimal getDocTotal() {
        return _core.getDocTotal();
    }
    public boolean getCheckTotal() {
        return _core.getCheckTotal();
    }
    public String[] getHeaderLines() {
        return _core.getHeaderLines();
    }
    public void setHeaderLines(String[] headers) {
        _core.setHeaderLines(headers);
    }

    public String[] getTrailerLines() {
        return _core.getTrailerLines();
    }

    public int getZReportNum() {
        return _core.getZReportNum();
    }

    public String getSerial() {
        return _core.getSerial();
    }

    public String getTaxId() {
        return _core.getTaxId();
    }

    public int getRecNum() {
        return _core.getRecNum();
    }

    public String getBuild() {
        // Reads the annotation from the runtime class. Version is not declared @Inherited, so this
        // works only while that class itself carries @Version; otherwise getAnnotation returns
        // null and the next line throws NullPointerException.
        Version version = getClass().getAnnotation(Version.class);
        return version.Build();
    }
    public String getBuildDate() {
        Version version = getClass().getAnnotation(Version.class);
        return version.BuildDate();
    }
    public String getCodeName() {
        Version version = getClass().getAnnotation(Version.class);
        return version.CodeName();
    }
    public String getUUID() {
        return _core.getUUID();
    }
    public String getFiscalModuleVersion() {
        return _core.getFiscalModuleVersion();
    }
    public void setTrailerLines(String[] headers) {
        _core.setTrailerLines(headers);
    }
    public void setCheckTotal(boolean checkTotal) {
        _core.setCheckTotal(checkTotal);
    }
    public boolean TaxOfficerLogin(String password) {
        // Not wrapped, so a failed login is only a false result, and an exception reaches the
        // caller instead of getLastError.
        return _core.taxOfficerLogin(password);
    }
    public List<Exception> getInitializeResult() {
        return _core.getInitializeResult();
    }
    public List<TaxationInfo> getItemTaxes() {
        return _core.getItemTaxes();
    }
    public void setIemTaxes(List<TaxationInfo> taxes) {
        _core.setItemTaxes(taxes);
    }
    public long getDayOpenDate() {
        // Converts the core's Date to milliseconds since the epoch with Date.getTime, matching the
        // long times taken by FiscalReportByDate and SetDateTime.
        return _core.getDayOpenDate().getTime();
    }
    public boolean getDayOpened() {
        return _core.getDayOpened();
    }
    public BigDecimal getDocTotalsCounter(int counter) {
        // Counter.forValue maps the int back to the enum, and an unknown code yields null. This
        // check is outside any try block, so the IllegalArgumentException reaches the caller
        // rather than being stored by CatchLastError.
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getDocTotalsCounter(ctr);
    }
    public BigDecimal getDayTotalsCounter(int counter) {
        // Same validation as getDocTotalsCounter; an illegal code throws to the caller.
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getDayTotalsCounter(ctr);
    }
    public int getDayTotalsIntCounter(int counter) {
        // Returns an int rather than a BigDecimal; the code is validated the same way.
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getDayTotalsIntCounter(ctr);
    }
    public BigDecimal getDayTotalsPaymentCounter(int context, int counter) {
        // Both arguments are Counter codes. context is checked first, so if both are illegal the
        // message names context.
        Counter ctx = Counter.forValue(context);
        if (ctx == null) {
            throw new IllegalArgumentException("context value illegal");
        }
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getDayTotalsPaymentCounter(ctx, ctr);
    }
    public BigDecimal getDayTotalsPaymentCounter(int counter) {
        // Single-argument variant: only counter is validated and forwarded.
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getDayTotalsPaymentCounter(ctr);
    }
    public BigDecimal getGrossTotalsCounter(int counter) {
        // Gross counters use the same int-to-Counter validation as the day and document counters.
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getGrossTotalsCounter(ctr);
    }
    public int getGrossTotalsIntCounter(int counter) {
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getGrossTotalsIntCounter(ctr);
    }
    public BigDecimal getGrossTotalsPaymentCounter(int counter) {
        Counter ctr = Counter.forValue(counter);
        if (ctr == null) {
            throw new IllegalArgumentException("counter value illegal");
        }
        return _core.getGrossTotalsPaymentCounter(ctr);
    }
    /**
     * These are enum ordinals and are not final. Reordering the constants of Counter, PayType,
     * DocPrinter.Alignment or TaxType changes the numbers clients hold.
     */
    public static int COUNTER_VOID = Counter.VOID.ordinal();
    public static int COUNTER_SELL = Counter.SELL.ordinal();
    public static int COUNTER_SELL_REFUND = Counter.SELL_REFUND.ordinal();
    public static int COUNTER_BUY = Counter.BUY.ordinal();
    public static int COUNTER_BUY_REFUND = Counter.BUY_REFUND.ordinal();
    public static int COUNTER_CASH = Counter.CASH.ordinal();
    public static int COUNTER_CARD = Counter.CARD.ordinal();
    public static int COUNTER_BANK = Counter.BANK.ordinal();
    public static int COUNTER_TARE = Counter.TARE.ordinal();
    public static int COUNTER_VOUCHER = Counter.VOUCHER.ordinal();
    public static int COUNTER_PAID_IN = Counter.PAID_IN.ordinal();
    public static int COUNTER_PAID_OUT = Counter.PAID_OUT.ordinal();
    public static int COUNTER_ADJ_MRK = Counter.ADJ_MRK.ordinal();
    public static int COUNTER_ADJ_DSC = Counter.ADJ_DSC.ordinal();
    public static int COUNTER_X_REPORT = Counter.X_REPORT.ordinal();
    public static int COUNTER_Z_REPORT = Counter.Z_REPORT.ordinal();
    public static int COUNTER_CANCEL = Counter.CANCEL.ordinal();
    public static int COUNTER_NUMBER = Counter.NUMBER.ordinal();
    public static int COUNTER_TAX = Counter.TAX.ordinal();
    /**
     * Unlike the ordinal-based constants above, these come from getValue(), so they follow the
     * codes the enum declares rather than declaration order.
     */
    public static int DOC_STATE_CLOSED = RecState.Closed.getValue();
    public static int DOC_STATE_OPENED = RecState.Opened.getValue();
    public static int DOC_STATE_TOTAL = RecState.Total.getValue();
    /*
    *  region RecType
    * */
    public static int DOC_TYPE_UNDEF = RecType.Undef.getValue(); ///< Неопределенный тип чека
    public static int DOC_TYPE_SELL = RecType.Sell.getValue(); ///< Чек продажи
    public static int DOC_TYPE_BUY = RecType.Buy.getValue(); ///< Чек покупки
    public static int DOC_TYPE_SELL_REFUND = RecType.SellRefund.getValue(); ///< Чек возврата продажи
    public static int DOC_TYPE_BUY_REFUND = RecType.BuyRefund.getValue(); ///< Чек возврата покупки

    public static int DOC_TYPE_PAID_IN = RecType.PaidIn.getValue(); ///< Служебное внесение
    public static int DOC_TYPE_PAID_OUT = RecType.PaidOut.getValue(); ///< Служебная выплата
    public static int DOC_TYPE_ZREPORT = RecType.ZReport.getValue(); ///< Z-отчет
    public static int DOC_TYPE_XREPORT = RecType.XReport.getValue(); ///< X-отчет
    public static int DOC_TYPE_REPORT = RecType.Report.getValue(); ///< Дополнительный отчет
    public static int DOC_TYPE_UNFISCAL = RecType.Unfiscal.getValue(); ///< Нефискальный чек
     // endregion

    public static int PAY_TYPE_CASH = PayType.Cash.ordinal(); ///< Наличные
    /**
     * PrintRecItemPay takes its payType int and translates it with PayType.forValue.
     */
    public static int PAY_TYPE_BANK = PayType.Bank.ordinal();
    public static int PAY_TYPE_CARD = PayType.Card.ordinal(); ///< Платежная карта
    public static int PAY_TYPE_VOUCHER = PayType.Voucher.ordinal(); ///< Ваучер
    public static int PAY_TYPE_TARE = PayType.Tare.ordinal(); ///< Тара

    /**
     * PrintLine(int, String) translates its align argument with DocPrinter.Alignment.forValue.
     */
    public static int ALIGN_LEFT = DocPrinter.Alignment.Left.ordinal();
    public static int ALIGN_CENTER = DocPrinter.Alignment.Center.ordinal();
    public static int ALIGN_RIGHT = DocPrinter.Alignment.Right.ordinal();

    /**
     * No method here takes a tax type as an int; taxes are passed as TaxationInfo objects.
     */
    public static int TAX_TYPE_VAT = TaxType.VAT.ordinal();

    /**
     * This is the pattern for every wrapped operation. Any exception is stored and turned into
     * false. A false returned by the core itself leaves _lastException unchanged, so getLastError
     * may still show an older error.
     */
    public boolean Register(String taxId, String regNum, String psw) {

        try {

            return _core.register(taxId, regNum, psw);

        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZActivate() {
        try {
            return _core.eklzActivate();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean Reset() {

        try {

            return _core.reset();

        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean OpenDoc(int docType) {

        try {
            // The illegal-value exception is thrown inside the try. Unlike in the counter getters,
            // it is caught, stored and reported as false.
            RecType rt = RecType.forValue(docType);
            if (rt == null) {
                throw new IllegalArgumentException("docType value illegal");
            }
            return _core.openDoc(rt);

        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean OpenDoc(int docType, boolean printHeader) {

        try {
            RecType rt = RecType.forValue(docType);
            if (rt == null) {
                throw new IllegalArgumentException("docType value illegal");
            }
            // Same check as the single-argument overload; printHeader is forwarded unchanged.
            return _core.openDoc(rt, printHeader);

        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * Declared final, so unlike the other methods subclasses cannot override it. A bad docType
     * gives false, the same as a core refusal.
     */
    public final boolean CheckCanProcessReceipt(int docType) {
        try {
            RecType rt = RecType.forValue(docType);
            if (rt == null) {
                throw new IllegalArgumentException("docType value illegal");
            }
            return _core.checkCanProcessReceipt(rt);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * The four PrintRecItem overloads forward a total, a total with text, count and price, or
     * count, price and text. No arithmetic or null check is done here.
     */
    public boolean PrintRecItem(BigDecimal total) {
        try {
            return _core.printRecItem(total);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItem(BigDecimal total, String itemText) {
        try {
            return _core.printRecItem(total, itemText);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItem(BigDecimal count, BigDecimal price) {
        try {
            return _core.printRecItem(count, price);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItem(BigDecimal count, BigDecimal price, String itemText) {
        try {
            return _core.printRecItem(count, price, itemText);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * discount and total are forwarded unchanged, and the text overload below differs only by
     * itemText.
     */
    public boolean PrintRecItemAdj(boolean discount, BigDecimal total) {
        try {
            return _core.printRecItemAdj(discount, total);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItemAdj(boolean discount, BigDecimal total, String itemText) {
        try {
            return _core.printRecItemAdj(discount, total, itemText);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItemPay(int payType, BigDecimal total) {
        try {
            // An unknown payType code is caught and stored like any core failure, so the caller
            // sees false.
            PayType pt = PayType.forValue(payType);
            if (pt == null) {
                throw new IllegalArgumentException("payType value illegal");
            }
            return _core.printRecItemPay(pt, total);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItemPay(int payType, BigDecimal total, String itemText) {
        try {
            PayType pt = PayType.forValue(payType);
            if (pt == null) {
                throw new IllegalArgumentException("payType value illegal");
            }
            return _core.printRecItemPay(pt, total, itemText);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * info is passed through as given, with no null or range check here.
     */
    public boolean PrintRecItemTax(TaxationInfo info, BigDecimal value) {
        try {
            return _core.printRecItemTax(info, value);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecItemTax(TaxationInfo info) {
        try {
            return _core.printRecItemTax(info);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean Print(String line) {

        try {
            return _core.print(line);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintLine(int align, String line) {
        try {
            // An unknown alignment code becomes IllegalArgumentException inside the try, so the
            // call returns false.
            DocPrinter.Alignment al = DocPrinter.Alignment.forValue(align);
            if (al == null) {
                throw new IllegalArgumentException("align value illegal");
            }
            return _core.printLine(al, line);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintLine(String left, String right) {
        try {
            return _core.printLine(left, right);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecTotal(BigDecimal total) {
        try {
            return _core.printRecTotal(total);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * Overload without an explicit total; the core works out the total it uses.
     */
    public boolean PrintRecTotal() {
        try {
            return _core.printRecTotal();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecSubTotal() {
        try {
            return _core.printRecSubTotal();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrinterSelfTest() {
        try {
            return _core.printerSelfTest();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean CloseDoc() {
        try {
            return _core.closeDoc();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean CancelDoc() {
        try {
            return _core.cancelDoc();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintRecCopy() {
        try {
            return _core.printRecCopy();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintZReport() {
        try {
            return _core.printZReport();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean PrintXReport() {
        try {
            return _core.printXReport();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * core.test() returns nothing, so success is reported as true whenever it completes without
     * throwing.
     */
    public boolean Test() {

        try {
            _core.test();
            return true;
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean DrawerOpen() {
        try {
            return _core.drawerOpen();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean FiscalReportByDate(boolean full, long start,long stop) {
        try {
            // start and stop are epoch milliseconds wrapped in Date. Their order is not checked
            // here, so start 1000 with stop 0 is forwarded as is.
            return _core.fiscalReportByDate(full, new Date(start), new Date(stop));
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean FiscalReportByNum(boolean full, int start,int stop) {
        try {
            // The number range is forwarded unchecked; any validation happens in the core.
            return _core.fiscalReportByNum(full, start, stop);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean SetDateTime(long current) {
        try {
            // current is epoch milliseconds; for example, 0 becomes the Date at the epoch.
            return _core.setDateTime(new Date(current));
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * Not wrapped; returns epoch milliseconds, the same unit SetDateTime accepts.
     */
    public long GetDateTime() {
        return _core.getDateTime().getTime();
    }
    public boolean EKLZActivateReport() {
        try {
            return _core.eklzActivateReport();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZByDateReport(boolean full, long start,long stop) {
        try {
            // Same millisecond-to-Date conversion as FiscalReportByDate, with no ordering check.
            return _core.eklzByDateReport(full, new Date(start), new Date(stop));
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZByNumReport(boolean full, int start,int stop) {
        try {
            return _core.eklzByNumReport(full, start, stop);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZClose() {
        try {
            return _core.eklzClose();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZDocByKPKReport(int kpk) {
        try {
            return _core.eklzDocByKpkReport(kpk);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZJournalByNum(int zNum) {
        try {
            return _core.eklzJournalByNum(zNum);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZTotalsByNum(int zNum) {
        try {
            return _core.eklzTotalsByNum(zNum);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean EKLZDebugInitialize() {
        try {
            return _core.eklzDebugInitialize();
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public boolean FiscalMemoryFormat(String serial) {
        try {
            return _core.fiscalMemoryFormat(serial);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    /**
     * buffer and offset are forwarded without bounds checks here.
     */
    public boolean FiscalMemoryRead(byte[] buffer, int offset) {
        try {
            return _core.fiscalMemoryRead(buffer, offset);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    public int getFiscalMemoryDataLength() {
        return _core.getFiscalMemoryDataLength();
    }
    /**
     * The printer-status calls have no try block, so failures throw to the caller and are not
     * stored for getLastError.
     */
    public boolean CheckPrinterStatus() {
        return _core.checkPrinterStatus();
    }
    public boolean UpdatePrinterStatus() {
        return _core.updatePrinterStatus();
    }
    public boolean getPrinterStatusPaperEmpty() {
        return _core.getPrinterStatusPaperEmpty();
    }
    public boolean getPrinterStatusCoverOpen() {
        return _core.getPrinterStatusCoverOpen();
    }

    public boolean getPrinterStatusOffLine() {
        return _core.getPrinterStatusOffLine();
    }

    public boolean getPrinterStatusPaperNearEnd() {
        return _core.getPrinterStatusPaperNearEnd();
    }

    public boolean FiscalMemoryErase(String magic) {
        try {
            return _core.fiscalMemoryErase(magic);
        } catch (Exception ex) {
            return CatchLastError(ex);
        }
    }
    // Remembers the exception as the last error and reports failure to the caller
    private boolean CatchLastError(Exception ex) {
        // Prints the stack trace to standard error before storing it, so every caught failure is
        // also logged there.
        ex.printStackTrace();
        // Overwrites any earlier error; only the latest survives.
        _lastException = ex;
        // Always false, so each wrapper can return this call's result directly from its catch
        // block.
        return false;
    }
}
