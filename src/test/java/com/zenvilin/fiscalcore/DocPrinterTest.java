package com.zenvilin.fiscalcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.TestConfig;
import com.zenvilin.printer.AbstractPrinterDevice;
import com.zenvilin.printer.FileConnection;
import com.zenvilin.printer.PrinterApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DocPrinterTest
{
	@TempDir
	File dir;

	private File out;

	/** A DocPrinter on one ESC/POS printer writing to a file. */
	private DocPrinter printer() throws Exception
	{
		out = new File(dir, "p.bin");
		AbstractPrinterDevice p = AbstractPrinterDevice.create("ESCPOS", new FileConnection(out, false), TestConfig.element("<Device/>"));
		assertTrue(p.execute());
		return new DocPrinter(Collections.<PrinterApi>singletonList(p));
	}

	private String printed() throws Exception
	{
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void alignAndPairFillFortyColumnsAndStyleCommandsTakeNone() throws Exception
	{
		DocPrinter dp = new DocPrinter(Collections.<PrinterApi>emptyList());
		assertEquals(" ".repeat(18) + "ABC", dp.align(DocPrinter.Alignment.Center, "ABC"));
		assertEquals(" ".repeat(37) + "ABC", dp.align(DocPrinter.Alignment.Right, "ABC"));
		assertEquals(" ".repeat(38) + "{wh=w}AB{wh}", dp.align(DocPrinter.Alignment.Right, "{wh=w}AB{wh}"));
		assertEquals("ABC", dp.align(DocPrinter.Alignment.Left, "ABC"));
		assertEquals(DocPrinter.Alignment.Right, DocPrinter.Alignment.forValue(2));
		assertEquals(null, DocPrinter.Alignment.forValue(3));

		assertEquals(List.of("KEY" + " ".repeat(34) + "VAL"), dp.formatPair("KEY", "VAL"));
		String key = "K".repeat(30);
		String value = "V".repeat(10);
		assertEquals(List.of(key, " ".repeat(30) + value), dp.formatPair(key, value));
		assertEquals(List.of(key + " " + "V".repeat(9)), dp.formatPair(key, "V".repeat(9)));
	}

	@Test
	public void styleCommandsSwitchDoubleWidthAndHeight() throws Exception
	{
		DocPrinter dp = printer();
		dp.printLine("A{wh=w}B{wh=h}C{wh=wh}D{wh}E");
		dp.printCommand("{wh=h}");
		assertEquals("A\u001d!\u0010B\u001d!\u0001C\u001d!\u0011D\u001d!\u0000E\n\u001d!\u0001", printed());
	}

	@Test
	public void theCopyHasTheBlocksAndNotTheFiscalLines() throws Exception
	{
		DocPrinter dp = printer();
		dp.startDocument();
		dp.printLine("ONE");
		dp.printPair("K", "V");
		dp.printFiscalLine("FISCAL");
		dp.printBlock("COPY");
		dp.printChar('!');
		dp.cutPaper();
		String original = printed();
		assertTrue(original.contains("ONE\n"));
		assertTrue(original.contains("FISCAL\n!"));
		assertFalse(original.contains("COPY"));

		assertTrue(dp.printCopy());
		String copy = printed().substring(original.length());
		assertTrue(copy.contains("ONE\nK" + " ".repeat(38) + "V\nCOPY\n!"));
		assertFalse(copy.contains("FISCAL"));
		assertTrue(copy.endsWith(original.substring(original.length() - 4)));
	}
}
