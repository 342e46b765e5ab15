/*
 * Carries I2C transfers over the line-based serial protocol. Each transfer sends a hex-encoded
 * write command to the current address, then a read command, and decodes the hex bytes of the
 * reply into the caller's buffer. I2cState maps the numeric state in a read reply to a named
 * state, and any state other than ACK is raised as I2cException. The transmitter is configured
 * before each transfer and disconnected after it.
 */
package com.zenvilin.device.serial;

import com.zenvilin.device.DeviceException;
import com.zenvilin.device.i2c.SerialChannel;
import com.zenvilin.device.transmit.Transmitter;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;

public class I2cCommand extends SerialCommand implements SerialChannel
{
	public static final String TAG = "SerialCmdI2C";  
	
	private static final String writePattern = "W 0x(\\d+)"; 
	/**
	 * A read reply is 'R 0x' plus a state code, then the read bytes as hex; the write reply only
	 * has to match 'W 0x' plus a code.
	 */
	private static final String readPattern = "R 0x(\\d+) ([A-F0-9a-f]+)";
	
	//I2C STATES CODES
	public enum I2cState
	{		
		I2CSTATE_IDLE(0x0000),
		I2CSTATE_PENDING(0x0001), //I2C operation ongoing
		I2CSTATE_ACK(0x0101),
		I2CSTATE_NACK(0x0102),
		I2CSTATE_SLA_NACK(0x0103), //I2C Slave Address transmit nack
		I2CSTATE_ARB_LOSS(0x0104); //I2C Arbitration
		
		
		//---------------------------------------
		//структура для хранения кодов ошибок, ошибки 'хранятся' в enum
		private int code;
		private static HashMap<Integer, I2cState> codes;
		
		private static synchronized HashMap<Integer, I2cState> getCodes()
		{
			// The map is created lazily because each constant registers itself from its
			// constructor, and those constructors run before any static field initializer of the
			// enum; an initializer here would replace the already filled map.
			if(I2cState.codes == null)
			{
				I2cState.codes= new HashMap<Integer, I2cState>();
			}
				
			return I2cState.codes;
		}
		 
		
		I2cState(int code) 
		{
			this.code = code;
			getCodes().put(code, this);
		   
		}
		
		public int getCode()
		{
			return code;
		}
		
		/**
		 * Returns null for a code that no constant registered.
		 */
		public static I2cCommand.I2cState fromCode(int code)
		{
			return getCodes().get(code);
		}
	}
	//----------------------------------------------------------------------
	
	private int address;

	public I2cCommand(Transmitter transmitter, int timeout)
	{
		super(transmitter, timeout);	
	}
	
	@Override
	public final void transfer(byte[] writeBuffer, byte[] readBuffer, int timeout) throws IOException
	{
		String response = "";

		try
		{
			prepare();
			
			String request = "";
			for(byte b : writeBuffer)
				request += String.format("%02X", b);
			
			// The address is written in decimal while the payload is uppercase hex, so address 80
			// with bytes {0x01, 0xA0} gives 'W 80 01A0'.
			request = String.format("W %1$s %2$s\n", address, request);
			response = writeRequest(request);
			
			//throws when the write response does not match
			matchResponse(response, writePattern);
			
			request = String.format("R %1$s %2$s\n", address, readBuffer.length);
			response = writeRequest(request);
		}

		finally
		{
			// The transmitter is disconnected before the read reply is decoded, so the ACK check
			// and parsing run with the link already released.
			release();
		}

		//expected I2C ACK code
		Matcher matcher = matchResponse(response, readPattern);
		// The code digits are read as hex, so 'R 0x0101 A5FF' gives 257, which equals
		// I2CSTATE_ACK, and fills the buffer with 0xA5, 0xFF.
		int code = Integer.parseInt(matcher.group(1), 16);
		
		if(code == I2cState.I2CSTATE_ACK.getCode())
		{
		
			response = matcher.group(2);
			for(int i = 0; i < readBuffer.length; i++)
			{
				// The reply must carry two hex digits per requested byte; a shorter one makes
				// substring throw.
				String hexByteString = response.substring(i * 2, i * 2 + 2);
				readBuffer[i] = (byte)Integer.parseInt(hexByteString , 16);
			}
		}//end if
		else
			throw new I2cException(I2cState.fromCode(code), String.format("UNEXPECTED I2C STATE: %s",I2cState.fromCode(code)));	
	}
	
	//-------------------------------- I2cException
	public static class I2cException extends DeviceException
	{
		private static final long serialVersionUID = -1377764241961144228L;
		
		private I2cState error;
		
		public final I2cState getError()
		{
			return error;
		}
		
		public I2cException(I2cState error, String message)
		{
			this(error, message, null);
		}
		
		public I2cException(I2cState error, String message, Throwable innerException)
		{
			super(message);
			this.error = error;
		}
		
		
	}
	//------------------------------------------------
	@Override
	public int getAddress(){
		// Returns the address that transfer sends with each request.
		return address;
	}

	@Override
	public void setAddress(int addr) {
		address = addr;
	}
}
