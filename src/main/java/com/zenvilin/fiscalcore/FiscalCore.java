/*
 * Stands between the driver and the journal. initialize parses the XML config, builds the
 * MainBoard from it, moves the parser to the RecJournal element, creates the journal of that Type
 * and wires the board clock and DocPrinter into it. Most public methods then forward to the
 * journal, and each document opened, checked or closed is dated by board.getDate(). Reports and
 * EKLZ operations are built from openDoc, journal steps and closeDoc, and the EKLZ ones return
 * false unless the journal is an EklzJournal. unInitialize flushes fiscal memory, then finishes
 * the journal and shuts the board down. Every other method needs initialize to have succeeded
 * first.
 */
package com.zenvilin.fiscalcore;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.EklzJournal;
import com.zenvilin.fiscalcore.journal.RecJournal;
import com.zenvilin.fiscalcore.journal.RecJournal2;
import com.zenvilin.fiscalcore.journal.receipt.PayType;
import com.zenvilin.fiscalcore.journal.receipt.RecState;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.mainboard.MainBoard;
import com.zenvilin.fiscalcore.tax.TaxationInfo;
import com.zenvilin.printer.PrinterApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The core behind FiscalCoreDriver: the board and the journal built from the XML config, and the
 * DocPrinter they print on. Documents are dated by the board's clock.
 */
public class FiscalCore
{
	private MainBoard board;
	private RecJournal journal;
	private DocPrinter printer;
	/**
	 * The config is kept after initialize, so selfTest can run checkBlocked again and
	 * getInitializeResult can return the errors gathered while parsing.
	 */
	private ConfigContext config;

	/**
	 * Builds the board from the MainBoard section, then the journal named by the Type of the
	 * RecJournal element, which prints the config errors and READY or BLOCKED. A config that
	 * cannot be read throws.
	 */
	public void initialize(InputStream xml, File filesDir, String env)
	{
		try
		{
			XmlPullParser parser = new KXmlParser();
			// A null encoding lets the pull parser detect the encoding from the stream.
			parser.setInput(xml, null);
			config = new ConfigContext(parser);
			board = new MainBoard(filesDir);
			// The board reads its own section first, and the parser stays wherever that reading
			// left it.
			board.parseConfig(config);
			// Skips events until the RecJournal start tag, so the Type attribute is read from that
			// element. If the document ends first, the loop stops at END_DOCUMENT.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT
					&& !(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(RecJournal.JOURNAL_NAME)))
				parser.next();
			journal = RecJournal.create(config.getAttribute("Type"), board, filesDir);
			// The journal is given the board's clock for its dates; setDateTime and getDateTime
			// use the same clock.
			journal.setClock(board.getClock());
			printer = board.getDocPrinter();
			journal.attach(printer, config);
		}
		catch (XmlPullParserException | IOException e)
		{
			// Parse and I/O failures are rethrown unchecked, so a bad config stops initialize
			// before the journal is checked or entered.
			throw new RuntimeException(e);
		}
		// The boolean result is dropped here; selfTest calls the check again and reports its
		// result. onEnter comes only after the printer is attached and the check has run.
		journal.checkBlocked(config);
		journal.onEnter();
	}

	public void unInitialize()
	{
		try
		{
			// Fiscal memory is flushed first. An I/O error is only printed, so the journal and the
			// board are still shut down.
			getFiscalData().flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		journal.onFinish();
		// The board goes last, after the journal has finished.
		board.shutdown();
	}

	public boolean selfTest()
	{
		// True when checkBlocked finds nothing blocking; the check runs again against the config
		// parsed in initialize.
		return !journal.checkBlocked(config);
	}

	public List<Exception> getInitializeResult()
	{
		return config.getErrors();
	}

	// The journal's fiscal memory; the unfiscal journal uses the board's.
	private FiscalMemory getFiscalData()
	{
		// getTaxId, fiscalMemoryRead, the length query, erase and unInitialize's flush all go
		// through this choice, so they use the same store.
		return journal instanceof RecJournal2 ? ((RecJournal2)journal).getFiscalData() : board.getFiscalData();
	}

	// The journal when it works with an EKLZ, else null.
	private EklzJournal getEklzJournal()
	{
		// A null result lets every EKLZ method below return false before it touches the journal.
		return journal instanceof EklzJournal ? (EklzJournal)journal : null;
	}

	private boolean report(RecType type)
	{
		// The steps short-circuit. Day totals are added only if the document opened, and it is
		// closed only if they were added, so a failing step returns false and leaves the document
		// open.
		return openDoc(type) && journal.addDayTotals() && closeDoc();
	}

	public RecType getDocType()
	{
		return journal.getRecType();
	}

	public RecState getDocState()
	{
		return journal.getState();
	}

	public int getUser()
	{
		return journal.getCashier();
	}

	public void setUser(int user)
	{
		journal.setCashier(user);
	}

	public int getDepartment()
	{
		return journal.getDepartment();
	}

	public void setDepartment(int department)
	{
		journal.setDepartment(department);
	}

	public String getItemContext()
	{
		return journal.getJournalTitle();
	}

	public void setItemContext(String context)
	{
		journal.setJournalKey(context);
	}

	public BigDecimal getDocTotal()
	{
		return journal.getRecTotals().getRecTotal();
	}

	public boolean getCheckTotal()
	{
		return journal.isCheckTotal();
	}

	public void setCheckTotal(boolean checkTotal)
	{
		journal.setCheckTotal(checkTotal);
	}

	public String[] getHeaderLines()
	{
		return journal.getHeader();
	}

	public void setHeaderLines(String[] lines)
	{
		journal.setHeader(lines);
	}

	public String[] getTrailerLines()
	{
		return journal.getTrailer();
	}

	public void setTrailerLines(String[] lines)
	{
		journal.setTrailer(lines);
	}

	public int getZReportNum()
	{
		return journal.getZNumber();
	}

	public String getSerial()
	{
		return journal.getSerial();
	}

	public String getTaxId()
	{
		return getFiscalData().getTaxpayerNumber();
	}

	public int getRecNum()
	{
		return journal.getReceiptCount();
	}

	public String getUUID()
	{
		return board.getFiscalModule().getSerialNumber();
	}

	public String getFiscalModuleVersion()
	{
		return board.getFiscalModule().getFirmwareVersion();
	}

	public boolean taxOfficerLogin(String password)
	{
		return journal.checkPassword(password);
	}

	public List<TaxationInfo> getItemTaxes()
	{
		return journal.getTaxes();
	}

	public void setItemTaxes(List<TaxationInfo> taxes)
	{
		journal.setTaxes(taxes);
	}

	public Date getDayOpenDate()
	{
		return journal.getDayTotals().getDayOpenDate();
	}

	public boolean getDayOpened()
	{
		return journal.getDayTotals().getDayOpened();
	}

	public BigDecimal getDocTotalsCounter(Counter counter)
	{
		return journal.getRecTotals().getSum(counter);
	}

	public BigDecimal getDayTotalsCounter(Counter counter)
	{
		return journal.getDayTotals().getSum(counter);
	}

	public int getDayTotalsIntCounter(Counter counter)
	{
		return journal.getDayTotals().getCounter(counter).Get();
	}

	public BigDecimal getDayTotalsPaymentCounter(Counter context, Counter counter)
	{
		// The payment counter is read within the given context counter.
		return journal.getDayTotals().getPayment(context, counter);
	}

	public BigDecimal getDayTotalsPaymentCounter(Counter counter)
	{
		// Without a context, this returns the plain day sum, the same value getDayTotalsCounter
		// gives.
		return journal.getDayTotals().getSum(counter);
	}

	public BigDecimal getGrossTotalsCounter(Counter counter)
	{
		return journal.getGrandTotals().getSum(counter);
	}

	public BigDecimal getGrossTotalsPaymentCounter(Counter counter)
	{
		// Gives the same value as getGrossTotalsCounter, the grand-total sum for that counter.
		return journal.getGrandTotals().getSum(counter);
	}

	public int getGrossTotalsIntCounter(Counter counter)
	{
		return journal.getGrandTotals().getCounter(counter).Get();
	}

	public boolean register(String taxId, String regNum, String password)
	{
		// Opens a Register document dated by the board, then closes it with the registration data;
		// the close is skipped if the open fails.
		return openDoc(RecType.Register) && journal.closeReceipt(board.getDate(), taxId, regNum, password);
	}

	public boolean eklzActivate()
	{
		// With no EKLZ journal this returns false and opens nothing. Otherwise an EKLZActivate
		// document is opened and closed with nothing added in between.
		return getEklzJournal() != null && openDoc(RecType.EKLZActivate) && closeDoc();
	}

	public boolean reset()
	{
		// Finishes the journal's current work and returns true whatever happened.
		journal.finish();
		return true;
	}

	public boolean openDoc(RecType type)
	{
		return journal.openReceipt(type, board.getDate());
	}

	public boolean openDoc(RecType type, boolean printHeader)
	{
		// Same as openDoc, but the caller decides whether the header is printed.
		return journal.openReceiptWithHeader(type, board.getDate(), printHeader);
	}

	public boolean checkCanProcessReceipt(RecType type)
	{
		// Passes the board's current date, so the check uses the same date that openDoc would.
		return journal.canOpen(type, board.getDate());
	}

	/**
	 * The four printRecItem overloads differ by their arguments: a total, a total with text, a
	 * count and price, or a count, price and text.
	 */
	public boolean printRecItem(BigDecimal total)
	{
		return journal.addCommodity(total);
	}

	public boolean printRecItem(BigDecimal total, String text)
	{
		return journal.addNamedCommodity(total, text);
	}

	public boolean printRecItem(BigDecimal count, BigDecimal price)
	{
		return journal.addCommodityByCount(count, price);
	}

	public boolean printRecItem(BigDecimal count, BigDecimal price, String text)
	{
		return journal.addCommodityByCountWithText(count, price, text);
	}

	public boolean printRecItemAdj(boolean discount, BigDecimal total)
	{
		// The discount flag is passed through unchanged to the journal.
		return journal.addAdjustment(discount, total);
	}

	public boolean printRecItemAdj(boolean discount, BigDecimal total, String text)
	{
		return journal.addAdjustmentWithText(discount, total, text);
	}

	public boolean printRecItemPay(PayType payType, BigDecimal total)
	{
		return journal.addPayment(payType, total);
	}

	public boolean printRecItemPay(PayType payType, BigDecimal total, String text)
	{
		return journal.addPaymentWithText(payType, total, text);
	}

	public boolean printRecItemTax(TaxationInfo info, BigDecimal total)
	{
		return journal.addTaxWithTotal(info, total);
	}

	public boolean printRecItemTax(TaxationInfo info)
	{
		return journal.addTax(info);
	}

	public boolean printRecTotal(BigDecimal total)
	{
		return journal.addTotal(total);
	}

	public boolean printRecTotal()
	{
		return journal.addTotal();
	}

	public boolean printRecSubTotal()
	{
		return journal.addSubtotal();
	}

	public boolean print(String text)
	{
		// Returns true whatever printText does; the same holds for both printLine overloads.
		journal.printText(text);
		return true;
	}

	public boolean printLine(DocPrinter.Alignment align, String text)
	{
		journal.printLine(align, text);
		return true;
	}

	public boolean printLine(String left, String right)
	{
		journal.printPair(left, right);
		return true;
	}

	public boolean closeDoc()
	{
		// The close is dated by the board, like the open.
		return journal.closeReceipt(board.getDate());
	}

	public boolean cancelDoc()
	{
		return journal.cancelReceipt();
	}

	public boolean printRecCopy()
	{
		// Reprints the copy that DocPrinter recorded for the last document. It goes straight to
		// the printer and does not check the journal's document state.
		return printer.printCopy();
	}

	public boolean printZReport()
	{
		// A Z report is the report() sequence with the ZReport type; the X report below differs
		// only in its type.
		return report(RecType.ZReport);
	}

	public boolean printXReport()
	{
		return report(RecType.XReport);
	}

	public void test()
	{
		board.printState();
	}

	public boolean printerSelfTest()
	{
		// Each printer prints its own status; the result is always true.
		for (PrinterApi p : printer.getPrinters())
			p.printStatus();
		return true;
	}

	// The printers send the drawer pulse as their header.
	public boolean drawerOpen()
	{
		for (PrinterApi p : printer.getPrinters())
			p.printHeader();
		return true;
	}

	public boolean fiscalReportByDate(boolean full, Date from, Date to)
	{
		// Only a RecJournal2 can report fiscal memory by date or by number; any other journal
		// gives false.
		return journal instanceof RecJournal2 && ((RecJournal2)journal).reportByDate(full, from, to);
	}

	public boolean fiscalReportByNum(boolean full, int from, int to)
	{
		return journal instanceof RecJournal2 && ((RecJournal2)journal).reportByNumber(full, from, to);
	}

	public boolean setDateTime(Date date)
	{
		// Writes the board clock that initialize handed to the journal; always returns true.
		board.getClock().setDate(date);
		return true;
	}

	public Date getDateTime()
	{
		return board.getClock().getDate();
	}

	public boolean eklzActivateReport()
	{
		// The activation report prints everything the EKLZ journal's reportAll covers.
		return getEklzJournal() != null && getEklzJournal().reportAll();
	}

	public boolean eklzByDateReport(boolean full, Date from, Date to)
	{
		return getEklzJournal() != null && getEklzJournal().reportDateRange(full, from, to);
	}

	public boolean eklzByNumReport(boolean full, int from, int to)
	{
		return getEklzJournal() != null && getEklzJournal().reportZRange(full, from, to);
	}

	public boolean eklzClose()
	{
		// Closing the EKLZ is an EKLZClose document opened and closed at once, and only with an
		// EKLZ journal.
		return getEklzJournal() != null && openDoc(RecType.EKLZClose) && closeDoc();
	}

	public boolean eklzDocByKpkReport(int kpk)
	{
		// Prints the document whose KPK is given, read back from the EKLZ.
		return getEklzJournal() != null && getEklzJournal().printKpkReport(kpk);
	}

	public boolean eklzJournalByNum(int zNumber)
	{
		// The journal of one day, chosen by its Z number; eklzTotalsByNum below gives that day's
		// totals only.
		return getEklzJournal() != null && getEklzJournal().printZReportByNumber(zNumber);
	}

	public boolean eklzTotalsByNum(int zNumber)
	{
		return getEklzJournal() != null && getEklzJournal().printZNumberReport(zNumber);
	}

	public boolean eklzDebugInitialize()
	{
		if (getEklzJournal() == null)
			return false;
		// Asks the EKLZ journal to reset its unit and then reports true; with no EKLZ journal the
		// method has already returned false.
		getEklzJournal().resetEklz();
		return true;
	}

	public boolean fiscalMemoryFormat(String serial)
	{
		// The serial is recorded with the board's current date.
		return journal.recordSerial(board.getDate(), serial);
	}

	public boolean fiscalMemoryRead(byte[] buffer, int offset) throws IOException
	{
		// Fills the buffer from the given offset in the chosen fiscal memory. An IOException
		// reaches the caller, and otherwise the result is true.
		getFiscalData().read(buffer, offset);
		return true;
	}

	public int getFiscalMemoryDataLength()
	{
		return getFiscalData().getDataLength();
	}

	public boolean fiscalMemoryErase(String magic) throws IOException
	{
		// Returns erase's own result, and an IOException reaches the caller.
		return getFiscalData().erase();
	}

	public boolean checkPrinterStatus()
	{
		// All the printer status queries below are answered by the journal, not by DocPrinter
		// directly.
		return journal.checkPrinterStatus();
	}

	public boolean updatePrinterStatus()
	{
		return journal.refreshStatus();
	}

	public boolean getPrinterStatusPaperEmpty()
	{
		return journal.isOutOfPaper();
	}

	public boolean getPrinterStatusCoverOpen()
	{
		return journal.isCoverOpen();
	}

	public boolean getPrinterStatusOffLine()
	{
		return journal.isOffLine();
	}

	public boolean getPrinterStatusPaperNearEnd()
	{
		return journal.isPaperNearEnd();
	}
}
