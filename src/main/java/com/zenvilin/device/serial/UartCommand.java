/*
 * Opens the serial link, sends a 'V' request and keeps the response, plus any further lines
 * already waiting, in a list for later parsing.
 */
package com.zenvilin.device.serial;

import com.zenvilin.device.transmit.Transmitter;
import com.zenvilin.logging.Log;

import java.util.ArrayList;
import java.util.List;

//UART команда
public class UartCommand extends SerialCommand
{
	public static final String TAG = "SerialCmdUART"; 
	
	private List<String> lines = new ArrayList<String>();
	
	public UartCommand(Transmitter transmitter, int timeout)
	{
		super(transmitter, timeout);
		
	}
	
	public void open() throws Exception 
	{
		String response = "";
		
		Log.info(TAG, "Initialize()");

		try
		{
			super.open();
			prepare();
			
			String request = "V\n";
			
			// Any SerialException gets one resend, but only an unexpected echo is logged as a
			// warning; a failure of the resend propagates.
			try
			{
				response = writeRequest(request);
			}
			catch(SerialException exception)
			{
				if(exception.getError() == SerialError.UNEXPECTED_RESPONSE)
				{
					Log.warning(TAG, exception);
				}
				
				Log.info(TAG, "Resend request: " + " " + request);
				response = writeRequest(request);
			}
			
			lines.add(response);
			
			// Lines are read only while bytes are already buffered, so a line that arrives later
			// is not waited for.
			while(hasAvailable())
			{
				String line = readResponse();
				lines.add(line);
			}
		}

		finally
		{
			release();
		}
		
	}

	/**
	 * Returns the same list that every open appends to; it is never cleared.
	 */
	public List<String> getLines()
	{
		return lines;
	}
}
