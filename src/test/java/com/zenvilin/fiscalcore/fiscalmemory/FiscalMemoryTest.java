/*
 * Checks the fiscal memory log over a storage object. Serial, fiscalization and Z report records
 * are appended, and a second instance on the same backing reads them back and derives its values
 * from them. This is done on a file and on a simulated SPI flash chip. The tests also cover writes
 * grouped by TransactionRecorder, a storage too small for a second record, and a storage that was
 * never executed.
 */
package com.zenvilin.fiscalcore.fiscalmemory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.device.serial.DeviceLine;
import com.zenvilin.device.serial.SerialCommandTest.FlashChip;
import com.zenvilin.device.serial.SpiCommand;
import com.zenvilin.device.storage.FileStorage;
import com.zenvilin.device.storage.Storage;
import com.zenvilin.device.storage.StorageInterface;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;
import com.zenvilin.fiscalcore.transaction.TransactionRecorder;
import com.zenvilin.spiflash.SpiFlash;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FiscalMemoryTest
{
	@TempDir
	File dir;

	private static FiscalMemory open(StorageInterface intf)
	{
		// The storage must execute before FiscalMemory is built on it; the missing-storage case
		// shows that without this the memory is not available.
		Storage storage = new Storage(intf, "FM");
		assertTrue(storage.execute());
		return new FiscalMemory(storage);
	}

	private FiscalMemory file()
	{
		// A 4096-byte file filled with 0xFF, at the same path each time, so a second call reopens
		// what the first wrote.
		return open(new FileStorage(new File(dir, "fm.bin").getPath(), 4096, (byte)0xFF));
	}

	private static SalesCounters sales(String sell, String buy)
	{
		SalesCounters s = new SalesCounters();
		s.Set(Counter.SELL, new BigDecimal(sell));
		s.Set(Counter.BUY, new BigDecimal(buy));
		return s;
	}

	/** Serial, fiscalization and two Z records, a day apart from 1000 seconds. */
	private static void fill(FiscalMemory fm) throws IOException
	{
		// With four records, index 3 is the second Z report.
		fm.recordSerial(new Date(1000000), "00012345");
		fm.writeFiscalization(new Date(2000000), 0, "7700000000", "0000123456", "secret");
		fm.writeZReport(new Date(3000000), sales("100.50", "7"));
		fm.writeZReport(new Date(90000000), sales("20", "0"));
	}

	private static void assertFilled(FiscalMemory fm)
	{
		assertTrue(fm.isInitialized());
		assertTrue(fm.isFiscalized());
		assertEquals("00012345", fm.getSerial());
		assertEquals("7700000000", fm.getTaxpayerNumber());
		assertEquals("0000123456", fm.getFiscalId());
		assertEquals("secret", fm.getPassword());
		assertEquals(new Date(2000000), fm.getFiscalDate());
		assertEquals(2, fm.getZReportCount());
		// Records 0 and 1 are the serial and the fiscalization, so index 3 is the second Z report,
		// numbered 2.
		assertEquals(2, fm.getRecords().get(3).getZNumber());
		assertEquals(1, fm.getRegistrationCount());
		assertEquals(new Date(90000000), fm.getLastDocumentDate());
		// With true, the sell counters of all Z reports are summed: 100.50 + 20 = 120.50. With
		// false, the buy counters are summed: 7 + 0.
		assertEquals(new BigDecimal("120.50"), fm.calculateSalesGross(true));
		assertEquals(new BigDecimal("7"), fm.calculateSalesGross(false));
	}

	@Test
	public void recordsSurviveARestartAndGiveTheRegistersValues() throws Exception
	{
		FiscalMemory fm = file();
		// On an empty log the password reads as an empty string and the last document date as
		// epoch zero.
		assertFalse(fm.isInitialized());
		assertEquals("", fm.getPassword());
		assertEquals(new Date(0), fm.getLastDocumentDate());
		fill(fm);
		long kpk = fm.getKpk();
		int length = fm.getDataLength();

		// A new instance on the same file must rebuild every value from the stored records.
		FiscalMemory again = file();
		assertFilled(again);
		assertEquals(length, again.getDataLength());
		assertEquals(kpk, again.getKpk());
		byte[] head = new byte[1];
		again.read(head, 0);
		assertEquals(1, head[0]);

		// erase empties the log, and the derived values fall back to their empty forms.
		assertTrue(again.erase());
		assertEquals(0, again.getDataLength());
		assertFalse(again.isInitialized());
		assertEquals("", again.getSerial());
	}

	@Test
	public void spiFlashCarriesTheLog() throws Exception
	{
		// The one FlashChip keeps the bytes between the two SpiFlash instances.
		FlashChip chip = new FlashChip();
		fill(open(new SpiFlash(new SpiCommand(new DeviceLine(chip), 100))));
		assertFilled(open(new SpiFlash(new SpiCommand(new DeviceLine(chip), 100))));
	}

	@Test
	public void aGroupIsWrittenAtItsEndAndNotAtAllWhenLeftOpen() throws Exception
	{
		FiscalMemory fm = file();
		TransactionRecorder.begin();
		fm.writeZReport(new Date(1000), sales("1", "0"));
		fm.recordSerial(new Date(1000), "1", 1);
		// Inside the group, the Z report is not yet in the log.
		assertEquals(0, fm.getZReportCount());
		TransactionRecorder.end();
		assertEquals(1, fm.getZReportCount());
		assertEquals("1", fm.getSerial());

		// left open, as by an exception before end(); a plain serial record is still written
		TransactionRecorder.begin();
		fm.writeZReport(new Date(2000), sales("2", "0"));
		fm.recordSerial(new Date(2000), "2");
		// A further begin and end do not write the Z report still pending from the open group.
		TransactionRecorder.begin();
		TransactionRecorder.end();
		// Fresh instances read the file, so they show only what was written.
		assertEquals(1, file().getZReportCount());
		assertEquals("2", file().getSerial());
	}

	@Test
	public void aFullOrMissingStorageRefusesWrites() throws Exception
	{
		// 40 bytes hold one serial record; the second is refused with an IOException.
		FiscalMemory small = open(new FileStorage(new File(dir, "small.bin").getPath(), 40, (byte)0xFF));
		small.recordSerial(new Date(1), "00012345");
		IOException full = assertThrows(IOException.class, () -> small.recordSerial(new Date(2), "00012345"));
		assertEquals("ФП ПЕРЕПОЛНЕНА", full.getMessage());

		// The storage's execute is never called, so the memory is unavailable and every write
		// throws.
		FiscalMemory missing = new FiscalMemory(new Storage(new FileStorage(new File(dir, "x.bin").getPath(), 40, (byte)0xFF), "FM"));
		assertFalse(missing.isAvailable());
		assertFalse(missing.isInitialized());
		assertThrows(IOException.class, () -> missing.recordSerial(new Date(1), "1"));
	}
}
