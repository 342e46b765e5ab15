package com.zenvilin.fiscalcore.journal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.TestConfig;
import com.zenvilin.config.ConfigContext;
import com.zenvilin.fiscalcore.journal.receipt.PayType;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.mainboard.MainBoard;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * A register started from its XML config as the core starts it: the board (file fiscal memory,
 * test EKLZ, calendar clock, TEXT printer on printer.txt), then the journal of the given type on
 * the board's clock, attached to the board's printer, initialised and entered.
 */
public class JournalRig
{
	public final MainBoard board;
	public final RecJournal journal;
	public final boolean blocked;
	private final File out;
	private int read;

	public JournalRig(File dir, String type, String printerAttributes) throws Exception
	{
		out = new File(dir, "printer.txt");
		read = (int)out.length();
		ConfigContext context = TestConfig.element("<FiscalCore><MainBoard>"
			+ "<Interface Name=\"FileStorageInterface\" Path=\"fm.bin\" Length=\"8192\"/>"
			+ "<Interface Name=\"EklzTestIo\" Num=\"0000000001\" Path=\"eklz.state\"/>"
			+ "<Interface Name=\"PrinterFile\" Path=\"printer.txt\"/>"
			+ "<Device Type=\"RTC\" Model=\"CALENDAR\"/>"
			+ "<Device Type=\"Storage\" Name=\"FM\" Interface=\"FileStorageInterface\"/>"
			+ "<Device Type=\"FiscalData\" Storage=\"FM\"/>"
			+ "<Device Type=\"EKLZ\" Interface=\"EklzTestIo\"/>"
			+ "<Device Type=\"Printer\" Model=\"TEXT\" Interface=\"PrinterFile\" " + printerAttributes + "/>"
			+ "</MainBoard><RecJournal Type=\"" + type + "\"><FiscalMemory/></RecJournal></FiscalCore>");
		board = new MainBoard(dir);
		board.parseConfig(context);
		journal = RecJournal.create(type, board, dir);
		journal.setClock(board.getClock());
		journal.attach(board.getDocPrinter(), context);
		blocked = journal.checkBlocked(context);
		journal.onEnter();
	}

	public Date now()
	{
		return board.getDate();
	}

	/**
	 * @return the text printed since the last call
	 */
	public String printed() throws IOException
	{
		byte[] all = Files.readAllBytes(out.toPath());
		String text = new String(all, read, all.length - read, StandardCharsets.UTF_8);
		read = all.length;
		return text;
	}

	/**
	 * @return the 40-column line of a pair that fits on one
	 */
	public static String pair(String key, String value)
	{
		return key + " ".repeat(40 - key.length() - value.length()) + value + "\n";
	}

	/** Serial 00012345, then registration: tax id 7700000000, number 0000123456, password. */
	public void fiscalize(String password)
	{
		assertTrue(journal.recordSerial(now(), "00012345"));
		assertTrue(journal.checkPassword(""));
		assertTrue(journal.openReceipt(RecType.Register, now()));
		assertTrue(journal.closeReceipt(now(), "7700000000", "0000123456", password));
	}

	/** A receipt of one item paid in cash. */
	public boolean receipt(RecType type, String total)
	{
		BigDecimal value = new BigDecimal(total);
		return journal.openReceipt(type, now()) && journal.addCommodity(value) && journal.addTotal()
			&& journal.addPayment(PayType.Cash, value) && journal.closeReceipt(now());
	}

	public boolean report(RecType type)
	{
		return journal.openReceipt(type, now()) && journal.addDayTotals() && journal.closeReceipt(now());
	}
}
