package com.zenvilin.printer;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvilin.TestConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterModelsTest
{
	@TempDir
	Path dir;

	// "Итог" in CP866 and windows-1251
	static final byte[] CP866 = bytes(0x88, 0xe2, 0xae, 0xa3);
	static final byte[] CP1251 = bytes(0xc8, 0xf2, 0xee, 0xe3);
	// GS ! 0x10: double width
	static final byte[] WIDE = bytes(0x1d, 0x21, 0x10);
	// GS V 1 0: the ESC/POS feed sends the cut, the footer a newline
	static final byte[] CUT = bytes(0x1d, 0x56, 1, 0);
	static final String EAN = "4601234567893";

	static byte[] bytes(Object... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts)
		{
			if (p instanceof Integer)
				out.write((Integer)p);
			else
				out.writeBytes(p instanceof String ? ((String)p).getBytes(StandardCharsets.UTF_8) : (byte[])p);
		}
		return out.toByteArray();
	}

	/** Runs a short job on the model and returns the bytes that reached its link. */
	private byte[] print(String model, String attrs, BarcodeType type) throws Exception
	{
		Path out = dir.resolve(model + ".bin");
		Files.write(out, new byte[0]);
		// DATEXAPI ignores the link and opens BTName, the same file here
		AbstractPrinterDevice p = AbstractPrinterDevice.create(model, new FileConnection(out.toFile(), false),
			TestConfig.element("<Device Model=\"" + model + "\" BTName=\"" + out
				+ "\" UUID=\"00001101-0000-1000-8000-00805f9b34fb\" " + attrs + "/>"));
		assertTrue(p.execute(), model);
		p.printBuffer();
		p.setStyle(true, false);
		p.printText("Итог");
		p.feed();
		p.printFooter();
		if (type != null)
			p.printBarcode(type, type == BarcodeType.QR ? "AB" : EAN);
		p.finish();
		return Files.readAllBytes(out);
	}

	@Test
	void everyModelPrintsItsCommandsOntoTheLink() throws Exception
	{
		Object[][] cases = {
			{"ESCPOS", "PrinterDeviceEscPos", BarcodeType.Ean13,
				bytes(0x1b, 0x40, 0x1b, 0x74, 0x11, WIDE, CP866, CUT, 0x0a, 0x1d, 0x6b, 67, 13, EAN)},
			{"TEXT", "PrinterDeviceTEXT", BarcodeType.Ean13, bytes("Итог\nBar code: " + EAN)},
			{"STAR", "PrinterDeviceSTAR", null,
				bytes(0x1b, 0x40, 0x1b, 0x1d, 0x74, 0x22, 0x1b, 0x69, 0, 1, CP866, 0x1b, 0x64, 1, 0x0a)},
			// reset ends with ESC M 0x30 (standard font); QR is stored then printed
			{"CITAQ", "PrinterDeviceCITAQ", BarcodeType.QR,
				bytes(0x1b, 0x40, 0x1b, 0x74, 0x11, 0x1b, 0x4d, 0x30, WIDE, CP866, CUT, 0x0a,
					0x1d, 0x28, 0x6b, 5, 0, 0x31, 0x50, 0x30, "AB", 0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x51, 0x30)},
			{"DATEX", "PrinterDeviceDatex", null, bytes(0x1b, 0x40, 0x1b, 0x75, 0x11, WIDE, CP866, CUT, 0x0a)},
			{"ACLASS", "PrinterDeviceAClass", null, bytes(0x1b, 0x40, 0x1b, 0x52, 0x11, WIDE, CP866, CUT, 0x0a)},
			// feed only flushes; the footer feeds one line
			{"DATEXAPI", "PrinterDeviceDatexAPI", null, bytes(0x1b, 0x40, 0x1b, 0x74, 0x11, WIDE, CP1251, 0x1b, 0x64, 1)},
		};
		for (Object[] c : cases)
		{
			String model = (String)c[0];
			assertArrayEquals((byte[])c[3], print(model, "", (BarcodeType)c[2]), model);
			assertSame(AbstractPrinterDevice.create(model, null, TestConfig.element("<Device/>")).getClass(),
				AbstractPrinterDevice.create((String)c[1], null, TestConfig.element("<Device/>")).getClass(), model);
		}
		assertNull(AbstractPrinterDevice.create("EPSON", null, TestConfig.element("<Device/>")));
	}

	@Test
	void codePagePageIndexAndBoldChangeTheJob() throws Exception
	{
		// CITAQ knows windows-1251 at index 0x2E; Bold adds ESC G 1 to the job buffer
		assertArrayEquals(bytes(0x1b, 0x40, 0x1b, 0x74, 0x2e, 0x1b, 0x4d, 0x30, 0x1b, 0x47, 1, WIDE, CP1251, CUT, 0x0a),
			print("CITAQ", "CodePage=\"windows-1251\" Bold=\"true\"", null));
		// ESC/POS knows CP866 only, so windows-1251 needs a forced PageIndex
		assertArrayEquals(bytes(0x1b, 0x40, 0x1b, 0x74, 5, WIDE, CP1251, CUT, 0x0a),
			print("ESCPOS", "CodePage=\"cp1251\" PageIndex=\"5\"", null));
		AbstractPrinterDevice noIndex = AbstractPrinterDevice.create("ESCPOS",
			new FileConnection(dir.resolve("x.bin").toFile(), false), TestConfig.element("<Device CodePage=\"windows-1251\"/>"));
		assertFalse(noIndex.execute());
		noIndex.finish();
	}

	@Test
	void statusSettingsOverrideAndMaskTheQueriedStatus() throws Exception
	{
		PrinterStatus fixed = AbstractPrinterDevice.create("ESCPOS", new FileConnection(dir.resolve("e.bin").toFile(), false),
			TestConfig.element("<Device Status=\"pe\"/>")).getStatus();
		assertTrue(fixed.isPaperEmpty());
		assertFalse(fixed.isOffLine());

		// DATEX reply 0x04 reads as paper out and cover open
		Path reply = dir.resolve("datex.bin");
		Files.write(reply, new byte[] {0x04});
		AbstractPrinterDevice datex = AbstractPrinterDevice.create("DATEX", new FileConnection(reply.toFile(), true),
			TestConfig.element("<Device StatusOff=\"co\" StatusOn=\"lb\"/>"));
		assertTrue(datex.execute());
		PrinterStatus masked = datex.getStatus();
		datex.finish();
		assertTrue(masked.isPaperEmpty());
		assertFalse(masked.isCoverOpen());
		assertTrue(masked.isLowBattery());

		// no BTName: the Datex API printer cannot connect, reads as offline and Status is skipped
		PrinterStatus offline = AbstractPrinterDevice.create("DATEXAPI", null,
			TestConfig.element("<Device Status=\"pe\"/>")).getStatus();
		assertFalse(offline.isPaperEmpty());
		assertTrue(offline.isOffLine());
	}
}
