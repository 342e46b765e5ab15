/*
 * Builds a MainBoard from XML configs in a JUnit temporary directory. The first test declares
 * every interface and device kind, with the serial chains on an empty file that never answers, and
 * expects the board to record the two failing devices as SerialException entries in the context's
 * error list instead of throwing, to bring up the rest, and to make fiscal data unavailable after
 * shutdown. The second expects a device on an interface of the wrong kind, or a FiscalData device
 * naming an undeclared storage, to abort the parse with an XmlPullParserException.
 */
package com.zenvilin.fiscalcore.mainboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.TestConfig;
import com.zenvilin.config.ConfigContext;
import com.zenvilin.device.serial.SerialCommand.SerialException;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xmlpull.v1.XmlPullParserException;

public class MainBoardTest
{
	@TempDir
	File dir;

	@Test
	public void buildsEveryKindChecksTheDevicesAndShutsDown() throws Exception
	{
		// a serial line that never answers carries the command interfaces, the flash and the module
		File tty = new File(dir, "tty");
		// The Bluetooth printer link is named after an empty file in the temp directory.
		File bt = new File(dir, "bt");
		assertTrue(tty.createNewFile() && bt.createNewFile());
		ConfigContext context = TestConfig.element("<MainBoard>"
			+ "<Interface Name=\"FileStorageInterface\" Path=\"fm.bin\" Length=\"4096\"/>"
			+ "<Interface Name=\"Serial\" Type=\"Android\" Path=\"" + tty + "\"/>"
			+ "<Interface Name=\"SerialCmdUART\" Interface=\"Serial\" Timeout=\"50\"/>"
			+ "<Interface Name=\"SerialCmdSPI\" Interface=\"Serial\" Timeout=\"50\"/>"
			+ "<Interface Name=\"SerialCmdI2C\" Interface=\"Serial\" Timeout=\"50\"/>"
			+ "<Interface Name=\"SpiFlashInterface\" Interface=\"SerialCmdSPI\"/>"
			+ "<Interface Name=\"EklzIoI2C\" Interface=\"SerialCmdI2C\"/>"
			+ "<Interface Name=\"EklzTestIo\" Num=\"0000000001\" Path=\"eklz.state\"/>"
			+ "<Interface Name=\"PrinterFile\" Path=\"printer.txt\"/>"
			+ "<Interface Name=\"PrinterDebug\"/>"
			+ "<Interface Name=\"PrinterAClass\"/>"
			+ "<Interface Name=\"PrinterTCP\" IP=\"127.0.0.1\" Port=\"9\"/>"
			+ "<Interface Name=\"PrinterUart\" Interface=\"Serial\"/>"
			+ "<Interface Name=\"PrinterBluetooth\" BTName=\"" + bt + "\" UUID=\"00001101-0000-1000-8000-00805f9b34fb\"/>"
			+ "<Device Type=\"RTC\" Model=\"CALENDAR\"/>"
			+ "<Device Type=\"Storage\" Name=\"FM\" Interface=\"FileStorageInterface\"/>"
			+ "<Device Type=\"Storage\" Name=\"FLASH\" Interface=\"SpiFlashInterface\"/>"
			+ "<Device Type=\"FiscalData\" Storage=\"FM\"/>"
			+ "<Device Type=\"EKLZ\" Interface=\"EklzTestIo\"/>"
			+ "<Device Type=\"Printer\" Model=\"TEXT\" Interface=\"PrinterFile\"/>"
			+ "<Device Type=\"Printer\" Model=\"TEXT\" Interface=\"PrinterUart\"/>"
			+ "<Device Type=\"FiscalModuleUART\" Interface=\"SerialCmdUART\"/>"
			+ "<Device Type=\"FiscalModuleDebug\" UUID=\"0123ABCD\" Version=\"1.0.0\"/>"
			+ "</MainBoard>");
		MainBoard board = new MainBoard(dir);
		board.parseConfig(context);

		// the flash storage and the UART module do not answer; every other device passes
		assertEquals(2, context.getErrors().size());
		// Each collected error must come from the never-answering serial chain as a
		// SerialException.
		for (Exception e : context.getErrors())
			assertInstanceOf(SerialException.class, e);
		assertTrue(board.getFiscalData().isAvailable());
		assertTrue(board.getEklz().isResponding());
		// Two Printer devices are declared, so the document printer reports two statuses.
		assertEquals(2, board.getDocPrinter().getStatuses().size());
		// The debug fiscal module reports its configured UUID as its serial number.
		assertEquals("0123ABCD", board.getFiscalModule().getSerialNumber());
		// The calendar clock must read within one minute of system time.
		assertTrue(Math.abs(board.getClock().getDate().getTime() - new Date().getTime()) < 60000);
		// The storage file is created at the configured Length of 4096 bytes.
		assertTrue(new File(dir, "fm.bin").length() == 4096);

		board.shutdown();
		assertFalse(board.getFiscalData().isAvailable());
	}

	@Test
	public void aDeviceOnAnInterfaceOfTheWrongKindOrAMissingStorageStopsTheParse() throws Exception
	{
		// A Storage device on the PrinterFile interface fails with a message naming that
		// interface.
		XmlPullParserException wrong = assertThrows(XmlPullParserException.class, () -> new MainBoard(dir).parseConfig(TestConfig.element("<MainBoard>"
			+ "<Interface Name=\"PrinterFile\" Path=\"p.txt\"/>"
			+ "<Device Type=\"Storage\" Name=\"FM\" Interface=\"PrinterFile\"/></MainBoard>")));
		assertTrue(wrong.getMessage().startsWith("Invalid PrinterFile config"));
		// FiscalData names storage FM, which this config never declares.
		XmlPullParserException missing = assertThrows(XmlPullParserException.class, () -> new MainBoard(dir).parseConfig(TestConfig.element(
			"<MainBoard><Device Type=\"FiscalData\" Storage=\"FM\"/></MainBoard>")));
		assertTrue(missing.getMessage().startsWith("Invalid FiscalData config"));
	}
}
