/*
 * Drives the serial command classes against DeviceLine. FiscalModule over UartCommand parses a
 * version reply, SpiFlash over SpiCommand programs and reads the FlashChip model, and I2cCommand
 * writes and then reads. The tests check the exact request text and the parsing of replies. They
 * also check the single resend after a garbled echo, how each line fault maps to SerialError or a
 * command-specific exception, and that every command configures and disconnects its line exactly
 * once, even on failure.
 */
package com.zenvilin.device.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.device.fiscal.module.FiscalModule;
import com.zenvilin.device.serial.SerialCommand.SerialError;
import com.zenvilin.device.serial.SerialCommand.SerialException;
import com.zenvilin.spiflash.SpiFlash;
import com.zenvilin.spiflash.SpiFlashException;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

public class SerialCommandTest
{
	private static final HexFormat HEX = HexFormat.of();

	/**
	 * A 2 MiB flash chip (JEDEC id 20 80 15) behind the SPI line protocol. After a program or
	 * erase it reads busy for two status polls and ignores writes meanwhile.
	 */
	public static class FlashChip implements Function<String, String[]>
	{
		final byte[] memory = new byte[2 << 20];
		final byte[] id = {0x20, (byte)0x80, 0x15};
		boolean latch;
		int busyPolls;

		public FlashChip()
		{
			Arrays.fill(memory, (byte)0xFF);
		}

		@Override
		public String[] apply(String request)
		{
			String[] part = request.split(" ");
			byte[] out = HEX.parseHex(part[1]);
			int op = out[0] & 0xFF;
			// The address is the three bytes after the opcode, most significant first; for example
			// 03 00 01 F0 gives 0x0001F0. Requests shorter than four bytes use address 0.
			int addr = out.length < 4 ? 0 : (out[1] & 0xFF) << 16 | (out[2] & 0xFF) << 8 | out[3] & 0xFF;
			// Four fields mean a transfer that clocks bytes back: part[2] is the total transfer
			// length and part[3] the index from which bytes are returned, so the reply holds
			// in[part[3]] up to the end.
			if(part.length == 4)
			{
				byte[] in = new byte[Integer.parseInt(part[2])];
				// Status bit 0 is busy while polls remain and bit 1 is the write-enable latch;
				// each status read uses up one busy poll, so after a program the third read shows
				// ready.
				if(op == 0x05)
					Arrays.fill(in, (byte)((busyPolls-- > 0 ? 1 : 0) | (latch ? 2 : 0)));
				else if(op == 0x9f)
					System.arraycopy(id, 0, in, 1, 3);
				else if(op == 0x03)
					System.arraycopy(memory, addr, in, 4, in.length - 4);
				// Read data is placed after the opcode and three address bytes, at index 4, which
				// is why in.length - 4 bytes are copied from addr.
				return new String[] {"S 0x0 " + HEX.formatHex(in, Integer.parseInt(part[3]), in.length)};
			}
			// While busy, every command that returns nothing is acknowledged but ignored,
			// including the latch commands.
			if(busyPolls > 0)
				return new String[] {"S 0x0"};
			// 0x06 sets the latch and 0x04 clears it, without starting a busy period.
			if(op == 0x04 || op == 0x06)
			{
				latch = op == 0x06;
				return new String[] {"S 0x0"};
			}
			// a page program wraps within its 256-byte page
			for(int i = 4; latch && op == 0x02 && i < out.length; i++)
				memory[(addr & ~0xFF) | ((addr + i - 4) & 0xFF)] &= out[i];
			// The loop above ANDs each data byte in, so programming only clears bits, and it wraps
			// within the page. For example, data byte 16 written from 0x1F0 lands at 0x100, not
			// 0x200, so SpiFlash must split writes at page edges for the test to pass.
			if(latch && op == 0xc7)
				Arrays.fill(memory, (byte)0xFF);
			// Every command that gets this far drops the latch and makes the chip busy for the
			// next two status reads, whether or not it changed memory.
			latch = false;
			busyPolls = 2;
			return new String[] {"S 0x0"};
		}
	}

	private static DeviceLine versionLine()
	{
		// Answers only the request V, with a serial line and a firmware line; any other request
		// gets no reply lines.
		return new DeviceLine(r -> r.equals("V")
				? new String[] {"Serial Number : 0123ABCD 4567EF01 89ABCDEF 01234567 ", "Firmware : 1.2.34"}
				: new String[0]);
	}

	@Test
	public void fiscalModuleReadsSerialAndFirmware()
	{
		DeviceLine line = versionLine();
		FiscalModule module = new FiscalModule(new UartCommand(line, 100));
		assertTrue(module.execute());
		assertEquals(List.of("V"), line.requests);
		// the serial keeps the space after its last block
		assertEquals("0123ABCD 4567EF01 89ABCDEF 01234567 ", module.getSerialNumber());
		assertEquals("1.2.34", module.getFirmwareVersion());
		assertTrue(module.isReady());
		// One configure and one disconnect show the module opens the line for its single exchange
		// and releases it afterwards.
		assertEquals(1, line.configures);
		assertEquals(1, line.disconnects);
	}

	@Test
	public void fiscalModuleResendsOnceAfterABadEcho()
	{
		DeviceLine once = versionLine();
		// Only the first echo is garbled, so one resend succeeds and the line records V twice.
		once.badEchoes = 1;
		FiscalModule module = new FiscalModule(new UartCommand(once, 20));
		assertTrue(module.execute());
		assertEquals(List.of("V", "V"), once.requests);
		assertTrue(module.isReady());

		DeviceLine twice = versionLine();
		// With two garbled echoes the resend fails as well; the module reports not ready, keeps
		// the SerialException as its error and still releases the line.
		twice.badEchoes = 2;
		FiscalModule failing = new FiscalModule(new UartCommand(twice, 20));
		assertFalse(failing.execute());
		assertFalse(failing.isReady());
		assertEquals(SerialError.UNEXPECTED_RESPONSE, ((SerialException)failing.getError()).getError());
		assertEquals(1, twice.disconnects);
	}

	@Test
	public void spiFlashKeepsDataWrittenAcrossPagesUntilErased() throws Exception
	{
		FlashChip chip = new FlashChip();
		// The 100 passed here and the 50 used in the failure tests bound how long a command waits
		// for a reply.
		SpiFlash flash = new SpiFlash(new SpiCommand(new DeviceLine(chip), 100));
		flash.verifyDevice();
		// 600 bytes from 0x1F0 span four pages; reads past 127 bytes broke a byte loop counter
		byte[] data = new byte[600];
		for(int i = 0; i < data.length; i++)
			data[i] = (byte)(i * 7 + 1);
		flash.writeBytes(data, 0x1F0);
		byte[] back = new byte[602];
		// Starting one byte early and reading two spare bytes checks that the neighbours on both
		// sides of the written range are still erased.
		flash.readBytes(back, 0x1EF);
		assertEquals((byte)0xFF, back[0]);
		assertArrayEquals(data, Arrays.copyOfRange(back, 1, 601));
		assertEquals((byte)0xFF, back[601]);

		assertTrue(flash.erase());
		flash.readBytes(back, 0x1EF);
		byte[] blank = new byte[602];
		Arrays.fill(blank, (byte)0xFF);
		assertArrayEquals(blank, back);

		// Changing the last id byte alone makes verifyDevice reject the chip as Unrecognized.
		chip.id[2] = 0x16;
		SpiFlashException e = assertThrows(SpiFlashException.class, flash::verifyDevice);
		assertEquals(SpiFlashException.ErrorCode.Unrecognized, e.getErrorCode());
	}

	@Test
	public void i2cTransferWritesToTheAddressAndFillsTheReadBuffer() throws Exception
	{
		// 200 bytes: past 127, where a byte loop counter failed
		byte[] sent = new byte[200];
		for(int i = 0; i < sent.length; i++)
			sent[i] = (byte)(i * 3);
		String hex = HEX.withUpperCase().formatHex(sent);
		// Writes are answered W 0x101 and reads R 0x101 with the hex data; the nack test below
		// shows 0x102 is taken as a NACK.
		DeviceLine line = new DeviceLine(r -> new String[] {r.startsWith("W") ? "W 0x101" : "R 0x101 " + hex});
		I2cCommand i2c = new I2cCommand(line, 100);
		// 0x52 is 82 in decimal, the form expected in both requests.
		i2c.setAddress(0x52);
		byte[] read = new byte[200];
		// The two written bytes go out as upper-case hex with no separators, then a read of
		// read.length bytes is requested.
		i2c.transfer(new byte[] {0x1A, (byte)0xF0}, read, 0);
		// the address goes out in decimal
		assertEquals(List.of("W 82 1AF0", "R 82 200"), line.requests);
		assertArrayEquals(sent, read);
	}

	@Test
	public void lineFaultsBecomeExceptionsAndReleaseTheLine()
	{
		DeviceLine garbled = new DeviceLine(r -> new String[] {"S 0x0"});
		garbled.badEchoes = 1;
		// A garbled echo is reported as UNEXPECTED_RESPONSE, while an E reply and a line that
		// never answers are both reported as TIMEOUT.
		assertSpiWriteFails(SerialError.UNEXPECTED_RESPONSE, garbled);
		assertSpiWriteFails(SerialError.TIMEOUT, new DeviceLine(r -> new String[] {"E 0x3 busy"}));
		long start = System.currentTimeMillis();
		assertSpiWriteFails(SerialError.TIMEOUT, new DeviceLine(r -> new String[0]));
		// The silent line must hold the write for at least the 50 given to SpiCommand before it
		// fails.
		assertTrue(System.currentTimeMillis() - start >= 50);

		// A nonzero S status is a command failure rather than a line fault, so it throws
		// SpiException, and the line is still released.
		DeviceLine failed = new DeviceLine(r -> new String[] {"S 0x1"});
		assertThrows(SpiCommand.SpiException.class, () -> new SpiCommand(failed, 50).write(new byte[] {6}));
		assertEquals(1, failed.disconnects);

		// The write is acknowledged but the read returns 0x102, which surfaces as I2cException
		// with I2CSTATE_NACK.
		DeviceLine nack = new DeviceLine(r -> new String[] {r.startsWith("W") ? "W 0x101" : "R 0x102 00"});
		I2cCommand.I2cException e = assertThrows(I2cCommand.I2cException.class,
				() -> new I2cCommand(nack, 50).transfer(new byte[1], new byte[1], 0));
		assertEquals(I2cCommand.I2cState.I2CSTATE_NACK, e.getError());
		assertEquals(1, nack.disconnects);
	}

	/**
	 * Uses a new SpiCommand per call, so each line must be configured once and disconnected once
	 * even though the write throws.
	 */
	private static void assertSpiWriteFails(SerialError expected, DeviceLine line)
	{
		SerialException e = assertThrows(SerialException.class, () -> new SpiCommand(line, 50).write(new byte[] {6}));
		assertEquals(expected, e.getError());
		assertEquals(1, line.configures);
		assertEquals(1, line.disconnects);
	}
}
