package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.util.ByteArrays;

import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Класс, реализующий печать на принтерах Datex
 */
public class DatexPrinterDevice extends EscPosPrinter
{

	public static final String MODEL_NAME = "PrinterDeviceDatex";
	/**
	 * Время автоматического отключения принтера
	 */
	private int autoOffTime;
	public DatexPrinterDevice(PrinterLink picl, ConfigContext cc)
	{
		super(picl, cc);
		try
		{
			// -1 means the auto-off command is not sent at all.
			autoOffTime = cc.getInt("AutoOff", -1);
		}
		catch (XmlPullParserException e)
		{
			autoOffTime = -1;
			e.printStackTrace();
		}
	}
	/**
	 * Формирование команды инициализации принтера
	 * @return Команда инициализации
	 */
	@Override
	protected byte[] buildInitCommand()
	{
		byte[] init = super.buildInitCommand();
		// The time is sent as a single byte, so values above 255 wrap; for example, 300 is sent as
		// 44.
		if (autoOffTime != -1)
		{
			// установка времени автоотключения
			return  ByteArrays.concat(init, new byte[]
					{
					ControlCode.ESC.code, 0x78, 
					(byte)autoOffTime
					});
		}
		return super.buildInitCommand();
	}
	/**
	 * Команда сброса принтера
	 */
	@Override
	protected byte[] buildResetCommand()
	{
		// ESC 0x75 followed by the code page index.
		return new byte[]
				{ 
				ControlCode.ESC.code,
				0x75, 
				getCodePageIndex()				
				};
	}
	/**
	 * Маски статуса принтера Datex
	 */
	private final byte paperOutBit = 0x04;
	private final byte coverOpenBit = 0x04;
	private final byte errorBit = 0x08; 

	// Код проверки статуса
	private static final byte[] paperStatusCommand = new byte[]{
			ControlCode.ESC.code,
			0x76, 
	};

	/**
	 * Проверка состояния принтера
	 * @return Статус принтера
	 * @throws TimeoutException Таймаут
	 */
	@Override
	public PrinterStatus queryStatus() throws TimeoutException 
	{
		byte ps;

		byte[] b = new byte[1];
		// The whole status comes back as one reply byte to ESC 0x76.
		sendAndWait(paperStatusCommand,b);
		ps = b[0];

		return  new PrinterStatus(
				(ps & paperOutBit) != 0,
				false,
				(ps & coverOpenBit) != 0,
				false,
				false,
				false,
				(ps & errorBit) != 0,
				false,
				false
				);
	}
}
