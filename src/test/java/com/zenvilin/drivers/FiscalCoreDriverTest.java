/*
 * Runs FiscalCoreDriver end to end from example/fiscalcore.xml, edited per test by plain text
 * replacement, with its files kept in a JUnit temporary directory. Printer output accumulates in
 * printer.txt, and printed returns only what was appended since its previous call, so each check
 * sees just the latest documents. Many tests call start, then fiscalize, then drive documents
 * through OpenDoc, items, total, payment and CloseDoc. They check return values, getLastError,
 * counters and printed text. Replacing the journal type RJFDE, the fiscal memory Path or the
 * printer Model selects the configuration under test.
 */
package com.zenvilin.drivers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.JournalException;
import com.zenvilin.fiscalcore.tax.TaxType;
import com.zenvilin.fiscalcore.tax.TaxationInfo;
import com.zenvilin.printer.PrinterStatusException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The driver as a host uses it, started from the example's config in a temporary directory.
 */
class FiscalCoreDriverTest
{
	@TempDir
	File dir;
	private FiscalCoreDriver driver;
	/**
	 * Offset in printer.txt up to which output has already been returned; it is kept across start
	 * calls within one test.
	 */
	private int read;

	/** Starts a driver on example/fiscalcore.xml after replacing each pair of texts in it. */
	private FiscalCoreDriver start(String... replace) throws Exception
	{
		// The path is relative, so the tests must run with the project root as working directory.
		String xml = Files.readString(Path.of("example/fiscalcore.xml"));
		// replace holds pairs, replace[0] becoming replace[1] and so on; String.replace changes
		// every occurrence, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < replace.length; i += 2)
			xml = xml.replace(replace[i], replace[i + 1]);
		driver = new FiscalCoreDriver();
		// dir is where the driver keeps its files, including the printer.txt and fm.bin that the
		// tests read back.
		driver.Initialize(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), dir, "test");
		return driver;
	}

	/** @return what the printer printed since the last call */
	private String printed() throws Exception
	{
		byte[] all = Files.readAllBytes(new File(dir, "printer.txt").toPath());
		// Decodes only the new tail; for example, with 100 bytes returned before and 160 now, it
		// returns bytes 100 to 159.
		String text = new String(all, read, all.length - read, StandardCharsets.UTF_8);
		read = all.length;
		return text;
	}

	private static BigDecimal money(String value)
	{
		return new BigDecimal(value);
	}

	/** Formats the fiscal memory and registers the register with password 1234. */
	private void fiscalize() throws Exception
	{
		assertTrue(driver.FiscalMemoryFormat("00012345"));
		// Before registration the tax officer logs in with an empty password; the fiscalization
		// test shows Register is refused without this login.
		assertTrue(driver.TaxOfficerLogin(""));
		assertTrue(driver.Register("7700000000", "0000123456", "1234"));
		// Discards the registration printout so each test's first printed call sees only its own
		// documents.
		printed();
	}

	private boolean sale(int docType, String total)
	{
		// Stops at the first step that returns false and leaves the document in whatever state it
		// reached.
		return driver.OpenDoc(docType) && driver.PrintRecItem(money(total)) && driver.PrintRecTotal()
			&& driver.PrintRecItemPay(FiscalCoreDriver.PAY_TYPE_CASH, money(total)) && driver.CloseDoc();
	}

	@Test
	void startPrintsTheStatusAndSelfTestFollowsTheFiscalMemory() throws Exception
	{
		// With a fresh fiscal memory, start prints the uninitialized status and SelfTest fails
		// until FiscalMemoryFormat has run.
		start("RJFDE", "RJFD");
		assertTrue(printed().contains("ФП НЕ ИНИЦИАЛИЗИРОВАНА!\n           ККМ ЗАБЛОКИРОВАНА\n"));
		// An unformatted memory is a state, not an initialization error, so the result list stays
		// empty.
		assertTrue(driver.getInitializeResult().isEmpty());
		assertFalse(driver.SelfTest());
		assertTrue(driver.FiscalMemoryFormat("00012345"));
		assertTrue(driver.SelfTest());
		driver.UnInitialize();

		// A second start on the same directory finds the formatted memory and its serial, so this
		// state lives in the files.
		start("RJFDE", "RJFD");
		assertEquals("00012345", driver.getSerial());
		assertTrue(printed().endsWith("ККМ НЕ ФИСКАЛИЗИРОВАНА\n          ККМ ГОТОВА К РАБОТЕ\n"));
		driver.UnInitialize();
	}

	@Test
	void aDeviceThatFailsIsReportedOnceAndBlocks() throws Exception
	{
		// Pointing the fiscal memory into a missing directory makes one device fail at start; it
		// is listed once, and the later SelfTest adds no second entry.
		start("Path=\"fm.bin\"", "Path=\"missing/fm.bin\"");
		assertEquals(1, driver.getInitializeResult().size());
		String text = printed();
		assertTrue(text.startsWith("ОШИБКА ИНИЦИАЛИЗАЦИИ\nОШИБКА: "));
		assertTrue(text.endsWith("ККМ ЗАБЛОКИРОВАНА\n"));
		assertFalse(driver.SelfTest());
		assertEquals(1, driver.getInitializeResult().size());
	}

	@Test
	void fiscalizationNeedsTheTaxOfficerAndRecordsTheIds() throws Exception
	{
		start();
		assertTrue(driver.FiscalMemoryFormat("00012345"));
		// Before registration the later password is refused, and Register without a login fails
		// with a JournalException.
		assertFalse(driver.TaxOfficerLogin("1234"));
		assertFalse(driver.Register("7700000000", "0000123456", "1234"));
		assertInstanceOf(JournalException.class, driver.getLastError());
		assertTrue(driver.TaxOfficerLogin(""));
		assertTrue(driver.Register("7700000000", "0000123456", "1234"));
		assertTrue(printed().contains("Фискализация ККМ №00012345\n"));

		assertEquals("00012345", driver.getSerial());
		assertEquals("7700000000", driver.getTaxId());
		assertEquals(1, driver.getRecNum());
		assertEquals(1, driver.getZReportNum());
		assertEquals("0123ABCD 4567EF01 89ABCDEF 01234567", driver.getUUID());
		assertEquals("1.0.0", driver.getFiscalModuleVersion());
		assertEquals("1.4.2 13.04.2016 Rumba", driver.getBuild() + " " + driver.getBuildDate() + " " + driver.getCodeName());
		// After registration the empty password is refused and only the password given to Register
		// works.
		assertFalse(driver.TaxOfficerLogin(""));
		assertTrue(driver.TaxOfficerLogin("1234"));
	}

	@Test
	void aSellReceiptTakesEveryKindOfLine() throws Exception
	{
		start();
		fiscalize();
		TaxationInfo vat = new TaxationInfo(TaxType.VAT, money("18"));
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL));
		assertEquals(FiscalCoreDriver.DOC_TYPE_SELL, driver.getDocType());
		assertEquals(FiscalCoreDriver.DOC_STATE_OPENED, driver.getDocState());
		assertTrue(driver.PrintRecItem(money("10.00")));
		assertTrue(driver.PrintRecItem(money("20.00"), "Milk"));
		assertTrue(driver.PrintRecItem(money("2"), money("5.00")));
		assertTrue(driver.PrintRecItem(money("3"), money("1.00"), "Salt"));
		assertTrue(driver.PrintRecItemAdj(true, money("3.00")));
		assertTrue(driver.PrintRecItemAdj(false, money("1.00"), "Service"));
		assertTrue(driver.PrintRecSubTotal());
		// Items give 10 + 20 + 2 × 5 + 3 × 1 = 43; the true adjustment takes off 3.00 and the
		// false one adds 1.00, giving 41.00.
		assertEquals(0, money("41.00").compareTo(driver.getDocTotal()));
		assertTrue(driver.PrintRecTotal(money("41.00")));
		assertEquals(FiscalCoreDriver.DOC_STATE_TOTAL, driver.getDocState());
		// VAT 18% is printed twice, once with the amount worked out by the driver and once with
		// the 0.30 given; the printed text must contain the 0.30 line.
		assertTrue(driver.PrintRecItemTax(vat));
		assertTrue(driver.PrintRecItemTax(vat, money("0.30")));
		// 20.00 by card plus 21.00 in cash matches the 41.00 total exactly.
		assertTrue(driver.PrintRecItemPay(FiscalCoreDriver.PAY_TYPE_CARD, money("20.00"), "Visa"));
		assertTrue(driver.PrintRecItemPay(FiscalCoreDriver.PAY_TYPE_CASH, money("21.00")));
		assertTrue(driver.CloseDoc());
		assertEquals(FiscalCoreDriver.DOC_STATE_CLOSED, driver.getDocState());
		String text = printed();
		for (String line : new String[] {"Milk\n", "Salt\n3 X 1.00\n", "Service\n", "НДС 18%                             0.30\n", "ИТОГ                               41.00\n"})
			assertTrue(text.contains(line), line);

		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL_REFUND, "4.00"));
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_BUY, "5.00"));
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_BUY_REFUND, "6.00"));
		// Numbering is 1 after registration and each of the four closed receipts adds one, giving
		// 5.
		assertEquals(5, driver.getRecNum());
		// Only the 6.00 buy refund falls into COUNTER_BUY_REFUND.
		assertEquals(0, money("6.00").compareTo(driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_BUY_REFUND)));
	}

	@Test
	void cancelPaidInPaidOutAndTheOpenCheck() throws Exception
	{
		start();
		fiscalize();
		assertTrue(driver.CheckCanProcessReceipt(FiscalCoreDriver.DOC_TYPE_SELL));
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL));
		// A second OpenDoc is refused while a document is open.
		assertFalse(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL));
		assertTrue(driver.PrintRecItem(money("7.00")));
		assertTrue(driver.CancelDoc());
		assertTrue(printed().contains("ЧЕК АННУЛИРОВАН"));
		// The cancelled receipt is counted once, but its 7.00 item never reaches the sell total.
		assertEquals(1, driver.getDayTotalsIntCounter(FiscalCoreDriver.COUNTER_CANCEL));
		assertEquals(0, driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_SELL).signum());

		// Paid-in and paid-out documents need no total or payment step: an item, then close.
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_PAID_IN) && driver.PrintRecItem(money("100.00")) && driver.CloseDoc());
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_PAID_OUT) && driver.PrintRecItem(money("30.00")) && driver.CloseDoc());
		assertEquals(0, money("100.00").compareTo(driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_PAID_IN)));
		assertEquals(0, money("30.00").compareTo(driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_PAID_OUT)));
	}

	@Test
	void cancelDocOfAClosedReceiptCountsNothing() throws Exception
	{
		start();
		fiscalize();
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL, "5.00"));
		// With no open document the cancel has nothing to count; its result is not checked.
		driver.CancelDoc();
		assertEquals(0, driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_CANCEL).signum());
	}

	@Test
	void anUnfiscalDocumentPrintsFreeText() throws Exception
	{
		start();
		fiscalize();
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_UNFISCAL, false));
		assertTrue(driver.Print("Free text"));
		assertTrue(driver.PrintLine(FiscalCoreDriver.ALIGN_RIGHT, "right"));
		assertTrue(driver.PrintLine("key", "value"));
		assertTrue(driver.CloseDoc());
		// Lines are 40 characters wide: right takes 35 spaces plus 5 letters, and key, 32 spaces
		// and value make 3 + 32 + 5.
		assertTrue(printed().startsWith("Free text\n" + " ".repeat(35) + "right\nkey" + " ".repeat(32) + "value\n"));
	}

	@Test
	void illegalValuesGiveFalseAndTheLastError() throws Exception
	{
		start();
		fiscalize();
		// Bad arguments give false plus an error naming the parameter, whereas getDayTotalsCounter
		// throws IllegalArgumentException for 19.
		assertFalse(driver.OpenDoc(99));
		assertEquals("docType value illegal", driver.getLastError().getMessage());
		assertFalse(driver.CheckCanProcessReceipt(-1));
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL) && driver.PrintRecItem(money("1.00")));
		assertFalse(driver.PrintRecItemPay(9, money("1.00")));
		assertEquals("payType value illegal", driver.getLastError().getMessage());
		assertFalse(driver.PrintLine(3, "x"));
		assertEquals("align value illegal", driver.getLastError().getMessage());
		assertThrows(IllegalArgumentException.class, () -> driver.getDayTotalsCounter(19));
	}

	@Test
	void reportsNumberTheDayAndReadTheFiscalMemory() throws Exception
	{
		start();
		fiscalize();
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL, "65.00"));
		assertTrue(driver.PrintXReport());
		assertTrue(printed().contains("X-ОТЧЕТ №1\n"));
		assertTrue(driver.PrintZReport());
		assertTrue(printed().contains("Z-ОТЧЕТ №1\n"));
		assertEquals(2, driver.getZReportNum());
		// The X report leaves the day alone; the Z report closes the day and moves the Z number
		// from 1 to 2.
		assertFalse(driver.getDayOpened());

		long now = driver.GetDateTime();
		// One minute either side of the register's time catches the Z report just made; the report
		// by number 1 to 1 must list the same Z and its 65.00 sale.
		assertTrue(driver.FiscalReportByDate(true, now - 60000, now + 60000));
		String byDate = printed();
		assertTrue(driver.FiscalReportByNum(true, 1, 1));
		String byNumber = printed();
		String z1 = "Z №1  ";
		String sold = "ПРОДАЖА                            65.00\n";
		assertTrue(byDate.contains("ОТЧЕТ ФП ПО ДАТАМ") && byDate.contains(z1) && byDate.contains(sold), byDate);
		assertTrue(byNumber.contains("ОТЧЕТ ФП ПО НОМЕРАМ") && byNumber.contains(z1) && byNumber.contains(sold), byNumber);
	}

	@Test
	void aReportIsDatedByTheRegistersClock() throws Exception
	{
		start();
		fiscalize();
		// Rounds the register time down to a whole minute and adds three days, 4320 minutes; for
		// example, 90 500 ms becomes (1 + 4320) × 60 000 = 259 260 000 ms, so the formatted date
		// matches exactly.
		long later = (driver.GetDateTime() / 60000 + 3 * 24 * 60) * 60000;
		assertTrue(driver.SetDateTime(later));
		assertTrue(driver.FiscalReportByNum(true, 1, 1));
		// The report is dated by the time set on the register, not the host's clock.
		assertTrue(printed().contains(FiscalFormat.formatDate(new Date(later))));
	}

	@Test
	void totalsCountTheDayAndTheGrossByPayment() throws Exception
	{
		start();
		fiscalize();
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL) && driver.PrintRecItem(money("30.00")) && driver.PrintRecItem(money("20.00")));
		assertTrue(driver.PrintRecTotal() && driver.PrintRecItemPay(FiscalCoreDriver.PAY_TYPE_CARD, money("50.00")) && driver.CloseDoc());
		// A single card payment of 50.00 covers both items.
		assertEquals(0, money("50.00").compareTo(driver.getDocTotalsCounter(FiscalCoreDriver.COUNTER_CARD)));
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL_REFUND, "10.00"));

		assertTrue(driver.getDayOpened());
		assertTrue(Math.abs(driver.getDayOpenDate() - driver.GetDateTime()) < 60000);
		assertEquals(0, money("50.00").compareTo(driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_SELL)));
		assertEquals(1, driver.getDayTotalsIntCounter(FiscalCoreDriver.COUNTER_SELL));
		assertEquals(0, money("50.00").compareTo(driver.getDayTotalsPaymentCounter(FiscalCoreDriver.COUNTER_CARD)));
		assertEquals(0, money("50.00").compareTo(driver.getDayTotalsPaymentCounter(FiscalCoreDriver.COUNTER_SELL, FiscalCoreDriver.COUNTER_CARD)));
		assertEquals(0, money("10.00").compareTo(driver.getDayTotalsPaymentCounter(FiscalCoreDriver.COUNTER_SELL_REFUND, FiscalCoreDriver.COUNTER_CASH)));
		// The day is counted per type and payment: the card sale is under SELL and CARD, the cash
		// refund under SELL_REFUND and CASH, so SELL and CASH stays zero.
		assertEquals(0, driver.getDayTotalsPaymentCounter(FiscalCoreDriver.COUNTER_SELL, FiscalCoreDriver.COUNTER_CASH).signum());

		assertTrue(driver.PrintZReport());
		// After the Z report the day sell total and the day card payments read zero, while the
		// gross counters keep the 50.00 sale and the one refund.
		assertEquals(0, driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_SELL).signum() + driver.getDayTotalsPaymentCounter(FiscalCoreDriver.COUNTER_CARD).signum());
		assertEquals(0, money("50.00").compareTo(driver.getGrossTotalsCounter(FiscalCoreDriver.COUNTER_SELL)));
		assertEquals(1, driver.getGrossTotalsIntCounter(FiscalCoreDriver.COUNTER_SELL_REFUND));
		assertEquals(0, money("50.00").compareTo(driver.getGrossTotalsPaymentCounter(FiscalCoreDriver.COUNTER_CARD)));
	}

	@Test
	void settingsShapeTheReceipt() throws Exception
	{
		start();
		fiscalize();
		driver.setHeaderLines(new String[] {"SHOP"});
		driver.setTrailerLines(new String[] {"THANK YOU"});
		driver.setUser(3);
		driver.setDepartment(2);
		driver.setItemContext("УСЛУГА");
		List<TaxationInfo> taxes = Arrays.asList(new TaxationInfo(TaxType.VAT, money("18")));
		driver.setIemTaxes(taxes);
		assertArrayEquals(new String[] {"SHOP"}, driver.getHeaderLines());
		assertArrayEquals(new String[] {"THANK YOU"}, driver.getTrailerLines());
		assertEquals(3, driver.getUser());
		assertEquals(2, driver.getDepartment());
		assertEquals("УСЛУГА", driver.getItemContext());
		assertEquals(taxes, driver.getItemTaxes());
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL, "11.80"));
		String text = printed();
		assertTrue(text.startsWith("SHOP\n"), text);
		// The item context stands in the item line in place of other text, printed against the
		// 11.80 amount.
		assertTrue(text.contains("УСЛУГА                             11.80\n"), text);
		assertTrue(text.contains("THANK YOU\n"), text);

		driver.setCheckTotal(true);
		assertTrue(driver.getCheckTotal());
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL) && driver.PrintRecItem(money("5.00")));
		assertTrue(driver.PrintRecTotal(money("6.00")));
		// With setCheckTotal on, a 6.00 total against a 5.00 item is accepted at PrintRecTotal,
		// but the payment is then refused.
		assertFalse(driver.PrintRecItemPay(FiscalCoreDriver.PAY_TYPE_CASH, money("6.00")));
	}

	@Test
	void theClockIsSetAndADocumentBeforeTheLastIsRefused() throws Exception
	{
		start();
		fiscalize();
		long now = driver.GetDateTime();
		long tomorrow = now + 24L * 3600 * 1000;
		assertTrue(driver.SetDateTime(tomorrow));
		assertTrue(Math.abs(driver.GetDateTime() - tomorrow) < 60000);
		// The Z report made with the clock a day ahead records that later date; turning the clock
		// back then makes OpenDoc fail with a JournalException.
		assertTrue(driver.PrintZReport());
		assertTrue(driver.SetDateTime(now));
		assertFalse(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL));
		assertInstanceOf(JournalException.class, driver.getLastError());
	}

	@Test
	void printerStatusCopyAndService() throws Exception
	{
		// Adding Status pe to the text printer makes it report paper empty.
		start("Model=\"TEXT\"", "Model=\"TEXT\" Status=\"pe\"");
		fiscalize();
		assertThrows(PrinterStatusException.class, () -> driver.CheckPrinterStatus());
		// CheckPrinterStatus already throws, but the cached flag stays false until
		// UpdatePrinterStatus refreshes it.
		assertFalse(driver.getPrinterStatusPaperEmpty());
		assertTrue(driver.UpdatePrinterStatus());
		assertTrue(driver.getPrinterStatusPaperEmpty());
		assertFalse(driver.getPrinterStatusCoverOpen() || driver.getPrinterStatusOffLine() || driver.getPrinterStatusPaperNearEnd());

		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL, "3.00"));
		printed();
		assertTrue(driver.PrintRecCopy());
		String copy = printed();
		assertTrue(copy.contains("КОПИЯ ДОКУМЕНТА"));
		assertTrue(driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_UNFISCAL));
		// Reset succeeds while a non-fiscal document is still open.
		assertTrue(driver.Reset());
		assertTrue(driver.Test());
		assertTrue(driver.PrinterSelfTest());
	}

	@Test
	void theDrawerOpensWithThePrintersPulse() throws Exception
	{
		start("Model=\"TEXT\"", "Model=\"ESCPOS\"");
		// The file length before the call marks where the drawer command begins, so exactly the
		// five bytes after it are compared.
		int before = (int)new File(dir, "printer.txt").length();
		assertTrue(driver.DrawerOpen());
		byte[] all = Files.readAllBytes(new File(dir, "printer.txt").toPath());
		assertArrayEquals(new byte[] {27, 'p', 1, 50, 50}, Arrays.copyOfRange(all, before, all.length));
	}

	@Test
	void eklzActivatesReportsAndCloses() throws Exception
	{
		start();
		fiscalize();
		assertTrue(driver.EKLZActivate());
		assertTrue(printed().contains("АКТИВИЗАЦИЯ ЭКЛЗ"));
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL, "12.00"));
		assertTrue(driver.PrintZReport());
		printed();
		long now = driver.GetDateTime();
		assertTrue(driver.EKLZActivateReport());
		assertTrue(printed().contains("ОТЧЕТ ЭКЛЗ\nR1 Front-TK\nЭКЛЗ 0000000001\n"));
		// the test EKLZ archives activations only, so these reports have a caption and no lines
		assertTrue(driver.EKLZByDateReport(true, now - 60000, now + 60000));
		assertTrue(driver.EKLZByNumReport(false, 1, 1));
		assertTrue(driver.EKLZDocByKPKReport(1));
		assertTrue(driver.EKLZJournalByNum(1));
		assertTrue(driver.EKLZTotalsByNum(1));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of captions: one per report.
		assertEquals(5, printed().split("ОТЧЕТ ЭКЛЗ", -1).length - 1);
		assertTrue(driver.EKLZClose());
		assertTrue(printed().contains("АРХИВ ЭКЛЗ ЗАКРЫТ"));
		assertTrue(driver.EKLZDebugInitialize());
		assertFalse(driver.SelfTest());
		// After the debug initialization the EKLZ is no longer activated, so SelfTest fails and
		// prints that state.
		assertTrue(printed().contains("ЭКЛЗ НЕ АКТИВИРОВАНА!"));
	}

	@Test
	void theFiscalMemoryIsReadMeasuredAndErased() throws Exception
	{
		start("RJFDE", "RJFD");
		fiscalize();
		int length = driver.getFiscalMemoryDataLength();
		assertTrue(length > 0);
		byte[] data = new byte[length];
		assertTrue(driver.FiscalMemoryRead(data, 0));
		// The bytes read from offset 0 must equal the first length bytes of fm.bin in the
		// temporary directory.
		assertArrayEquals(Arrays.copyOf(Files.readAllBytes(new File(dir, "fm.bin").toPath()), length), data);
		// This run uses the RJFD journal, and there the EKLZ activation report is refused.
		assertFalse(driver.EKLZActivateReport());
		assertTrue(driver.FiscalMemoryErase("erase"));
		assertEquals(0, driver.getFiscalMemoryDataLength());
		// Once erased, the memory has no data and SelfTest fails as on a fresh start.
		assertFalse(driver.SelfTest());
	}

	@ParameterizedTest
	@ValueSource(strings = {"RJFD", "RJFDE", "RJVPM", "UNFISCAL"})
	void theSameSaleWorksOnEachJournal(String type) throws Exception
	{
		// For the RJFDE case the replacement leaves the config unchanged.
		start("RJFDE", type);
		assertTrue(driver.FiscalMemoryFormat("00012345"));
		// The UNFISCAL journal sells without a tax officer login or registration.
		if (!type.equals("UNFISCAL"))
		{
			assertTrue(driver.TaxOfficerLogin(""));
			assertTrue(driver.Register("7700000000", "0000123456", "1234"));
		}
		printed();
		assertTrue(sale(FiscalCoreDriver.DOC_TYPE_SELL, "9.99"));
		// The total line is the same 40 columns wide on every journal, with 9.99 right-aligned.
		assertTrue(printed().contains("ИТОГ                                9.99\n"));
		assertEquals(0, money("9.99").compareTo(driver.getDayTotalsCounter(FiscalCoreDriver.COUNTER_SELL)));
	}
}
