/*
 * Tests a file-backed test EKLZ. Each test opens one on a state file, activates it with an
 * extended activation request and sends it item, document-close, cancel, day-close and clear
 * requests. The tests then check the answers, the status flags and the day counters. One static
 * helper builds an activated unit; the other runs a one-item document and returns the KPK that its
 * close answers. The state lives in a file in the temporary directory, so a second unit opened on
 * the same path sees what the first one wrote.
 */
package com.zenvilin.eklz.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.eklz.StateFlags.Flag;
import com.zenvilin.eklz.request.ActivateRequest;
import com.zenvilin.eklz.request.ItemRequest;
import com.zenvilin.eklz.response.AmountsResponse;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.ErrorResponse;
import com.zenvilin.eklz.response.KpkResponse;
import com.zenvilin.eklz.response.StatusResponse;
import com.zenvilin.fiscal.requests.CancelRequest;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.protocol.ResponseCode;
import com.zenvilin.protocol.request.ActivationExtended;
import com.zenvilin.protocol.request.ClearSums;
import com.zenvilin.protocol.request.DocCloseRequest;
import com.zenvilin.protocol.request.DayCloseRequest;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EklzTestDeviceTest
{
	/**
	 * A fixed timestamp, used as the date of activation, document closes and day closes so that
	 * status dates compare equal.
	 */
	static final Date DATE = new Date(1800000000000L);

	/**
	 * JUnit gives each test a fresh directory, so every test starts without a state file.
	 */
	@TempDir
	File dir;

	/**
	 * An opened test EKLZ number 0000000001, activated for KKM 00012345, INN 7700000000,
	 * registration 0000123456, Z number 5.
	 */
	static EklzTestDevice activated(File dir) throws Exception
	{
		// The number given here is what the status text reports after activation. The file name is
		// the one the reopening test shares.
		EklzTestDevice eklz = new EklzTestDevice("0000000001", new File(dir, "eklz.state").getPath());
		eklz.open();
		// Activation uses KPK numbers 1 and 2, so the first document closed afterwards answers KPK
		// 3.
		eklz.execute(new ActivationExtended(false, DATE, "00012345", "7700000000", "0000123456", 5, "TEST KKM"));
		return eklz;
	}

	/**
	 * Opens a document with one item of quantity one at the given total, then closes it; the mode
	 * decides which day counter the total adds to. If the close answers an error instead of a KPK,
	 * the cast throws and the test fails.
	 */
	private static BigDecimal sale(EklzTestDevice eklz, MessageType mode, String total)
	{
		eklz.execute(new ItemRequest(mode, 1, BigDecimal.ONE, new BigDecimal(total)));
		KpkResponse kpk = (KpkResponse)eklz.execute(new DocCloseRequest(false, DATE, 1));
		return BigDecimal.valueOf(kpk.kpk.getValue());
	}

	@Test
	public void activationAnswersAKpkAndSetsTheStatus() throws Exception
	{
		EklzTestDevice eklz = new EklzTestDevice("0000000001", new File(dir, "eklz.state").getPath());
		eklz.open();
		// Opening alone does not activate: the Active flag is still clear.
		assertFalse(eklz.getStatus().getFlags().contains(Flag.Active));

		BaseResponse r = eklz.execute(new ActivationExtended(false, DATE, "00012345", "7700000000", "0000123456", 5, "TEST KKM"));
		// The activation answer carries KPK 1.
		assertEquals(1, ((KpkResponse)r).kpk.getValue());
		StatusResponse status = eklz.getStatus();
		assertTrue(status.getFlags().contains(Flag.Active));
		assertTrue(status.getFlags().contains(Flag.Aopen));
		assertEquals("0000000001", status.getText());
		assertEquals("00012345", status.getKkmSerial());
		assertEquals(DATE, status.getDateTime());
		assertEquals(5, status.getZNum());
		// The day counters start at zero after activation.
		assertEquals(0, eklz.getCounters().getSellTotal().signum());
		eklz.checkEklzNumber();
		assertTrue(eklz.isConnected());

		// the line length is neither 16 nor 40
		r = eklz.execute(new ActivateRequest(false, 20, DATE, "00012345", "7700000000", "0000123456", 5, "TEST KKM"));
		// The bad width comes back as an ErrorResponse with BadData rather than as an exception.
		assertEquals(ResponseCode.BadData, ((ErrorResponse)r).getResponseCode());
	}

	@Test
	public void documentsAddToTheDayByKindAndTheDayCloseResetsIt() throws Exception
	{
		EklzTestDevice eklz = activated(dir);
		eklz.execute(new ItemRequest(MessageType.Sell, 1, BigDecimal.ONE, new BigDecimal("60.00")));
		// The first item opens the document, and the running total shows 60.00 before any close.
		assertTrue(eklz.getStatus().getFlags().contains(Flag.Dopen));
		assertEquals(new BigDecimal("60.00"), eklz.getStatus().getTotalSum());
		eklz.execute(new ItemRequest(MessageType.Sell, 2, BigDecimal.ONE, new BigDecimal("40.00")));
		// One document holds both items, so its 60.00 + 40.00 adds 100.00 to the sell counter.
		KpkResponse kpk = (KpkResponse)eklz.execute(new DocCloseRequest(false, DATE, 1));
		// activation took KPKs 1 and 2
		assertEquals(3, kpk.kpk.getValue());
		assertFalse(eklz.getStatus().getFlags().contains(Flag.Dopen));
		// Each close takes the next KPK: 3 for the sale above, 4 for this purchase.
		assertEquals(4, sale(eklz, MessageType.Buy, "30.00").intValue());
		sale(eklz, MessageType.SellRefund, "5.00");
		sale(eklz, MessageType.BuyRefund, "2.50");

		AmountsResponse day = eklz.getCounters();
		assertEquals(new BigDecimal("100.00"), day.getSellTotal());
		assertEquals(new BigDecimal("30.00"), day.getBuyTotal());
		assertEquals(new BigDecimal("5.00"), day.getSellReturnTotal());
		assertEquals(new BigDecimal("2.50"), day.getBuyReturnTotal());
		// The count is of documents, not items: four closes, although five items were entered.
		assertEquals(4, day.getCount());

		eklz.execute(new DayCloseRequest(DATE, 1));
		// The day close raises the Z number from 5 to 6 and zeroes the day counters.
		assertEquals(6, eklz.getStatus().getZNum());
		assertEquals(0, eklz.getCounters().getSellTotal().signum());
		assertEquals(0, eklz.getCounters().getCount());
	}

	@Test
	public void cancelClosesTheDocumentWithoutCountingIt() throws Exception
	{
		EklzTestDevice eklz = activated(dir);
		eklz.execute(new ItemRequest(MessageType.Sell, 1, BigDecimal.ONE, BigDecimal.TEN));
		eklz.execute(new CancelRequest());
		assertFalse(eklz.getStatus().getFlags().contains(Flag.Dopen));
		// The cancelled document's 10 is not counted, and the document count stays 0.
		assertEquals(0, eklz.getCounters().getCount());
	}

	@Test
	public void theStateSurvivesReopeningAndDebugInitializeClearsIt() throws Exception
	{
		// The sale leaves 12.34 on the sell counter in the state file, and its close takes KPK 3.
		sale(activated(dir), MessageType.Sell, "12.34");

		// A different EKLZ number on the same state file: open loads the stored state, so the
		// status still reports 0000000001.
		EklzTestDevice eklz = new EklzTestDevice("0000000002", new File(dir, "eklz.state").getPath());
		eklz.open();
		assertTrue(eklz.getStatus().getFlags().contains(Flag.Active));
		assertEquals("0000000001", eklz.getStatus().getText());
		assertEquals(new BigDecimal("12.34"), eklz.getCounters().getSellTotal());
		// The KPK sequence carries on from the stored state: 1 and 2 for activation, 3 for the
		// first sale, 4 here.
		assertEquals(4, sale(eklz, MessageType.Sell, "1.00").intValue());

		eklz.execute(new ClearSums());
		// ClearSums drops the activation, and the status text falls back to the number this unit
		// was constructed with.
		assertFalse(eklz.getStatus().getFlags().contains(Flag.Active));
		assertEquals("0000000002", eklz.getStatus().getText());
		assertEquals(0, eklz.getCounters().getCount());
	}
}
