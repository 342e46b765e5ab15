/*
 * Drives the receipt journal end to end through JournalRig, each test in its own JUnit temporary
 * directory: a sale with every kind of line, cancels, paid-in and paid-out, non-fiscal text, X and
 * Z reports, fiscal-memory reports, fiscalization passwords, date rules, the unfiscal and RJVPM
 * journal types and a fixed printer status. Printed output is read through JournalRig.printed,
 * which returns only the text written since its last call, so tests call it once to drop earlier
 * documents before checking the next. A second rig on the same directory reads the stored state
 * back as after a restart.
 */
package com.zenvilin.fiscalcore.journal;

import static com.zenvilin.fiscalcore.journal.JournalRig.pair;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.JournalException.JournalErrorCode;
import com.zenvilin.fiscalcore.journal.receipt.PayType;
import com.zenvilin.fiscalcore.journal.receipt.RecState;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.DayTotals;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.tax.TaxType;
import com.zenvilin.fiscalcore.tax.TaxationInfo;
import com.zenvilin.printer.PrinterStatusException;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RecJournalTest
{
	/**
	 * One hour in milliseconds (3,600,000), used to date receipts before the last document or well
	 * past the open day.
	 */
	private static final long HOUR = 3600000;

	@TempDir
	File dir;

	private static BigDecimal d(String value)
	{
		return new BigDecimal(value);
	}

	/**
	 * Compares sums at two decimal places, so 131 matches 131.00; setScale(2) without a rounding
	 * mode throws ArithmeticException if the actual value needs rounding.
	 */
	static void money(String expected, BigDecimal actual)
	{
		assertEquals(d(expected).setScale(2), actual.setScale(2));
	}

	@Test
	public void aSaleIsPrintedCountedAndKeptAcrossARestart() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFD", "");
		// A fresh RJFD journal with no registration starts blocked, unlike the unfiscal journal
		// below.
		assertTrue(r.blocked);
		r.fiscalize("secret");
		r.printed();
		RecJournal j = r.journal;
		// VAT 18% is set only for the first item, so the tax line later reads 18.00 on 118.00 (118
		// × 18 / 118); clearing the list leaves the other items untaxed.
		j.setTaxes(List.of(new TaxationInfo(TaxType.VAT, d("18"))));
		assertTrue(j.openReceipt(RecType.Sell, r.now()));
		assertTrue(j.addCommodity(d("118")));
		j.setTaxes(List.of());
		assertTrue(j.addNamedCommodity(d("10"), "Молоко"));
		// Items by count print as count × price: 3 × 2.50 = 7.50 and 2 × 1.25 = 2.50.
		assertTrue(j.addCommodityByCount(d("3"), d("2.50")));
		assertTrue(j.addCommodityByCountWithText(d("2"), d("1.25"), "Хлеб"));
		// true gives a discount (СКИДКА 8.00) and false a surcharge (НАДБАВКА 1.00), so the total
		// is 118 + 10 + 7.50 + 2.50 − 8 + 1 = 131.
		assertTrue(j.addAdjustmentWithText(true, d("8"), "По карте"));
		assertTrue(j.addAdjustment(false, d("1")));
		// payments and taxes wait for the total
		assertFalse(j.addPayment(PayType.Cash, d("1")));
		assertTrue(j.addSubtotal());
		assertTrue(j.addTotal());
		assertEquals(RecState.Total, j.getState());
		// In the Total state no more items are accepted.
		assertFalse(j.addCommodity(d("1")));
		assertTrue(j.addAllTaxes());
		// Cash 100 plus card 31 equals the 131 total.
		assertTrue(j.addPayment(PayType.Cash, d("100")));
		assertTrue(j.addPaymentWithText(PayType.Card, d("31"), "VISA"));
		assertTrue(j.closeReceipt(r.now()));

		String text = r.printed();
		for (String line : new String[] { "ДОК. №0001\n", "ПРОДАЖА\n", pair("ТОВАР", "118.00"), "Молоко\n" + pair("ТОВАР", "10.00"),
				pair("ТОВАР", "7.50"), "Хлеб\n2 X 1.25\n" + pair("ТОВАР", "2.50"), "По карте\n" + pair("СКИДКА", "8.00"),
				pair("НАДБАВКА", "1.00"), pair("ПОДИТОГ", "131.00"), pair("ИТОГ", "131.00"), pair("НДС 18%", "18.00"),
				pair("НАЛИЧНЫМИ", "100.00"), "VISA\n" + pair("КАРТОЙ", "31.00"), "***Фискальный документ***\n" })
			assertTrue(text.contains(line), line);

		// The same checks run on the live rig and on a new rig over the same files, so day totals,
		// grand totals and counts must survive a restart.
		for (JournalRig rig : new JournalRig[] { r, new JournalRig(dir, "RJFD", "") })
		{
			DayTotals day = rig.journal.getDayTotals();
			assertEquals(RecState.Closed, rig.journal.getState());
			assertTrue(day.getDayOpened());
			money("131", day.getSum(Counter.SELL));
			assertEquals(1, day.getCounter(Counter.SELL).Get());
			money("8", day.getSum(Counter.ADJ_DSC));
			money("18.00", day.getSum(Counter.TAX));
			money("31", day.getPayment(Counter.SELL, Counter.CARD));
			money("131", rig.journal.getGrandTotals().getSalesGross().Get());
			// The test expects two after one registration and one sale.
			assertEquals(2, rig.journal.getReceiptCount());
		}
	}

	@Test
	public void receiptRulesCancelPaidInOutAndANonFiscalDocument() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFD", "");
		r.fiscalize("");
		RecJournal j = r.journal;
		assertTrue(j.openReceipt(RecType.Sell, r.now()));
		// A second open while a receipt is open is refused.
		assertFalse(j.openReceipt(RecType.Sell, r.now()));
		assertTrue(j.addCommodity(d("50")));
		// An adjustment may not exceed the receipt sum: 50.01 on a 50.00 item fails, exactly 50
		// brings it to zero, and the next item makes the sum 20.
		assertFalse(j.addAdjustment(true, d("50.01")));
		assertTrue(j.addAdjustment(true, d("50")));
		assertTrue(j.addCommodity(d("20")));
		// a wrong expected total blocks the payment and the close
		j.setCheckTotal(true);
		// With total checking on, the expected 25 does not match the actual 20, so payment and
		// close are expected to fail.
		assertTrue(j.addTotal(d("25")));
		assertFalse(j.addPayment(PayType.Cash, d("20")));
		assertFalse(j.closeReceipt(r.now()));
		r.printed();
		// Cancelling prints the cancel notice, adds the receipt's 20 to the CANCEL counter and
		// returns the journal to Closed.
		assertTrue(j.cancelReceipt());
		assertTrue(r.printed().contains("ЧЕК АННУЛИРОВАН"));
		money("20", j.getDayTotals().getSum(Counter.CANCEL));
		assertEquals(RecState.Closed, j.getState());

		// The expected 20.00 matches 20 despite the different scale, so this receipt pays and
		// closes.
		assertTrue(j.openReceipt(RecType.Sell, r.now()) && j.addCommodity(d("20")) && j.addTotal(d("20.00")));
		assertTrue(j.addPayment(PayType.Cash, d("20")) && j.closeReceipt(r.now()));
		j.setCheckTotal(false);
		assertTrue(r.receipt(RecType.PaidIn, "500"));
		assertTrue(r.receipt(RecType.PaidOut, "200"));
		money("500", j.getDayTotals().getSum(Counter.PAID_IN));
		money("200", j.getDayTotals().getSum(Counter.PAID_OUT));
		// SELL holds only the 20 of the second receipt; the cancelled one is not counted.
		money("20", j.getDayTotals().getSum(Counter.SELL));

		r.printed();
		assertTrue(j.openReceipt(RecType.Unfiscal, r.now()));
		j.printText("Hello");
		j.printLine(DocPrinter.Alignment.Right, "R");
		assertTrue(j.closeReceipt(r.now()));
		String text = r.printed();
		// A right-aligned line is padded on the left to 40 columns: 39 spaces before the single
		// character.
		assertTrue(text.contains("НЕФИСКАЛЬНЫЙ ДОКУМЕНТ\nHello\n" + " ".repeat(39) + "R\n"));
		assertFalse(text.contains("Фискальный документ"));
	}

	@Test
	public void xAndZReportsCloseTheDayIntoTheFiscalMemory() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFD", "");
		RecJournal2 j = (RecJournal2)r.journal;
		r.fiscalize("");
		assertTrue(r.receipt(RecType.Sell, "100"));
		// The X number is the one the next X report carries: 1 before the report, 2 after.
		assertEquals(1, j.getXNumber());
		r.printed();
		assertTrue(r.report(RecType.XReport));
		assertTrue(r.printed().contains("X-ОТЧЕТ №1\n" + pair("СМЕНА ОТКРЫТА", FiscalFormat.formatDate(j.getCurrentDate()))));
		assertEquals(2, j.getXNumber());

		assertEquals(1, j.getZNumber());
		// The Z report prints the day's sale count and sum (1 and 100.00), stores them in fiscal
		// memory, raises the Z number to 2, restarts X numbering at 1 and clears the day totals.
		assertTrue(r.report(RecType.ZReport));
		assertTrue(r.printed().contains(pair("ПРОДАЖА", "1 100.00")));
		// The fiscal data record at index 2 holds the Z report's sales.
		money("100", j.getFiscalData().getRecords().get(2).getSales().Get(Counter.SELL));
		assertEquals(2, j.getZNumber());
		assertEquals(1, j.getXNumber());
		assertFalse(j.getDayTotals().getDayOpened());
		money("0", j.getDayTotals().getSum(Counter.SELL));
		// the same day goes on after the Z report
		assertTrue(r.receipt(RecType.Sell, "5"));

		// A full report (true) from the epoch to an hour ahead covers the one Z report; the later
		// sale of 5 is not in fiscal memory, so sales read 100.00.
		assertTrue(j.reportByDate(true, new Date(0), new Date(r.now().getTime() + HOUR)));
		String text = r.printed();
		assertTrue(text.contains("ФИСКАЛЬНЫЙ ОТЧЕТ\n"));
		assertTrue(text.contains(pair("Z-ОТЧЕТОВ", "1") + pair("ПРОДАЖА", "100.00")));
		// Z numbers 2 to 5 have no records, so the short report counts none.
		assertTrue(j.reportByNumber(false, 2, 5));
		assertTrue(r.printed().contains(pair("Z-ОТЧЕТОВ", "0")));
	}

	@Test
	public void fiscalizationNeedsThePasswordAndDatesFollowTheRecords() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFD", "");
		RecJournal2 j = (RecJournal2)r.journal;
		r.fiscalize("secret");
		assertTrue(r.printed().contains("Фискализация выполнена"));
		assertEquals("0000123456", j.getFiscalId());
		assertFalse(j.checkPassword("wrong"));
		// After a wrong password a new registration throws AccessFault; the right password lifts
		// it.
		JournalException denied = assertThrows(JournalException.class, () -> j.openReceipt(RecType.Register, r.now()));
		assertEquals(JournalErrorCode.AccessFault, denied.getErrorCode());
		assertTrue(j.checkPassword("secret"));
		assertEquals(2, j.getRegisterNumber());

		Date before = new Date(r.now().getTime() - HOUR);
		// A receipt dated before the last document throws LastDocOlder.
		assertEquals(JournalErrorCode.LastDocOlder, assertThrows(JournalException.class, () -> j.openReceipt(RecType.Sell, before)).getErrorCode());
		assertTrue(r.receipt(RecType.Sell, "1"));
		Date late = new Date(r.now().getTime() + 25 * HOUR);
		// A receipt 25 hours after the day's sale throws DayOpenOF.
		assertEquals(JournalErrorCode.DayOpenOF, assertThrows(JournalException.class, () -> j.openReceipt(RecType.Sell, late)).getErrorCode());
	}

	@Test
	public void theUnfiscalJournalIsNeverBlockedAndRjvpmKeepsItsOwnMemory() throws Exception
	{
		// The unfiscal rig gets its own subdirectory so its files stay apart from the RJVPM rig
		// built in dir.
		File unfiscal = new File(dir, "u");
		assertTrue(unfiscal.mkdir());
		JournalRig u = new JournalRig(unfiscal, "OTHER", "");
		assertFalse(u.blocked);
		assertTrue(u.receipt(RecType.Sell, "3"));
		assertTrue(new File(unfiscal, "UNFISCAL.state").exists());

		JournalRig v = new JournalRig(dir, "RJVPM", "");
		v.fiscalize("");
		assertTrue(v.receipt(RecType.Sell, "7"));
		assertTrue(v.report(RecType.ZReport));
		assertEquals(1, ((RecJournal2)v.journal).getFiscalData().getZReportCount());
		// RJVPM keeps its records in its own RJVPM.fm file while the board's fiscal data stays
		// uninitialized.
		assertTrue(new File(dir, "RJVPM.fm").exists());
		assertFalse(v.board.getFiscalData().isInitialized());
	}

	@Test
	public void aPrinterErrorStatusThrows() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFD", "Status=\"pe\"");
		PrinterStatusException e = assertThrows(PrinterStatusException.class, r.journal::checkPrinterStatus);
		// The Status attribute fixes the paper-empty flag, which checkPrinterStatus reports with
		// this message.
		assertEquals("ОШИБКА ПРИНТЕРА: НЕТ БУМАГИ", e.getMessage());
		assertFalse(r.journal.isOutOfPaper());
		// isOutOfPaper stays false until refreshStatus pulls the fixed status in.
		assertTrue(r.journal.refreshStatus());
		assertTrue(r.journal.isOutOfPaper());
	}
}
