/*
 * Checks the I2C transport to the EKLZ against a simulated fiscal block. A DeviceLine hands each
 * text request to fiscalBlock. On a write, fiscalBlock keeps the frame bytes; on a read, it has
 * the test unit execute the request that the kept frame decodes to, then returns the answer frame
 * as hex. A frame has a lead byte, a length byte, a command byte, data and a final XOR byte. The
 * garble field spoils the next answer to test checksum and length errors, and two other lines
 * answer reads with states 0x102 and 0x105.
 */
package com.zenvilin.fiscalcore.eklz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.device.serial.DeviceLine;
import com.zenvilin.device.serial.I2cCommand;
import com.zenvilin.eklz.io.EklzTestDevice;
import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.GetStateRequest;
import com.zenvilin.eklz.request.ItemRequest;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.fiscal.requests.CancelRequest;
import com.zenvilin.fiscal.requests.EklzNumberRequest;
import com.zenvilin.fiscal.requests.FirstPageRequest;
import com.zenvilin.marshal.Marshaller;
import com.zenvilin.protocol.ByteSize;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.protocol.ResponseCode;
import com.zenvilin.protocol.request.ActivationExtended;
import com.zenvilin.protocol.request.ReadTotals;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fiscal block's end of the I2C line: it unmarshals each written frame, has a test EKLZ
 * answer it, and gives the answer's frame to the read that follows.
 */
public class EklzI2cIoTest
{
	@TempDir
	File dir;

	/**
	 * Activated before each test; its answers are what crosses the line.
	 */
	private EklzTestDevice unit;
	/**
	 * Kept so the test can compare it with the date that the wrapper reads back through the line.
	 */
	private final Date activated = new Date();
	/**
	 * The last frame written; the read that follows answers it.
	 */
	private byte[] written;
	/** Changes the next answer frame: 1 garbles its XOR byte, 2 claims a byte less. */
	private int garble;

	/**
	 * The unit is activated directly, not through the line, so every test starts with an active
	 * unit.
	 */
	@BeforeEach
	public void activate() throws Exception
	{
		unit = new EklzTestDevice("0000000001", new File(dir, "eklz.state").getPath());
		unit.open();
		unit.execute(new ActivationExtended(false, activated, "00012345", "7700000000", "0000123456", 5, "TEST KKM"));
	}

	/**
	 * XOR of bytes 1 to length-2, which skips the lead byte and the checksum byte. For 02 01 13 12
	 * that is 01 ^ 13 = 12, the last byte.
	 */
	private static int xor(byte[] frame, int length)
	{
		int crc = 0;
		for (int i = 1; i < length - 1; i++)
			crc ^= frame[i];
		return crc & 0xFF;
	}

	private Request unmarshal(byte[] frame)
	{
		// The written frame must end with its own XOR.
		assertEquals(frame[frame.length - 1] & 0xFF, xor(frame, frame.length));
		// The command byte sits at index 2 and counts from 1, so 0x13 picks the nineteenth
		// constant.
		switch (Command.values()[frame[2] - 1])
		{
			case GetEklzNum:
				return new EklzNumberRequest(false);
			case GetState:
				// The byte after the command picks the state type.
				return new GetStateRequest(GetStateRequest.StateType.values()[frame[3]]);
			// GetData decodes to a first-page request, and ActivateStatus to a totals report
			// request.
			case GetData:
				return new FirstPageRequest();
			case ActivateStatus:
				return new ReadTotals(false);
			case Cancel:
				return new CancelRequest();
			default:
				throw new AssertionError("command " + frame[2]);
		}
	}

	private String[] fiscalBlock(String line)
	{
		// Requests look like "W 2 02011312" or "R 2 24": the third part is the frame in hex for a
		// write and the byte count for a read.
		String[] parts = line.split(" ");
		if (parts[0].equals("W"))
		{
			written = new byte[parts[2].length() / 2];
			for (int i = 0; i < written.length; i++)
				written[i] = (byte)Integer.parseInt(parts[2].substring(2 * i, 2 * i + 2), 16);
			// Writes are answered with the same state as the successful reads.
			return new String[] {"W 0x101"};
		}
		byte[] answer = Marshaller.toBytes(unit.execute(unmarshal(written)));
		// The marshalled answer gets its checksum here, so a correct frame is the default.
		answer[answer.length - 1] = (byte)xor(answer, answer.length);
		if (garble == 1)
			answer[answer.length - 1]++;
		if (garble == 2)
			answer[answer[1]-- + 1] = (byte)xor(answer, answer[1] + 3);
		// Only one answer is spoiled.
		garble = 0;
		StringBuilder hex = new StringBuilder("R 0x101 ");
		for (int i = 0; i < Integer.parseInt(parts[2]); i++)
			hex.append(String.format("%02X", i < answer.length ? answer[i] : 0));
		return new String[] {hex.toString()};
	}

	@Test
	public void theEklzNumberAndStatusCrossTheI2cLine()
	{
		DeviceLine line = new DeviceLine(this::fiscalBlock);
		EklzDevice eklz = new EklzDevice(ByteSize._40, new EklzI2cIo(new I2cCommand(line, 100)), 0);
		// close runs the EKLZ number request first, then caches the activation values checked
		// below.
		assertTrue(eklz.close());
		// lead 02, length 01, GetEklzNum 13, XOR 12; the answer is 24 bytes
		assertEquals("W 2 02011312", line.requests.get(0));
		assertEquals("R 2 24", line.requests.get(1));
		assertTrue(eklz.isActive());
		assertEquals("00012345", eklz.getKkmSerial());
		assertEquals(5, eklz.getZNum());
	}

	@Test
	public void theActivationReportCrossesAsRecords() throws Exception
	{
		EklzDevice eklz = new EklzDevice(ByteSize._40, new EklzI2cIo(new I2cCommand(new DeviceLine(this::fiscalBlock), 100)), 0);
		// doWork reads the activation values across the line.
		eklz.doWork();
		assertEquals(activated, eklz.getDateTimeValue());
		assertEquals(5, eklz.getZNumValue());
		assertEquals("00012345", eklz.getKkmSerialValue());
	}

	@Test
	public void aCancelEndsTheOpenDocument()
	{
		EklzDevice eklz = new EklzDevice(ByteSize._40, new EklzI2cIo(new I2cCommand(new DeviceLine(this::fiscalBlock), 100)), 0);
		// The document is opened on the unit directly, and the wrapper learns of it only through
		// the line.
		unit.execute(new ItemRequest(MessageType.Sell, 1, BigDecimal.ONE, BigDecimal.TEN));
		assertTrue(eklz.isDopen());
		eklz.cancelOperation();
		assertFalse(eklz.isDopen());
	}

	@Test
	public void aRefusalCrossesAsAnErrorResponse()
	{
		EklzI2cIo io = new EklzI2cIo(new I2cCommand(new DeviceLine(this::fiscalBlock), 100));
		// With no report running, the first page answers NoData as an error response rather than
		// an exception.
		BaseResponse r = io.execute(new FirstPageRequest());
		assertEquals(ResponseCode.NoData, r.getResponseCode());
	}

	@Test
	public void aBadChecksumOrLengthIsRefused()
	{
		EklzDevice eklz = new EklzDevice(ByteSize._40, new EklzI2cIo(new I2cCommand(new DeviceLine(this::fiscalBlock), 100)), 0);
		garble = 1;
		// A bad XOR gives ErrorEklzCrc.
		EklzException e = assertThrows(EklzException.class, eklz::close);
		assertEquals(EklzException.ErrorCode.ErrorEklzCrc, e.getErrorCode());
		garble = 2;
		// A short length byte gives ErrorEklzWrongAscLength.
		e = assertThrows(EklzException.class, eklz::close);
		assertEquals(EklzException.ErrorCode.ErrorEklzWrongAscLength, e.getErrorCode());
	}

	@Test
	public void aNackMeansTheUnitDoesNotAnswer()
	{
		DeviceLine line = new DeviceLine(r -> new String[] {r.startsWith("W") ? "W 0x101" : "R 0x102 00"});
		EklzDevice eklz = new EklzDevice(ByteSize._40, new EklzI2cIo(new I2cCommand(line, 100)), 0);
		// With reads answered 0x102, close returns false instead of throwing, and the unit counts
		// as not connected.
		assertFalse(eklz.close());
		assertFalse(eklz.isConnected());
		// an I2C state not in the list
		DeviceLine odd = new DeviceLine(r -> new String[] {r.startsWith("W") ? "W 0x101" : "R 0x105 00"});
		// State 0x105 makes the I2C command throw.
		assertThrows(I2cCommand.I2cException.class, new EklzDevice(ByteSize._40, new EklzI2cIo(new I2cCommand(odd, 100)), 0)::close);
	}
}
