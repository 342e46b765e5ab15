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
public class a_2
{
	private MainBoard board;
	private RecJournal journal;
	private DocPrinter printer;
	private ConfigContext config;

	/**
	 * Builds the board from the MainBoard section, then the journal named by the Type of the
	 * RecJournal element, which prints the config errors and READY or BLOCKED. A config that
	 * cannot be read throws.
	 */
	public void a(InputStream xml, File filesDir, String env)
	{
		try
		{
			XmlPullParser parser = new KXmlParser();
			parser.setInput(xml, null);
			config = new ConfigContext(parser);
			board = new MainBoard(filesDir);
			board.parseConfig(config);
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT
					&& !(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("RecJournal")))
				parser.next();
			journal = RecJournal.create(config.getAttribute("Type"), board, filesDir);
			journal.setClock(board.getClock());
			printer = board.getDocPrinter();
			journal.attach(printer, config);
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new RuntimeException(e);
		}
		journal.initialise(config);
		journal.onEnter();
	}

	public void w()
	{
		try
		{
			getFiscalData().flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		journal.onFinish();
		board.shutdown();
	}

	public boolean l()
	{
		return !journal.initialise(config);
	}

	public List<Exception> k()
	{
		return config.getErrors();
	}

	// The journal's fiscal memory; the unfiscal journal uses the board's.
	private FiscalMemory getFiscalData()
	{
		return journal instanceof RecJournal2 ? ((RecJournal2)journal).getFiscalData() : board.getFiscalData();
	}

	// The journal when it works with an EKLZ, else null.
	private EklzJournal getEklzJournal()
	{
		return journal instanceof EklzJournal ? (EklzJournal)journal : null;
	}

	private boolean report(RecType type)
	{
		return b(type) && journal.addDayTotals() && p();
	}

	public RecType g()
	{
		return journal.getRecType2();
	}

	public RecState h()
	{
		return journal.getState();
	}

	public int G()
	{
		return journal.getCashier();
	}

	public void d(int user)
	{
		journal.setCashier(user);
	}

	public int H()
	{
		return journal.getDepartment();
	}

	public void e(int department)
	{
		journal.setDepartment(department);
	}

	public String J()
	{
		return journal.getJournalTitle();
	}

	public void f(String context)
	{
		journal.setJournalKey(context);
	}

	public BigDecimal i()
	{
		return journal.getRecTotals2().getRecTotal();
	}

	public boolean I()
	{
		return journal.isCheckTotal();
	}

	public void a(boolean checkTotal)
	{
		journal.setCheckTotal(checkTotal);
	}

	public String[] K()
	{
		return journal.getHeader();
	}

	public void a(String[] lines)
	{
		journal.setHeader(lines);
	}

	public String[] L()
	{
		return journal.getTrailer();
	}

	public void b(String[] lines)
	{
		journal.setTrailer(lines);
	}

	public int c()
	{
		return journal.getZNumber();
	}

	public String a()
	{
		return journal.getSerial();
	}

	public String e()
	{
		return getFiscalData().getTaxpayerNumber();
	}

	public int b()
	{
		return journal.getReceiptCount();
	}

	public String E()
	{
		return board.getFiscalModule().getSerialNumber();
	}

	public String F()
	{
		return board.getFiscalModule().getFirmwareVersion();
	}

	public boolean c(String password)
	{
		return journal.checkPassword(password);
	}

	public List<TaxationInfo> M()
	{
		return journal.getTaxes2();
	}

	public void a(List<TaxationInfo> taxes)
	{
		journal.setTaxes(taxes);
	}

	public Date C()
	{
		return journal.getDayTotals().getDayOpenDate();
	}

	public boolean D()
	{
		return journal.getDayTotals().getDayOpened();
	}

	public BigDecimal a(Counter counter)
	{
		return journal.getRecTotals2().getSum(counter);
	}

	public BigDecimal b(Counter counter)
	{
		return journal.getDayTotals().getSum(counter);
	}

	public int c(Counter counter)
	{
		return journal.getDayTotals().getCounter(counter).Get();
	}

	public BigDecimal a(Counter context, Counter counter)
	{
		return journal.getDayTotals().getPayment(context, counter);
	}

	public BigDecimal d(Counter counter)
	{
		return journal.getDayTotals().getSum(counter);
	}

	public BigDecimal e(Counter counter)
	{
		return journal.getGrandTotals().getSum(counter);
	}

	public BigDecimal f(Counter counter)
	{
		return journal.getGrandTotals().getSum(counter);
	}

	public int g(Counter counter)
	{
		return journal.getGrandTotals().getCounter(counter).Get();
	}

	public boolean a(String taxId, String regNum, String password)
	{
		return b(RecType.Register) && journal.closeReceipt(board.getDate(), taxId, regNum, password);
	}

	public boolean v()
	{
		return getEklzJournal() != null && b(RecType.EKLZActivate) && p();
	}

	public boolean j()
	{
		journal.finish();
		return true;
	}

	public boolean b(RecType type)
	{
		return journal.openReceipt(type, board.getDate());
	}

	public boolean a(RecType type, boolean printHeader)
	{
		return journal.openReceiptWithHeader(type, board.getDate(), printHeader);
	}

	public boolean a(RecType type)
	{
		return journal.canOpen(type, board.getDate());
	}

	public boolean a(BigDecimal total)
	{
		return journal.addCommodity(total);
	}

	public boolean a(BigDecimal total, String text)
	{
		return journal.addNamedCommodity(total, text);
	}

	public boolean a(BigDecimal count, BigDecimal price)
	{
		return journal.addCommodityByCount(count, price);
	}

	public boolean a(BigDecimal count, BigDecimal price, String text)
	{
		return journal.addCommodityByCountWithText(count, price, text);
	}

	public boolean a(boolean discount, BigDecimal total)
	{
		return journal.addAdjustment(discount, total);
	}

	public boolean a(boolean discount, BigDecimal total, String text)
	{
		return journal.addAdjustmentWithText(discount, total, text);
	}

	public boolean a(PayType payType, BigDecimal total)
	{
		return journal.addPayment(payType, total);
	}

	public boolean a(PayType payType, BigDecimal total, String text)
	{
		return journal.addPaymentWithText(payType, total, text);
	}

	public boolean a(TaxationInfo info, BigDecimal total)
	{
		return journal.addTaxWithTotal(info, total);
	}

	public boolean a(TaxationInfo info)
	{
		return journal.addTax(info);
	}

	public boolean b(BigDecimal total)
	{
		return journal.addTotal(total);
	}

	public boolean m()
	{
		return journal.addTotal();
	}

	public boolean n()
	{
		return journal.addSubtotal();
	}

	public boolean b(String text)
	{
		journal.printText(text);
		return true;
	}

	public boolean a(DocPrinter.Alignment align, String text)
	{
		journal.printLine(align, text);
		return true;
	}

	public boolean b(String left, String right)
	{
		journal.printPair(left, right);
		return true;
	}

	public boolean p()
	{
		return journal.closeReceipt(board.getDate());
	}

	public boolean r()
	{
		return journal.cancelReceipt();
	}

	public boolean q()
	{
		return printer.printCopy();
	}

	public boolean s()
	{
		return report(RecType.ZReport);
	}

	public boolean t()
	{
		return report(RecType.XReport);
	}

	public void x()
	{
		board.printState();
	}

	public boolean o()
	{
		for (PrinterApi p : printer.getPrinters())
			p.printStatus();
		return true;
	}

	// The printers send the drawer pulse as their header.
	public boolean N()
	{
		for (PrinterApi p : printer.getPrinters())
			p.printHeader();
		return true;
	}

	public boolean a(boolean full, Date from, Date to)
	{
		return journal instanceof RecJournal2 && ((RecJournal2)journal).reportByDate(full, from, to);
	}

	public boolean a(boolean full, int from, int to)
	{
		return journal instanceof RecJournal2 && ((RecJournal2)journal).reportByNumber(full, from, to);
	}

	public boolean a(Date date)
	{
		board.getClock().setDate(date);
		return true;
	}

	public Date u()
	{
		return board.getClock().getDate();
	}

	public boolean y()
	{
		return getEklzJournal() != null && getEklzJournal().reportAll();
	}

	public boolean b(boolean full, Date from, Date to)
	{
		return getEklzJournal() != null && getEklzJournal().reportDateRange(full, from, to);
	}

	public boolean b(boolean full, int from, int to)
	{
		return getEklzJournal() != null && getEklzJournal().reportZRange(full, from, to);
	}

	public boolean z()
	{
		return getEklzJournal() != null && b(RecType.EKLZClose) && p();
	}

	public boolean a(int kpk)
	{
		return getEklzJournal() != null && getEklzJournal().printKpkReport(kpk);
	}

	public boolean c(int zNumber)
	{
		return getEklzJournal() != null && getEklzJournal().printZReportByNumber(zNumber);
	}

	public boolean b(int zNumber)
	{
		return getEklzJournal() != null && getEklzJournal().printZNumberReport(zNumber);
	}

	public boolean A()
	{
		if (getEklzJournal() == null)
			return false;
		getEklzJournal().resetEklz();
		return true;
	}

	public boolean d(String serial)
	{
		return journal.recordSerial(board.getDate(), serial);
	}

	public boolean a(byte[] buffer, int offset) throws IOException
	{
		getFiscalData().read(buffer, offset);
		return true;
	}

	public int B()
	{
		return getFiscalData().getDataLength();
	}

	public boolean e(String magic) throws IOException
	{
		return getFiscalData().erase();
	}

	public boolean P()
	{
		return journal.checkPrinterStatus();
	}

	public boolean O()
	{
		return journal.refreshStatus();
	}

	public boolean Q()
	{
		return journal.isOutOfPaper();
	}

	public boolean R()
	{
		return journal.isCoverOpen();
	}

	public boolean S()
	{
		return journal.isStatusOk();
	}

	public boolean T()
	{
		return journal.isPaperNearEnd();
	}
}
