/*
 * Implements a data channel for SPI over the line-based serial protocol. Payloads are sent as
 * lowercase hex in 'S' commands, and replies are decoded from hex back into byte arrays. Each
 * request goes through sendRequest or the same prepare, writeRequest, matchResponse and release
 * sequence. A reply status other than idle (0) raises the unchecked SpiException.
 */
package com.zenvilin.device.serial;

import com.zenvilin.device.spi.DataChannel;
import com.zenvilin.device.transmit.Transmitter;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;

public class SpiCommand extends SerialCommand implements DataChannel
{
	public static final String TAG = "SerialCmdSPI";
	
	//CHANNEL STATE
	public enum SpiState
	{
		STATE_IDLE(0);
		//----------------------------
		
		private int code;
		private static HashMap<Integer, SpiState> codes;
		
		private static synchronized HashMap<Integer, SpiState> getCodes()
		{
			// Created lazily because the constants register from their constructors before any
			// static initializer of the enum runs.
			if(SpiState.codes== null)
			{
				SpiState.codes = new HashMap<Integer, SpiState>();
			}
				
			return SpiState.codes;
		}
		 
		
		SpiState(int code) 
		{
			this.code = code;
			getCodes().put(code, this);
		   
		}
		
		public int getCode()
		{
			return code;
		}
		
		public static SpiState fromCode(int code)
		{
			return getCodes().get(code);
		}
	}
	//---------------------------------------------------------
	
	private static final String programPattern = "P 0x(\\d+) ([A-F0-9a-f]+)"; 
	/**
	 * A transfer reply is 'S 0x' plus a status and then the read bytes as hex; a plain write reply
	 * carries only the status.
	 */
	private static final String transferPattern = "S 0x(\\d+) ([A-F0-9a-f]+)"; 
	private static final String statusPattern = "S 0x(\\d+)";

	public SpiCommand(Transmitter transmitter, int timeout)
	{
		super(transmitter, timeout);
	}

	/**
	 * Runs one configured exchange and returns the matcher of the expected reply. It throws
	 * SpiException when the status code, read as hex, is not 0, and the transmitter is released
	 * even when matching or the status check fails.
	 */
	private Matcher sendRequest(String request, String pattern) throws IOException
	{
		int code;
		Matcher matcher = null;
		
		try
		{
			prepare();
			
			String response = writeRequest(request);
			
			matcher = matchResponse(response, pattern);		
			code = Integer.parseInt(matcher.group(1), 16);
			
			if(code != SpiState.STATE_IDLE.code)
				throw new SpiException(SpiState.fromCode(code), "UNEXPECTED SPI STATE");
		}
		finally
		{
			release();
		}

		return matcher;
	}
	
	private byte[] exchange(byte[] writeBuffer, int length, int startReadOffset) throws IOException
	{
		// Allocates only the bytes past the skipped prefix, so length 6 with startReadOffset 2
		// gives a 4-byte result.
		byte[] result = new byte[length - startReadOffset];
		exchangeInto(writeBuffer, result, startReadOffset);
		
		return result;
	}
	
	private int exchangeInto(byte[] writeBuffer, byte[] readBuffer, int startReadOffset) throws IOException
	{
		String transmitString = "";
		int readCount = 0;
		
		for (byte b : writeBuffer)
			transmitString += String.format("%02x", b);
		
		// The request states the total clocked length and how many leading bytes to skip, so byte
		// 0x9f with a 3-byte buffer and offset 1 gives 'S 9f 4 1'.
		String request = String.format("S %s %s %s\n", transmitString, (readBuffer.length + startReadOffset), startReadOffset);
		
		Matcher matcher = sendRequest(request, transferPattern);
		
		String response = matcher.group(2);
		
		// Exactly readBuffer.length bytes are decoded, so readCount equals that length whenever
		// nothing throws; a reply with fewer hex digits makes substring throw.
		for(int i = 0; i < readBuffer.length; i++)
		{
			String hexByteString = response.substring(i * 2, i * 2 + 2);
			readBuffer[i] = (byte)Integer.parseInt(hexByteString , 16);
			readCount++;
		}
		
		return readCount;
	}
	//---------------------------------------
	
	private void writeBytes(byte[] writeBuffer) throws IOException
	{
		String transmitString = "";
		
		for (byte b : writeBuffer)
			transmitString += String.format("%02x", b);
		
		String request = String.format("S %s\n", transmitString);
		sendRequest(request, statusPattern);
	}
	//---------------------------------------
	
	private int program(byte[] writeBuffer, int startWriteOffset) throws Exception
	{
		int readCount = 0;
		try
		{
			prepare();
			
			String request = String.format("P %s %s\n", (writeBuffer.length + startWriteOffset), startWriteOffset);
			String response = writeRequest(request);
			Matcher matcher = matchResponse(response, programPattern);
			
			response = matcher.group(2);
			
			for(int i = 0; i < writeBuffer.length; i++)
			{
				String hexByteString = response.substring(i * 2, i * 2 + 2);
				writeBuffer[i] = (byte)Integer.parseInt(hexByteString , 16);
				readCount++;
			}
		}
		finally
		{
			release();
		}

		return readCount;
	}

	//---------------------------------------------- SPI exception
	public static class SpiException extends RuntimeException
	{
		private static final long serialVersionUID = -6292994688299105857L;
		
		/**
		 * Starts as STATE_IDLE, but the constructor always replaces it with the given state, which
		 * is null for an unregistered code.
		 */
		private SpiState error = SpiState.fromCode(0);
		
		
		public final SpiState getError()
		{
			return error;
		}
		
		private void setError(SpiState error)
		{
			this.error = error;
		}
		
		public SpiException(SpiState error, String message)
		{
			super(message);
			setError(error);
		}
	}
	
	//-------------------------------------------------
	@Override
	public final void write(byte[]... writeBuffer) throws IOException
	{
		// At least one buffer must be passed; the buffers are joined in order, so {1, 2} and {3}
		// are sent as 'S 010203'.
		byte[] temp = writeBuffer[0];
		
		if(writeBuffer.length > 1)
		{
			for(int i = 1; i < writeBuffer.length; i++)
			{
			byte[] newTemp = new byte[temp.length + writeBuffer[i].length];
			System.arraycopy(temp, 0, newTemp, 0, temp.length);
			System.arraycopy(writeBuffer[i], 0, newTemp, temp.length, writeBuffer[i].length);
			
			temp = newTemp;
			}
		}
		
		writeBytes(temp);
	}

	@Override
	public final byte[] read(byte[] writeBuffer, int length, int startReadOffset) throws IOException
	{
		return exchange(writeBuffer, length, startReadOffset);
	}

	@Override
	public final int exchange(byte[] writeBuffer, byte[] readBuffer, int startReadOffset) throws IOException
	{
		return exchangeInto(writeBuffer, readBuffer, startReadOffset);
	}
}
