/*
 * Drives a line-based text protocol over a Transmitter's streams: a request line is written, the
 * device echoes it back, and the next line is the response. writeRequest does that exchange,
 * readLine assembles lines under a timeout, and matchResponse checks a response against an
 * expected pattern or turns an 'E 0x' error line into a SerialException carrying a SerialError.
 * Subclasses wrap each exchange between prepare, which configures the transmitter, and release,
 * which disconnects it. open and close pass straight to the transmitter.
 */
package com.zenvilin.device.serial;

import com.zenvilin.device.Device;
import com.zenvilin.device.DeviceException;
import com.zenvilin.device.transmit.Transmitter;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//делает открытие порта, и делает запрос на чтение и возвращает ответ
//формат запроса должен совпадать с ответом

public class SerialCommand implements Device
{
	private static final String TAG = "SerialCmd";

	private Transmitter transmitter; 
	/**
	 * Serves both as the deadline for reading one line and as the pause after a mismatched echo.
	 */
	protected int timeoutMs;
	
	//список кодов ошибок
	public enum SerialError
	{
		WRONG_PARAMETR(0x01),		//неправильный парметр
		UNEXPECTED_RESPONSE(0x02),	//данные неудачной передачи
		TIMEOUT(0x03);				//задержка передачи
		
		//---------------------------------------
		//структура для хранения кодов ошибок, ошибки 'хранятся' в enum
		private int code;
		private static HashMap<Integer, SerialError> codes;
		
		private static synchronized HashMap<Integer, SerialError> getCodes()
		{
			// Created lazily because the constants register themselves from their constructors,
			// before any static initializer of the enum would run.
			if(SerialError.codes == null)
			{
				SerialCommand.SerialError.codes = new HashMap<Integer, SerialError>();
			}
				
			return SerialCommand.SerialError.codes;
		}
		
		SerialError(int code) 
		{
			this.code = code;
			getCodes().put(code, this);
		   
		}
		
		public int getCode()
		{
			return code;
		}
		
		public static SerialError fromCode(int code)
		{
			// A code with no constant gives null, so a SerialException built from it has a null
			// error.
			return getCodes().get(code);
		}
	}
	//---------------------------------------------------------------------------
	
	private static final Pattern errorPattern = Pattern.compile("E 0x(\\d+)\\s+(.*)", Pattern.CASE_INSENSITIVE);
	
	protected SerialCommand(Transmitter transmitter, int timeoutMs)
	{
		this.transmitter = transmitter;
		this.timeoutMs = timeoutMs;
	}
	
	protected void prepare() throws SecurityException, IOException
	{
		transmitter.configure();
	}
	
	//завершение передачи
	protected void release()
	{
		if (transmitter!=null)
		{
			transmitter.disconnect();
		}
	}
	
	//класс исключений
	//-------------------------------------------------------------------------
	public static class SerialException extends DeviceException
	{
		private static final long serialVersionUID = 1783211521632514035L;
		
		SerialError error;
		
		public SerialException(SerialError error, String message)
		{
			this(error, message, null);
		}
		
		public SerialException(SerialError error, String message, Throwable innerExceptoin)
		{
			super(message, innerExceptoin);
			this.error = error;
		}
		
		public SerialError getError()
		{
			return error;
		}
	}
	
	//проверка на доступность строки 
	public boolean hasAvailable()
	{
		// An IOException from the stream is logged and reported as no data available.
		try
		{
			if(transmitter.getInputStream().available()  > 0)
				return true;
		}
		catch(IOException e)
		{
			 Log.warning(TAG, e);
			 e.printStackTrace();
		}
		
		return false;
	}
	
	protected String readResponse() throws IOException
	{
		return readLine(transmitter.getInputStream());
	}
	
	//функция чтения строки
	private String readLine(InputStream in) throws IOException
	{
		String result = "";
		int value = 0;
		// The timeout counts from the start of the line, not from the last byte received, so a
		// slow but steady reply still fails after timeoutMs.
		final long cycleTimestamp = System.currentTimeMillis();
		
		do
		{
			if(in.available() > 0)
			{
				value = in.read();
				switch(value)
				{
					case -1:
						break;
					// Carriage returns are dropped but the newline is kept in the result, which
					// lets the echo of a newline-terminated request compare equal to the request.
					case '\r':
						break;
					default:
						result += (char)value;
						break;
				}
			}
			else
			{
				if(System.currentTimeMillis() - cycleTimestamp > timeoutMs)
				{

					throw new SerialException(SerialError.TIMEOUT, String.format("ФИСКАЛЬНЫЙ БЛОК НЕ ОТВЕЧАЕТ!", timeoutMs)); 
				}
			}
		}
		while(value != -1 && value != '\n' );
		
		return result;
	}
	
	//функция записи строки для считывания
	protected String writeRequest(String request) throws IOException
	{
		String result = "";
		
		InputStream transmitterInputStream = transmitter.getInputStream();

		// Bytes left unread from an earlier exchange are discarded first, so the first line read
		// is the echo of this request.
		if(transmitterInputStream.available() > 0)
			transmitterInputStream.skip(transmitterInputStream.available());

		transmitter.getOutputStream().write(request.getBytes());
		
		result = readLine(transmitterInputStream);
		
		//the device echoes the request before the response
		if(request.compareToIgnoreCase(result) != 0)
		{
			try
			{
				// Waiting one timeout before flushing lets the rest of the unexpected reply
				// arrive, so it is discarded instead of being read by the next request.
				Thread.sleep(timeoutMs);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			
			if(transmitterInputStream.available() > 0)
			{
				Log.info(TAG, "Skipping " + transmitterInputStream.available() + " bytes");
				transmitterInputStream.skip(transmitterInputStream.available());
			}

			throw new SerialException(SerialError.UNEXPECTED_RESPONSE, String.format("WriteRequest. expected='%1$s', received='%2$s'", request, result));
		}
		
		// The line after the echo is the device's actual response.
		result = readLine(transmitter.getInputStream());
		
		return result;
	}
	
	protected static Matcher matchResponse(String response, String pattern)
	{
		// The pattern is compiled on each call and is case-insensitive; the method returns only
		// after a successful find, with the matcher positioned on the match.
		Pattern regExp = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher result = regExp.matcher(response);
		
		if(!result.find())
		{
			result = errorPattern.matcher(response);

			if(result.find())
			{
				// The digits after 'E 0x' are read as hex, so 'E 0x02 bad crc' gives
				// UNEXPECTED_RESPONSE, while 'E 0x10 ...' gives 16, which maps to no SerialError.
				int code = Integer.parseInt(result.group(1), 16); 
				String details = result.groupCount() > 1 ? result.group(2) : "";
				throw new SerialException(SerialError.fromCode(code), String.format("Serial cmd error %1$s", details));
			}
			else
				throw new SerialException(SerialError.UNEXPECTED_RESPONSE, String.format("Mailformed response: '%1$s'", response));
		}
			
		return result;
	}
	
	private String name;
	@Override
	public String getName()
	{
		return name;
	}
	@Override
	public void setName(String deviceName)
	{
		name = deviceName;
	}
	@Override
	public void open() throws Exception
	{
		transmitter.open();
	}
	@Override
	public void close()
	{
		transmitter.disconnect();
		
	}
}
