/*
 * Drives the EKLZ device wrapper over a file-backed test EKLZ. It covers registration, items,
 * document and day closes, and report reading. The tests check the values the wrapper caches, the
 * counters it reads and the records it hands to a report handler. The handler writes each accepted
 * record as one line and returns false, so every report runs to its end. Each test opens its own
 * state file in the temporary directory, and the wrapper is built with a line width of 40 or 16.
 */
package com.zenvilin.fiscalcore.eklz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.eklz.io.EklzTestDevice;
import com.zenvilin.eklz.response.TextResponse16;
import com.zenvilin.fiscal.requests.EklzNumberRequest;
import com.zenvilin.protocol.ByteSize;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.protocol.ReportAdapter;
import com.zenvilin.protocol.ResponseCode;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EklzDeviceTest
{
	static final Date DATE = new Date(1800000000000L);

	@TempDir
	File dir;

	/** Writes each record it accepts as one line. */
	static class Records extends ReportAdapter
	{
		/**
		 * Lines in the order the report delivered the records.
		 */
		final List<String> lines = new ArrayList<String>();

		@Override
		public boolean acceptKkmType(String kkmType)
		{
			lines.add("type " + kkmType);
			// Returning false lets the report go on to the next record; the other overrides do the
			// same.
			return false;
		}

		@Override
		public boolean acceptSerialInn(String serial, String inn, String eklzNum)
		{
			lines.add("serial " + serial + " inn " + inn + " eklz " + eklzNum);
			return false;
		}

		@Override
		public boolean acceptDateZ(Date date, int zNum, String kkmRegNum)
		{
			lines.add("date " + date.getTime() + " z " + zNum + " reg " + kkmRegNum);
			return false;
		}

		@Override
		public boolean onKpk(String number, int value)
		{
			lines.add("kpk " + value);
			return false;
		}
	}

	private EklzTestDevice open(String file) throws Exception
	{
		// The unit is opened but not activated; registration through the wrapper activates it.
		EklzTestDevice io = new EklzTestDevice("0000000001", new File(dir, file).getPath());
		io.open();
		return io;
	}

	@Test
	public void registrationThenDoWorkCachesTheActivation() throws Exception
	{
		EklzDevice eklz = new EklzDevice(ByteSize._40, open("eklz.state"), 0);
		// execute succeeds even before activation; it only finds the unit inactive.
		assertTrue(eklz.execute());
		assertFalse(eklz.isActive());
		assertNull(eklz.getKkmType());

		// The registration answer is KPK 1 as eight digits followed by the same suffix that later
		// document closes answer.
		assertEquals("00000001 #010101", eklz.sendRegistration(false, DATE, "00012345", "7700000000", "0000123456", 5, "TEST KKM"));
		assertTrue(eklz.isActive());
		// After activation, execute caches the KKM type, serial, INN, registration number, Z
		// number and date read below.
		assertTrue(eklz.execute());
		assertEquals("TEST KKM", eklz.getKkmType());
		assertEquals("00012345", eklz.getKkmSerialValue());
		assertEquals("7700000000", eklz.getInn());
		assertEquals("0000123456", eklz.getKkmRegNum());
		assertEquals(5, eklz.getZNumValue());
		assertEquals(DATE, eklz.getDateTimeValue());
		assertTrue(eklz.close());
	}

	@Test
	public void registrationWith16CharacterLinesAnswersShortTexts() throws Exception
	{
		EklzTestDevice io = open("eklz16.state");
		EklzDevice eklz = new EklzDevice(ByteSize._16, io, 0);
		// Registration through a 16-wide wrapper sets the unit's line width to 16, and the KKM
		// type given is longer than that.
		eklz.sendRegistration(false, DATE, "00012345", "7700000000", "0000123456", 5, "A KKM TYPE LONGER THAN 16");
		// Asked directly, the unit now answers the short 16-character text response.
		assertInstanceOf(TextResponse16.class, io.execute(new EklzNumberRequest(true)));
		Records records = new Records();
		eklz.readTotals(true, records);
		// The type is cut to its first 16 characters.
		assertEquals("type A KKM TYPE LONGE", records.lines.get(0));
	}

	@Test
	public void salesCloseDocumentsAndDaysOnTheCounters() throws Exception
	{
		EklzDevice eklz = new EklzDevice(ByteSize._40, open("eklz.state"), 0);
		eklz.sendRegistration(false, DATE, "00012345", "7700000000", "0000123456", 5, "TEST KKM");
		eklz.sell(1, BigDecimal.ONE, new BigDecimal("100.00"));
		assertTrue(eklz.isDopen());
		assertEquals(new BigDecimal("100.00"), eklz.getTotalSum());
		// the mode cannot change while a document is open
		assertEquals(ResponseCode.WrongState, assertThrows(EklzException.class, () -> eklz.setMode(MessageType.Buy)).getError());
		// KPK 3, because activation took 1 and 2.
		assertEquals("00000003 #010101", eklz.closeDocument(false, DATE, 1));

		// With the document closed, the mode can change again.
		eklz.setMode(MessageType.Buy);
		eklz.sell(1, BigDecimal.ONE, new BigDecimal("30.00"));
		eklz.closeDocument(false, DATE, 1);
		eklz.setMode(MessageType.Sell);
		// A refund in Sell mode switches the mode to SellRefund.
		eklz.refund(1, BigDecimal.ONE, new BigDecimal("5.00"));
		assertEquals(MessageType.SellRefund, eklz.getMode());
		eklz.closeDocument(false, DATE, 1);

		// Counters A to D hold sell, buy, sell refund and buy refund, and E holds the document
		// count. No buy refund was made, so D is zero.
		assertEquals(new BigDecimal("100.00"), eklz.getCounterA());
		assertEquals(new BigDecimal("30.00"), eklz.getCounterB());
		assertEquals(new BigDecimal("5.00"), eklz.getCounterC());
		assertEquals(0, eklz.getCounterD().signum());
		assertEquals(3, eklz.getCounterE());

		// The day close raises the Z number from 5 to 6 and zeroes the counters.
		eklz.closeDay(DATE, 1);
		assertEquals(6, eklz.getZNum());
		assertEquals(0, eklz.getCounterA().signum());
		assertEquals(0, eklz.getCounterE());
	}

	@Test
	public void reportsDeliverTheActivationDocument() throws Exception
	{
		EklzDevice eklz = new EklzDevice(ByteSize._40, open("eklz.state"), 0);
		eklz.sendRegistration(false, DATE, "00012345", "7700000000", "0000123456", 5, "TEST KKM");
		Records totals = new Records();
		eklz.readTotals(false, totals);
		Records document = new Records();
		// activation's archived document closes with KPK 2
		eklz.readKpkReport(false, 2, document);
		// The totals report and the KPK report deliver the same four records.
		List<String> expected = List.of("type TEST KKM", "serial 00012345 inn 7700000000 eklz 0000000001",
				"date " + DATE.getTime() + " z 5 reg 0000123456", "kpk 2");
		assertEquals(expected, totals.lines);
		assertEquals(expected, document.lines);

		Records none = new Records();
		// No document took KPK 3 in this test, so the report delivers nothing and leaves the
		// Report flag clear.
		eklz.readKpkReport(false, 3, none);
		assertEquals(List.of(), none.lines);
		assertFalse(eklz.isReport());
	}
}
