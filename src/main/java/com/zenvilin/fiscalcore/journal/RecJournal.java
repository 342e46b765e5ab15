/*
 * Abstract base for an electronic receipt journal that drives a document printer. The static
 * factory picks a concrete journal from a key. attach must run before anything that prints,
 * because it sets the printer and render that almost every method uses. A receipt is opened from
 * the Closed state and then takes items through the public add methods. Each of these is gated by
 * canAcceptItems, then by a subclass canAdd hook, then by addItem, which checks the required
 * state, tags the item, stores it, prints it and calls commit. closeReceipt or cancelReceipt then
 * finish the receipt, and each of these print paths ends in the subclass's commit.
 */
package com.zenvilin.fiscalcore.journal;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.config.ElementHandler;
import com.zenvilin.printer.PrinterStatus;
import com.zenvilin.printer.PrinterStatusException;
import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.FiscalClock;
import com.zenvilin.fiscalcore.journal.receipt.FiscalReceipt;
import com.zenvilin.fiscalcore.journal.receipt.GenericReceipt;
import com.zenvilin.fiscalcore.journal.receipt.NumberedReceipt;
import com.zenvilin.fiscalcore.journal.receipt.PaidInReceipt;
import com.zenvilin.fiscalcore.journal.receipt.PaidOutReceipt;
import com.zenvilin.fiscalcore.journal.receipt.PayType;
import com.zenvilin.fiscalcore.journal.receipt.RecState;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.Receipt;
import com.zenvilin.fiscalcore.journal.receipt.RegisterReceipt;
import com.zenvilin.fiscalcore.journal.receipt.XReportReceipt;
import com.zenvilin.fiscalcore.journal.receipt.ZReportReceipt;
import com.zenvilin.fiscalcore.journal.receipt.item.AdjRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.CommodityRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.DayTotalsItem;
import com.zenvilin.fiscalcore.journal.receipt.item.DscRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.FiscalRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.MrkRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.PaymentRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.RecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.TaxRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.TotalRecItem;
import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.GrandTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.RecTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;
import com.zenvilin.fiscalcore.journal.report.JournalReporter;
import com.zenvilin.fiscalcore.mainboard.MainBoard;
import com.zenvilin.fiscalcore.tax.TaxationInfo;
import com.zenvilin.util.text.ResourceKey;
import com.zenvilin.util.text.ResourceText;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public abstract class RecJournal implements ElementHandler.ConfigListener {

    /**
     * Matches the key exactly and case-sensitively, and each variant gets its own state file under
     * store. Any other key falls back to FiscalJournal with "UNFISCAL.state", and a null key
     * throws at equals. The RJVPM branch never reads board.
     */
    public static RecJournal create(String journalKey, MainBoard board, File store) {
        if (journalKey.equals("RJFD")) {
            return new RecJournal2(board.getFiscalData(), new File(store, "RJFD.state"));
        } else if (journalKey.equals("RJFDE")) {
            return new EklzJournal(board.getFiscalData(), board.getEklz(), new File(store, "RJFDE.state"));
        } else if (journalKey.equals("RJVPM")) {
            return new RjvpmJournal(store, new File(store, "RJVPM.state"));
        } else {
            return new FiscalJournal(board.getFiscalData(), new File(store, "UNFISCAL.state"));
        }
    }
    /**
     * Lookup key passed to render.getTitle for item titles; it stays null until setJournalKey is
     * called, and create does not set it.
     */
    private String journalKey;
    private int cashier;
    /**
     * Total the receipt must show for canAcceptItems to accept anything in the Total state;
     * addTotal sets it, and a successful close or cancel resets it to zero.
     */
    private BigDecimal expectedTotal = BigDecimal.ZERO;
    /**
     * When true, a mismatched argument to addTotal leaves expectedTotal different from the running
     * total, which blocks further items and closing in the Total state.
     */
    private boolean checkTotal = false;
    // следующая фискальная позиция будет помечена как сторно
    private boolean stornoPending;
    // параметры последнего закрытия чека
    protected Object[] closeParams;
    
    /**
     * Null until attach, which replaces it with a new DefaultRecRender each time.
     */
    protected IRecRender render;
    protected FiscalFormat fiscalFormat = new FiscalFormat();
    /**
     * Null until attach; the print, status and flush methods all dereference it.
     */
    private DocPrinter printer;
    private int department = 1;
    /**
     * Copied onto every commodity item in addItem; setTaxes refills this same list in place, so
     * getTaxes hands out the live list.
     */
    protected List<TaxationInfo> taxes = new ArrayList<TaxationInfo>();
    /**
     * Set by addItem for each commodity and read by calculateAdjustment; nothing here clears it
     * when a receipt closes or is cancelled.
     */
    private CommodityRecItem lastCommodity;
    
    /**
     * Cached snapshot that only refreshStatus replaces; until then it is a fresh PrinterStatus, so
     * the isOutOfPaper-style getters show the last refresh, not the live device.
     */
    private PrinterStatus status = new PrinterStatus();
    // the register's clock, which dates the reports
    private FiscalClock clock;
    
    /**
     * Runs begin, execute and end on the reporter. A failure in execute goes to handleError:
     * unchecked exceptions are rethrown unchanged if it returns false, and checked ones are
     * wrapped in RuntimeException. end runs only when execute succeeds or the error is handled,
     * and the method returns true whenever it returns at all.
     */
    protected boolean report(JournalReporter reporter) {
        reporter.begin(this, render);
        try {
            reporter.execute(this, render);
        } catch (RuntimeException e) {
            if (!reporter.handleError(this, render, e)) {
                throw e;
            }
        } catch (Exception e) {
            if (!reporter.handleError(this, render, e)) {
                throw new RuntimeException(e);
            }
        }
        reporter.end(this, render);
        return true;
    }
    
    /**
     * printer and render are assigned before initialize, so the subclass's config parsing already
     * sees both.
     */
    public void attach(DocPrinter printer, ConfigContext config) throws XmlPullParserException {
        this.printer = printer;
        this.render = new DefaultRecRender();
        
        initialize(config);
    }
    
    public void setClock(FiscalClock clock) {
        this.clock = clock;
    }
    
    public FiscalClock getClock() {
        return clock;
    }
    
    /**
     * Resets the printer and then lets the subclass prepare for the next open; the result of
     * prepareOpen is discarded.
     */
    public void finish() {
        printer.reset();
        prepareOpen();
    }
    /**
     * Метод парсинга конфигурации журнала
     */
    protected abstract boolean initialize(ConfigContext config) throws XmlPullParserException;
    
    public abstract boolean isBlocked();

    public abstract void resetState();
    // проверяют возможность добавления записей в ЭЖ
    protected abstract boolean canAddCommodity(CommodityRecItem item);
    
    protected abstract boolean canAddAdjustment(AdjRecItem item);
    
    protected abstract boolean canAddPayment(PaymentRecItem item);
    
    protected abstract boolean canAddTax(TaxRecItem item);
    // завершает журнальную запись
    protected abstract boolean commit();

    public abstract RecState getState();
    //Итоги смены
    public abstract DayTotals getDayTotals();
    //Итоги по чеку
    public abstract RecTotals getRecTotals();

    public abstract int getReceiptCount();
    //Нарастающие итоги
    public abstract GrandTotals getGrandTotals();

    public abstract Date getCurrentDate();

    public abstract String[] getHeader();

    public abstract void setHeader(String[] value);

    public abstract String[] getTrailer();

    public abstract void setTrailer(String[] value);

    protected abstract boolean prepareOpen();

    public abstract boolean canOpen(RecType rt, Date time);

    public abstract String getSerial();

    public abstract boolean recordSerial(Date time, String serial);

    public abstract String getFiscalId();

    public abstract int getZNumber();

    public abstract int getXNumber();

    public abstract int getRegisterNumber();

    protected abstract boolean openNewReceipt(RecType rt, Date time);

    protected abstract boolean canClose(Date time);

    protected abstract boolean canCancel();

    protected abstract void beginReceipt();

    public abstract Receipt getReceipt();

    protected abstract void setReceipt(Receipt rec);

    /**
     * Reads the current receipt, so it needs setReceipt to have run first; openReceiptWithHeader
     * relies on this when it builds the caption.
     */
    public RecType getRecType() {
        return getReceipt().getRecType();
    }

    public int getCashier() {
        return cashier;
    }

    public void setCheckTotal(boolean value) {
        this.checkTotal = value;
    }

    public boolean isCheckTotal() {
        return checkTotal;
    }

    protected Date getOpenDate() {
        return getReceipt().getOpenDate();
    }

    protected Date getClosedDate() {
        return getReceipt().getClosedDate();
    }

    protected void markStorno() {
        this.stornoPending = true;
    }

    /**
     * expectedTotal is assigned before the state check, so even a refused call changes what
     * canAcceptItems compares against. The item always carries the running total, not the
     * argument. Example with checkTotal true and a running total of 100: addTotal(90) sets
     * expectedTotal to 90, and in the Total state canAcceptItems then compares 90 with 100 and
     * refuses.
     */
    public boolean addTotal(BigDecimal total) {
        // при проверке итога ожидаемая сумма берётся из аргумента
        expectedTotal = checkTotal ? total : getRecTotals().getRecTotal();
        if (!canAcceptItems()) {
            return false;
        }
        return addItem(RecState.Opened, new TotalRecItem(getRecTotals().getRecTotal(), false, true));
    }

    /**
     * Passing the running total makes expectedTotal equal it whatever checkTotal is.
     */
    public boolean addTotal() {
        return addTotal(getRecTotals().getRecTotal());
    }

    /**
     * Unlike addTotal, this neither calls canAcceptItems nor touches expectedTotal; only addItem's
     * Opened check applies. The flag pair is the reverse of the one addTotal uses.
     */
    public boolean addSubtotal() {
        return addItem(RecState.Opened, new TotalRecItem(getRecTotals().getRecTotal(), true, false));
    }

    /**
     * Snapshots the current day and grand totals into one item; like addSubtotal it only needs the
     * Opened state.
     */
    public boolean addDayTotals() {
        return addItem(RecState.Opened, new DayTotalsItem(getDayTotals(), getGrandTotals()));
    }

    public boolean flushPrinter() {
        printer.flush();
        return true;
    }

    /**
     * Opened accepts unconditionally. Total accepts only when expectedTotal equals the running
     * total by compareTo, so a scale difference such as 10.0 against 10.00 still matches. Closed
     * and every other state refuse.
     */
    public boolean canAcceptItems() {
        switch (getState()) {
            case Opened:
                return true;
            case Total:
                if (expectedTotal.compareTo(getRecTotals().getRecTotal()) == 0) {
                    return true;
                }
                break;
            case Closed:
                break;
            default:
                break;
        }
        return false;
    }

    public String getJournalTitle() {
        return render.getTitle(journalKey);
    }

    protected CommodityRecItem getLastCommodity() {
        return lastCommodity;
    }

    /**
     * The state must equal reqState exactly: commodity and adjustment callers pass Opened, while
     * payments and taxes pass Total. The item is tagged, added to the receipt and printed before
     * commit runs, so a false commit still leaves it stored and printed.
     */
    protected boolean addItem(RecState reqState, RecItem item) {
        if (getState() != reqState) {
            return false;
        }
        
        // The journal's configured taxes are attached when the item arrives; items already added
        // keep whatever list they were given.
        if (item instanceof CommodityRecItem) {
            lastCommodity = (CommodityRecItem) item;
            if (!taxes.isEmpty()) {
                lastCommodity.AddTaxes(taxes);
            }
        }
        
        // The storno flag is one-shot: the first FiscalRecItem to get here takes it and clears it,
        // while non-fiscal items leave it pending.
        if (item instanceof FiscalRecItem && stornoPending) {
            ((FiscalRecItem) item).setStorno();
            stornoPending = false;
        }
       
        getReceipt().Add(item);
        
        //отправка данных на печать
        item.PrintRecItem(printer, render);
        
        return commit();
    }

    /**
     * This and each add method below follow the same chain: canAcceptItems, then build the item
     * under the journal title, then the subclass veto, then addItem.
     */
    public boolean addCommodity(BigDecimal total) {
        if (!canAcceptItems()) {
            return false;
        }
        CommodityRecItem item = new CommodityRecItem(getJournalTitle(), total);
        if (canAddCommodity(item)) {
            return addItem(RecState.Opened, item);
        }
        return false;
    }

    public boolean addNamedCommodity(BigDecimal total, String name) {
        if (!canAcceptItems()) {
            return false;
        }
        CommodityRecItem item = new CommodityRecItem(getJournalTitle(), total, name);
        if (canAddCommodity(item)) {
            return addItem(RecState.Opened, item);
        }
        return false;
    }

    public boolean addCommodityByCount(BigDecimal count, BigDecimal total) {
        if (!canAcceptItems()) {
            return false;
        }
        // Multiplies total by count, so count 3 with total 2.50 gives an item of 7.50. The count
        // itself is not stored, unlike addCommodityByCountWithText, which passes count and total
        // separately.
        BigDecimal cost = total.multiply(count);
        CommodityRecItem item = new CommodityRecItem(getJournalTitle(), cost);
        if (canAddCommodity(item)) {
            return addItem(RecState.Opened, item);
        }
        return false;
    }

    public boolean addCommodityByCountWithText(BigDecimal count, BigDecimal total, String text) {
        if (!canAcceptItems()) {
            return false;
        }
        CommodityRecItem item = new CommodityRecItem(getJournalTitle(), count, total, text);
        if (canAddCommodity(item)) {
            return addItem(RecState.Opened, item);
        }
        return false;
    }

    /**
     * Multiplies the last commodity's total by percent as given. For example 200.00 times 0.10
     * gives 20.0000, since BigDecimal adds the scales. It needs a commodity added earlier, because
     * lastCommodity starts out null.
     */
    public BigDecimal calculateAdjustment(BigDecimal percent) {
        return getLastCommodity().getTotal().multiply(percent);
    }

    public boolean addAdjustment(boolean discount, BigDecimal total) {
        if (!canAcceptItems()) {
            return false;
        }
        // true builds a DscRecItem and false a MrkRecItem; both go through the same
        // canAddAdjustment hook.
        AdjRecItem item = discount ? new DscRecItem(getJournalTitle(), total) : new MrkRecItem(getJournalTitle(), total);
        if (canAddAdjustment(item)) {
            return addItem(RecState.Opened, item);
        }
        return false;
    }

    public boolean addAdjustmentWithText(boolean discount, BigDecimal total, String text) {
        if (!canAcceptItems()) {
            return false;
        }
        AdjRecItem item = discount ? new DscRecItem(getJournalTitle(), total, text) : new MrkRecItem(getJournalTitle(), total, text);
        if (canAddAdjustment(item)) {
            return addItem(RecState.Opened, item);
        }
        return false;
    }

    public boolean addPayment(PayType payType, BigDecimal total) {
        if (!canAcceptItems()) {
            return false;
        }
        // Counter.getCounter maps the pay type to its counter. Payments need the Total state in
        // addItem, so they only land after addTotal, and canAcceptItems also requires the expected
        // total to match.
        PaymentRecItem item = new PaymentRecItem(getJournalTitle(), Counter.getCounter(payType), total);
        if (canAddPayment(item)) {
            return addItem(RecState.Total, item);
        }
        return false;
    }

    public boolean addPaymentWithText(PayType payType, BigDecimal total, String text) {
        if (!canAcceptItems()) {
            return false;
        }
        PaymentRecItem item = new PaymentRecItem(getJournalTitle(), Counter.getCounter(payType), total, text);
        if (canAddPayment(item)) {
            return addItem(RecState.Total, item);
        }
        return false;
    }

    public boolean addTax(TaxationInfo taxInfo) {
        if (!canAcceptItems()) {
            return false;
        }
        // The amount comes from the receipt's accumulated total for this tax; addTaxWithTotal
        // below uses the caller's figure instead.
        BigDecimal taxTotal = getReceipt().getRecTotals().getTaxTotal(taxInfo);
        TaxRecItem item = new TaxRecItem(taxInfo, taxTotal);
        if (canAddTax(item)) {
            return addItem(RecState.Total, item);
        }
        return false;
    }

    public boolean addTaxWithTotal(TaxationInfo taxInfo, BigDecimal total) {
        if (!canAcceptItems()) {
            return false;
        }
        TaxRecItem item = new TaxRecItem(taxInfo, total);
        if (canAddTax(item)) {
            return addItem(RecState.Total, item);
        }
        return false;
    }

    public boolean addAllTaxes() {
        if (!canAcceptItems()) {
            return false;
        }
        // Iterates every tax that has a total on the receipt. It stops at the first refusal, and
        // tax items already committed stay on the receipt. An empty map returns true with nothing
        // added.
        for (TaxationInfo ti : getReceipt().getRecTotals().getTaxes().getTotals().keySet()) {
            if (!addTax(ti)) {
                return false;
            }
        }
        return true;
    }

    public boolean isPrinterAvailable() {
        return printer.isAvailable();
    }
    
    public void setCashier(int cashier) {
        this.cashier = cashier;
    }
    
    public void setJournalKey(String value) {
        journalKey = value;
    }
    
    public void setTaxes(List<TaxationInfo> taxes) {
        // Clearing first makes this a full replacement, and the list object itself is kept.
        this.taxes.clear();
        this.taxes.addAll(taxes);
    }
    
    public List<TaxationInfo> getTaxes() {
        return taxes;
    }

    public boolean openReceipt(RecType recType, Date time) {
        return openReceiptWithHeader(recType, time, true);
    }

    public boolean openReceiptWithHeader(RecType recType, Date time, boolean showHeader) {
        // Only a closed journal can open a receipt, and the subclass's openNewReceipt gets the
        // final say before anything is created.
        if (getState() != RecState.Closed) {
            return false;
        }
        
        if (openNewReceipt(recType, time)) {
            
            Receipt rec = null;
            // The four sale and refund kinds share FiscalReceipt. Report and registration receipts
            // take their number from the journal at the moment of opening.
            switch (recType) {
                case Sell:
                case Buy:
                case SellRefund:
                case BuyRefund:
                    rec = new FiscalReceipt(recType);
                    break;
                    
                case ZReport:
                    rec = new ZReportReceipt(getZNumber());
                    break;
                    
                case XReport:
                    rec = new XReportReceipt(getXNumber());
                    break;
                    
                case PaidIn:
                    rec = new PaidInReceipt();
                    break;
                    
                case PaidOut:
                    rec = new PaidOutReceipt();
                    break;
                    
                case Register:
                    rec = new RegisterReceipt(getRegisterNumber());
                    break;

                default:
                    break;
            }
            // Types without a case, such as SelfTest, get a GenericReceipt.
            if (rec == null) {
                rec = new GenericReceipt(recType);
            }
            // The receipt must be set before the caption is built, because getRecType reads it
            // back.
            setReceipt(rec);
            
            rec.Open(time);
            
            printer.startDocument();
            // With showHeader false, the header lines, beginReceipt and the caption are all
            // skipped; only startDocument and commit run.
            if (showHeader) {
                for (String hd : getHeader()) {
                    printText(hd);
                }
                printHeaderSection();
                
                // Reports, self-test and registration get their caption wrapped between the
                // "{wh=w}" and "{wh}" printer commands; other types print it without commands.
                String modifiers = "";
                switch (rec.getRecType()) {
                    case ZReport:
                    case XReport:
                    case SelfTest:
                    case Register:
                        modifiers = "{wh=w}";
                        break;
                    default:
                        break;
                }
                
                String docCaption = "";
                // Numbered receipts show their own number in the caption; all others pass 0.
                if (rec instanceof NumberedReceipt) {
                    docCaption = render.getCaption(getRecType(), ((NumberedReceipt) rec).getNumber());
                } else {
                    docCaption = render.getCaption(getRecType(), 0);
                }
                
                if (!modifiers.equals("")) {
                    printCommand(modifiers);
                }
                
                //печать заголовка документа
                printer.printLine(printer.align(DocPrinter.Alignment.Center, docCaption));
                
                if (!modifiers.equals("")) {
                    printCommand("{wh}");
                }
            }
            // The journal's state after opening depends on what commit records for the new
            // receipt.
            return commit();
        }
        return false;
    }
    
    public void printCounters(SalesCounters totals) {
        totals.Print(printer, render);
    }
    
    public final void printMessage(ResourceKey key) {
        printText(ResourceText.getText(key));
    }
    
    /**
     * The resource text is used as a String.format pattern with the exception message as its only
     * argument.
     */
    public final void printError(ResourceKey key, Exception e) {
        printText(String.format(ResourceText.getText(key), e.getMessage()));
    }
    
    public void printLine(DocPrinter.Alignment align, String text) {
        printer.printLine(printer.align(align, text));
    }

    /**
     * Returns the formatted lines without printing them; printFiscalLines can print them
     * afterwards.
     */
    protected List<String> formatPair(String key, String value) {
        return printer.formatPair(key, value);
    }
    
    protected void printFiscalLine(DocPrinter.Alignment align, String text) {
        printer.printFiscalLine(printer.align(align, text));
    }
    
    protected void printFiscalBlock(DocPrinter.Alignment align, String text) {
        printer.printBlock(printer.align(align, text));
    }
    
    protected void printRaw(String text) {
        printer.printRaw(text);
    }

    /**
     * Sends each line as given, with no alignment, unlike printFiscalLine.
     */
    protected void printFiscalLines(List<String> lines) {
        for (String s : lines) {
            printer.printFiscalLine(s);
        }
    }
    
    public void printChar(char c) {
        printer.printChar(c);
    }
    
    public void printMessageLine(DocPrinter.Alignment align, ResourceKey key) {
        printer.printLine(printer.align(align, ResourceText.getText(key)));
    }
    
    public void printText(String text) {
        printer.printLine(text);
    }

    public void printPair(String key, String value) {
        printer.printPair(key, value);
    }
    
    public void printCommand(String cmd) {
        printer.printCommand(cmd);
    }
    
    protected void cutPaper() {
        printer.cutPaper();
    }
    
    /**
     * Runs the subclass's beginReceipt, so its block prints after the configured header lines and
     * before the caption.
     */
    private void printHeaderSection() {
        beginReceipt();
    }

    /**
     * canAcceptItems gates closing, so in the Total state the expected total must match. On
     * success expectedTotal is reset, and the receipt closes with the current day and grand
     * totals. The trailer then prints if present, the paper is cut and commit decides the result.
     */
    public boolean closeReceipt(Date time, Object... params) {
        if (!canAcceptItems()) {
            return false;
        }
        closeParams = params;

        if (canClose(time)) {
            expectedTotal = BigDecimal.ZERO;
            getReceipt().Close(time, getDayTotals(), getGrandTotals());

            if (getTrailer() != null) {
                for(String line : getTrailer()) {
                    printText(line);
                }
            }

            cutPaper();
            
            return commit();
        } else {
            return false;
        }
    }
    
    /**
     * Only canCancel is consulted here, not canAcceptItems, so a total mismatch does not stop
     * cancelling. The cancellation line prints before rec.Cancel updates the day totals.
     */
    public boolean cancelReceipt() {
        Receipt rec = getReceipt();
        if (canCancel()) {
            printLine(DocPrinter.Alignment.Center, ResourceText.getText(ResourceKey.MSG_EJ_RECCANCELLED));
            rec.Cancel(getDayTotals());
            expectedTotal = BigDecimal.ZERO;
            
            cutPaper();
            
            return commit();
        }
        return false;
    }
    
    public void onEnter() {
    }
    
    public int getDepartment() {
        return department;
    }
    
    /**
     * This getter and the three after it read the cached status; call refreshStatus first to get
     * current values.
     */
    public boolean isOutOfPaper() {
        return status.isPaperEmpty();
    }
    
    public boolean isCoverOpen() {
        return status.isCoverOpen();
    }
    
    public boolean isPaperNearEnd() {
        return status.isPaperNearEnd();
    }
    
    public boolean isOffLine() {
        return status.isOffLine();
    }
    
    public void setDepartment(int value) {
        this.department = value;
    }
    
    public boolean checkPassword(String password) {
        return true;
    }
    
    public void onFinish() {
    }
    
    /**
     * Any configuration error forces a blocked result, and isBlocked is then not consulted. Each
     * error is printed under the init-fault message, and the final line reports either blocked or
     * ready.
     */
    public boolean checkBlocked(ConfigContext config) {
        boolean blocked = false;
        if (config.getErrors().size() != 0) {
            printMessage(ResourceKey.MSG_ERROR_INITFAULT);
            for (Exception se : config.getErrors()) {
                printError(ResourceKey.MSG_ERROR, se);
            }
            blocked = true;
        } else {
            blocked = isBlocked();
        }
        
        printMessageLine(DocPrinter.Alignment.Center, blocked ? ResourceKey.MSG_EJ_ECRBLOCKED : ResourceKey.MSG_EJ_ECRREADY);
        
        return blocked;
    }
    
    public boolean isOnline() {
        return printer.isOnline();
    }
    
    /**
     * An index beyond the list gives a default PrinterStatus, so a printer that reports no
     * statuses reads as that default.
     */
    private PrinterStatus readPrinterStatus(int index) {
        List<PrinterStatus> statuses = printer.getStatuses();
        if (statuses.size() > index) {
            return statuses.get(index);
        }
        return new PrinterStatus();
    }
    
    /**
     * Replaces the cache with status 0 and returns true in every case.
     */
    public boolean refreshStatus() {
        status = this.readPrinterStatus(0);
        return true;
    }
    
    /**
     * Reads status 0 fresh without updating the cache. If it has an error, the method throws with
     * the generic printer text followed by the paper, cover and overheat texts that apply. An
     * error outside those three flags carries only the generic text.
     */
    public boolean checkPrinterStatus() {
        PrinterStatus status = readPrinterStatus(0);
        if (status.hasError()) {
            StringBuilder detailMessage = new StringBuilder();
            detailMessage.append(ResourceText.getText(ResourceKey.ERROR_DEVICE_PRINTER));
            if (status.isPaperEmpty()) {
                detailMessage.append(ResourceText.getText(ResourceKey.ERROR_DEVICE_PRINTER_NOPAPER));
            }
            if (status.isCoverOpen()) {
                detailMessage.append(ResourceText.getText(ResourceKey.ERROR_DEVICE_PRINTER_COVEROPEN));
            }
            if (status.isPrintHeadOverheat()) {
                detailMessage.append(ResourceText.getText(ResourceKey.ERROR_DEVICE_PRINTER_HEADOVERHEAT));
            }
            throw new PrinterStatusException(status, detailMessage.toString());
        }
        return true;
    }

    public static final String JOURNAL_NAME = "RecJournal";

}
