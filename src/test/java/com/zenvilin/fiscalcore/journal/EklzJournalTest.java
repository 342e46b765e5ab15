/*
 * Runs a journal with an EKLZ on a test rig through fiscalization, EKLZ reactivation, receipts, a
 * cancel, a Z report and the EKLZ reports. The tests check the printed text and that the journal's
 * day totals match the EKLZ's. The second test deletes the journal's state file so that the two
 * totals disagree. It then checks that day documents stay blocked until a Z report writes the EKLZ
 * totals to fiscal memory.
 */
package com.zenvilin.fiscalcore.journal;

import static com.zenvilin.fiscalcore.journal.JournalRig.pair;
import static com.zenvilin.fiscalcore.journal.RecJournalTest.money;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.fiscalcore.Eklz;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.JournalException.JournalErrorCode;
import com.zenvilin.fiscalcore.journal.receipt.PayType;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EklzJournalTest
{
	/**
	 * The printed activation block: the EKLZ number line, then the KKM serial and the INN as one
	 * pair.
	 */
	private static final String ACTIVATION = "ЭКЛЗ 0000000001\n" + pair("ЗН ККМ 00012345", "ИНН 7700000000");

	@TempDir
	File dir;

	/**
	 * The last fiscal memory record must be a Z report.
	 */
	private static FiscalMemory.Record lastZ(EklzJournal j)
	{
		List<FiscalMemory.Record> records = j.getFiscalData().getRecords();
		FiscalMemory.Record last = records.get(records.size() - 1);
		assertEquals(FiscalMemory.RecordType.ZReport, last.getType());
		return last;
	}

	@Test
	public void activationSalesAndTheDayCloseStayInStepWithTheEklz() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFDE", "");
		EklzJournal j = (EklzJournal)r.journal;
		Eklz eklz = r.board.getEklz();
		assertFalse(eklz.isAvailable());
		// Fiscalization activates the EKLZ and prints KPK 00000001.
		r.fiscalize("");
		assertTrue(eklz.isAvailable());
		String text = r.printed();
		assertTrue(text.contains("Фискализация выполнена КПК 00000001"));
		assertTrue(text.contains(ACTIVATION));

		// the unit starts again and the activation document activates it anew
		j.resetEklz();
		assertFalse(eklz.isAvailable());
		// An EKLZ activation document reactivates the unit.
		assertTrue(j.openReceipt(RecType.EKLZActivate, r.now()) && j.closeReceipt(r.now()));
		assertTrue(eklz.isAvailable());
		assertTrue(r.printed().contains("АКТИВИЗАЦИЯ ЭКЛЗ\n"));

		assertTrue(j.openReceipt(RecType.Sell, r.now()));
		assertTrue(j.addCommodity(new BigDecimal("100")) && j.addCommodity(new BigDecimal("50")));
		assertTrue(eklz.hasOpenDocument());
		// Two items: 100 + 50 = 150 on the open document.
		money("150", eklz.getOpenDocAmount());
		// The sell counter below ends at 142, so the first adjustment takes 10 off and the second
		// adds 2: 150 - 10 + 2.
		assertTrue(j.addAdjustment(true, new BigDecimal("10")) && j.addAdjustment(false, new BigDecimal("2")));
		assertTrue(j.addTotal() && j.addPayment(PayType.Cash, new BigDecimal("142")) && j.closeReceipt(r.now()));
		assertTrue(r.printed().contains(pair("ЗН ККМ 00012345", "00000003 #010101")));
		assertTrue(r.receipt(RecType.SellRefund, "40"));
		// The cancelled receipt's 7 reaches no counter.
		assertTrue(j.openReceipt(RecType.Sell, r.now()) && j.addCommodity(new BigDecimal("7")) && j.cancelReceipt());
		assertFalse(eklz.hasOpenDocument());
		money("142", eklz.getDayTotals().Get(Counter.SELL));
		money("40", eklz.getDayTotals().Get(Counter.SELL_REFUND));
		// The journal's sales totals and the EKLZ's day totals agree.
		assertEquals(0, j.getDayTotals().getSalesTotals().compareTo(eklz.getDayTotals()));
		assertFalse(j.isBlocked());

		// Noted so the test can check that the Z report raises it by one.
		int z = eklz.getLastZNumber();
		r.printed();
		assertTrue(r.report(RecType.ZReport));
		// Matching totals print no mismatch message.
		assertFalse(r.printed().contains("НЕ СОВПАДАЮТ"));
		assertEquals(z + 1, eklz.getLastZNumber());
		money("0", eklz.getDayTotals().Get(Counter.SELL));
		money("142", lastZ(j).getSales().Get(Counter.SELL));
		// Sales go on after the Z report.
		assertTrue(r.receipt(RecType.Sell, "3"));

		// the archived activation document carries KPK 2; reports by number and date read on to the end
		assertTrue(j.printKpkReport(2));
		assertTrue(r.printed().contains("ОТЧЕТ ЭКЛЗ\nR1 Front-TK\n" + ACTIVATION));
		assertTrue(j.reportAll());
		assertTrue(r.printed().contains(ACTIVATION));
		// Each report by Z number, Z range and date range must succeed.
		assertTrue(j.printZReportByNumber(1) && j.printZNumberReport(1) && j.reportZRange(true, 1, 1)
			&& j.reportDateRange(false, new Date(0), r.now()));
		assertTrue(j.reportByNumber(true, 1, 1));
		// A report by number prints the Z number paired with the last document date in fiscal
		// memory.
		assertTrue(r.printed().contains(pair("Z №1", FiscalFormat.formatDate(j.getFiscalData().getLastDocumentDate()))));
	}

	@Test
	public void aTotalsMismatchBlocksDayDocumentsUntilTheZReportTakesTheEklzTotals() throws Exception
	{
		JournalRig r = new JournalRig(dir, "RJFDE", "");
		r.fiscalize("");
		assertTrue(r.receipt(RecType.Sell, "100"));
		// The board shuts down before the journal's state file is removed.
		r.board.shutdown();
		// the journal loses its state while the EKLZ keeps the day
		assertTrue(new File(dir, "RJFDE.state").delete());

		JournalRig again = new JournalRig(dir, "RJFDE", "");
		// The new rig finds the EKLZ day differing from its own, blocks, and prints the mismatch
		// message.
		assertTrue(again.blocked);
		assertTrue(again.printed().contains("ИТОГИ СМЕНЫ ККМ И ЭКЛЗ НЕ СОВПАДАЮТ"));
		// Opening a sale fails with Blocked.
		JournalException e = assertThrows(JournalException.class, () -> again.journal.openReceipt(RecType.Sell, again.now()));
		assertEquals(JournalErrorCode.Blocked, e.getErrorCode());
		// An X report is still allowed while blocked.
		assertTrue(again.report(RecType.XReport));

		// The Z report takes the EKLZ totals and says so on paper.
		assertTrue(again.report(RecType.ZReport));
		assertTrue(again.printed().contains("В ФП ЗАПИСАНЫ ИТОГИ СМЕНЫ ЭКЛЗ"));
		// The Z record holds the 100 from the EKLZ day, which the journal itself had lost.
		money("100", lastZ((EklzJournal)again.journal).getSales().Get(Counter.SELL));
		// After that Z report the block is lifted.
		assertTrue(again.receipt(RecType.Sell, "1"));
	}
}
