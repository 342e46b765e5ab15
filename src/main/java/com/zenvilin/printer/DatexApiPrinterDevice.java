/*
 * Drives a Bluetooth printer through the imported com.datecs printer API rather than through raw
 * command bytes. connect closes any previous session, opens Bluetooth by the configured name and
 * UUID, and calls initPrinter. initPrinter wraps the streams in a ProtocolAdapter and builds the
 * Printer on protocol channel 1 or on the raw streams. Every printing method returns early while
 * printer is null. Every IOException goes through handleError, which disconnects, so a later
 * isOffline call, reached through the base getStatus, reconnects. Status is assembled from flags
 * that listener callbacks update, not from a query. connect, disconnect and both close helpers
 * synchronize on the instance, but the printing methods do not.
 */
package com.zenvilin.printer;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.zenvilin.config.ConfigContext;
import com.zenvilin.printer.command.TextSize;
import com.zenvilin.drivers.bluetooth.BluetoothDriver;
import com.zenvilin.encoding.CommandSet;
import com.zenvilin.encoding.CommandSets;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParserException;

public class DatexApiPrinterDevice extends AbstractPrinterDevice 
{
	private static final String TAG = "PrinterDeviceDatexAPI";
	public static final String MODEL_NAME = "PrinterDeviceDatexAPI";
	private ProtocolAdapter protocolAdapter;
	private ProtocolAdapter.Channel channel;
	private Printer printer;
	private String bluetoothName;
	private UUID uuid;
	/**
	 * These flags are written only by the protocol-mode listener callbacks and read by
	 * queryStatus. They stay false until an event arrives, and they are never updated when
	 * protocol mode is off.
	 */
	private boolean paperOut = false;
	private boolean overheated = false;
	private boolean lowBattery = false;

	private BluetoothDriver bluetooth;

	public DatexApiPrinterDevice(ConfigContext cc)
	{
		// The base constructor sets codePage, which defaults to primary through defaultEncoding.
		// Only primary gets an index below, so a CodePage setting naming another set needs
		// PageIndex as well, or getCodePageIndex unboxes null.
		super(cc);
		try
		{
			// This is null when BTName is absent, and it is passed to the Bluetooth driver as it
			// stands.
			bluetoothName = cc.getString("BTName");
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			Log.warning(TAG, e);
		}
		try
		{
			// A malformed string makes UUID.fromString throw IllegalArgumentException, which is
			// logged, and uuid stays null.
			String s = cc.getString("UUID");
			if (s != null)
				uuid = UUID.fromString(s);
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
			Log.warning(TAG, ex);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			Log.warning(TAG, e);
		}
		// The driver is only created here. Connecting waits for doWork or for isOffline to call
		// connect.
		bluetooth = new BluetoothDriver();
		clearCodePageIndexes();
		setCodePageIndex(CommandSets.primary(), (byte)0x11);    	
	}
	/**
	 * Инициализация потока команд, в зависимости от предписанного
	 * протокольного режима печати
	 * @param in Входящий поток
	 * @param out Выходящий поток
	 * @throws IOException Ошибка ввода-вывода
	 */
	protected void initPrinter(InputStream in, OutputStream out) throws IOException
	{
		Log.info(TAG, "Initialize printer...");
		// A fresh adapter is created on every connection. The previous one was already closed by
		// the disconnect at the start of connect.
		protocolAdapter = new ProtocolAdapter(in, out);

		// Проверка режима протокола
		if (protocolAdapter.isProtocolEnabled()) 
		{
			Log.info(TAG, "Protocol mode is enabled");
			// Получение интерфейса принтера
			protocolAdapter.setPrinterListener(new ProtocolAdapter.PrinterListener()
			{                                   
				@Override
				public void onThermalHeadStateChanged(boolean overheated)
				{
					DatexApiPrinterDevice.this.overheated = overheated;
					if (overheated)
					{
						Log.info(TAG, "Thermal head is overheated");
					}
					else
					{
						Log.info(TAG, "Thermal head is normal");
					}

				}

				@Override
				public void onPaperStateChanged(boolean paperOut)
				{
					if (paperOut)
					{
						Log.info(TAG, "Event: Paper out");
						DatexApiPrinterDevice.this.paperOut = true;                            
					}
					else
					{
						Log.info(TAG, "Event: Paper in");
						DatexApiPrinterDevice.this.paperOut = false; 
					}
				}

				@Override
				public void onBatteryStateChanged(boolean lowBattery)
				{
					DatexApiPrinterDevice.this.lowBattery = lowBattery;
					if (lowBattery)
					{
						Log.info(TAG, "Low battery");
					}
					else
					{
						Log.info(TAG, "Normal battery");
					}
				}
			});

			// Получение канала печати
			channel = protocolAdapter.getChannel(1);
			// In protocol mode printing goes through the channel's streams, so the adapter can
			// deliver state events alongside the print data.
			printer = new Printer(channel.getInputStream(), channel.getOutputStream());
		} 
		else 
		{
			Log.info(TAG, "Protocol mode is disabled");
			// Открыть поток печати напрямую
			printer = new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream());
		}
		// The disconnect callback does nothing, so a lost link shows up only as an IOException on
		// the next printer call.
		printer.setConnectionListener(new Printer.ConnectionListener()
		{                                   
			@Override
			public void onDisconnect()
			{
			}
		});
	}
	/**
	 * Закрытие Bluetooth
	 */
	private synchronized void closeBluetooth() 
	{
		// A close failure is printed but not rethrown, so disconnect still finishes and logs.
		try 
		{
			bluetooth.Close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Завершение сессии печати и управления принтером (закрытие потоков)
	 */
	private synchronized void closeStreams() 
	{
		if (printer != null) 
		{
			printer.close();
			// Clearing the field turns every printing method into a no-op and lets isOffline
			// trigger a reconnect. protocolAdapter keeps its reference until initPrinter replaces
			// it.
			printer = null;
		}
		if (protocolAdapter != null)
		{
			protocolAdapter.close();
		}
	}

	/**
	 * Закрытие соединения
	 */
	private synchronized void disconnect()
	{
		// Streams are closed before the Bluetooth link they sit on.
		closeStreams();
		closeBluetooth();
		Log.info(TAG, "closeConnection");
	}
	/**
	 * Функция-заглушка 
	 */
	@Override
	public void printBarcode(BarcodeType bcType, String bcData)
	{
		// не поддерживается
	}
	/**
	 * Функция-заглушка 
	 */
	@Override
	public void setParam(ParamType pt, int value)
	{
		// не поддерживается
	}

	/**
	 * Форматирование последней строки
	 */
	@Override
	public void feed()
	{
		if (printer == null)
		{
			return;
		}
		try
		{
			printer.flush();
		}
		catch (IOException e)
		{
			this.handleError(e);
		}
	}

	/**
	 * Печать заголовка
	 */
	@Override
	public void printHeader()
	{
		// пустой заголовок
	}
	/**
	 * Печать примечания
	 */
	@Override
	public void printFooter()
	{
		if (printer == null)
		{
			return;
		}
		try
		{
			// The footer only feeds paper with argument 1, and its bytes are sent at the next
			// flush.
			printer.feedPaper(1);
		}
		catch (IOException e)
		{
			this.handleError(e);
		}
	}
	/**
	 * Печать строки
	 * @param text Текст
	 */
	@Override
	public void printText(String text)
	{
		if (printer == null)
			return;
		try
		{
			// The text is encoded with the configured codePage and written as raw bytes, without
			// any line handling.
			printer.write(codePage.encode(text));
		}
		catch (IOException e)
		{
			this.handleError(e);
		}
	}
	/**
	 * Сброс буфера
	 */
	@Override
	public void printBuffer()
	{
		if (printer == null)
		{
			return;
		}
		try
		{
			// The code table is selected again after reset so that the following text uses the
			// index from getCodePageIndex, which can be forced by PageIndex.
			printer.reset();
			printer.selectCodetable(getCodePageIndex());
			printer.flush();
		}
		catch (IOException e)
		{
			this.handleError(e);
		}
	}
	/**
	 * Сброс параметров принтера до исходного
	 */
	@Override
	public void printDefault()
	{
		if (printer == null) {
			return;
		}
		try 
		{
			printer.reset();
			printer.flush();
		} 
		catch (IOException e) 
		{
			this.handleError(e);
		}
	}
	/**
	 * Печать статуса принтера
	 */
	@Override
	public void printStatus()
	{
		if (printer == null) 
		{
			return;
		}
		try 
		{
			// The printer's built-in self test stands in for a status printout here.
			printer.printSelfTest();
			printer.flush();
		} 
		catch (IOException e) 
		{
			this.handleError(e);
		}
	}
	/**
	 * Установка стиля текста
	 * @param width Флаг, печатать ли строку расширенной
	 * @param height Флаг, печатать ли строку увеличенной
	 */
	@Override
	public void setStyle(boolean width, boolean height)
	{
		if (printer == null) 
		{
			return;
		}
		try 
		{
			// TextSize.charSize produces the raw size bytes, which are written like text data.
			printer.write(TextSize.charSize(width, height));
		} 
		catch (IOException e) 
		{
			this.handleError(e);
		}
	}


	@Override
	public void onPrepare()
	{
		if (printer == null)
		{
			return;
		}
		try
		{
			printer.flush();
		}
		catch (IOException e)
		{
			handleError(e);
		}
	}
	@Override
	public PrinterStatus queryStatus() throws TimeoutException
	{
		// Built purely from the cached flags, so no I/O happens and no timeout arises. For
		// example, after onPaperStateChanged(true) the first argument is true.
		PrinterStatus ps = new PrinterStatus(
				paperOut,
				false,
				false,
				false,
				false,
				false,
				overheated,
				lowBattery,
				false);
		Log.info(TAG, String.format("status:%s", ps.toString()));
		return ps;
	}
	@Override
	protected boolean isOffline()
	{
		// A status request through the base getStatus can start a Bluetooth connection attempt
		// here. The method reports offline only when that attempt leaves printer null.
		if (printer == null)
		{
			connect();
		}
		if (printer == null)
			return true;
		return false;
	}
	@Override
	public void reset()
	{
		if (printer == null)
		{
			return;
		}
		try
		{
			printer.flush();
		}
		catch (IOException e)
		{
			handleError(e);
		}
	}
	/**
	 * Процедура подключения источника печати
	 */
	private synchronized void connect() 
	{
		Log.info(TAG, String.format("Connecting %s...", bluetoothName));
		disconnect();
		try 
		{
			// Подключение через драйвер Bluetooth по имени устройства и UUID
			if (bluetooth.Connect(bluetoothName, uuid))
			{
				Log.info(TAG, String.format("Connected to %s", bluetoothName));	
				initPrinter(bluetooth.getInputStream(), bluetooth.getOutputStream());
			}
			else
			{
				Log.info(TAG, "Connection failed");
			}
		}
		catch (IOException e)
		{
			// An IOException disconnects again through handleError, while any other exception is
			// only logged.
			handleError(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.warning(TAG, e);
		}
	}
	/**
	 * Выполнение процедуры подключения к принтеру в фоновом режиме
	 */
	@Override
	public void doWork() throws Exception
	{
		// Runs the same connect used by isOffline, so a background start and a status request both
		// reach the same synchronized path.
		connect();
	}
	/**
	 * Обработка ошибки
	 * @param e Ошибка
	 */
	private void handleError(IOException e)
	{
		e.printStackTrace();
		// Записываем в журнал
		Log.warning(TAG, e);
		// Отключаем принтер
		disconnect();
	}
	/**
	 * Завершение задачи
	 */
	@Override
	public void onFinish()
	{
		disconnect();
	}
	/**
	 * Начало сессии принтера
	 * Получение информации о принтере
	 */
	@Override
	public void onStart()
	{
		// The details go to standard output rather than to Log. A read failure disconnects through
		// handleError.
		try
		{
			PrinterInformation pi;
			StringBuffer sb = new StringBuffer();

			if (printer != null) 
			{
				pi = printer.getInformation();

				sb.append("PRINTER:");
				sb.append("\n");
				sb.append("Name: " + pi.getName());
				sb.append("\n");
				sb.append("Version: " + pi.getFirmwareVersionString());
				sb.append("\n");
				sb.append("\n");
			} else {
				sb.append("PRINTER:");
				sb.append("\n");
				sb.append("Offline");
			}
			System.out.print(sb.toString());
		}
		catch (IOException e)
		{
			handleError(e);
		}
	}

	/**
	 * Заголовок с именем принтера
	 * @return Имя принтера
	 */
	@Override
	public String getTitle()
	{
		// Asks the printer for its name on every call. On failure it disconnects as a side effect
		// and returns the generic title.
		try
		{
			if (printer == null)
				return "Datex API printer";
			PrinterInformation pi = printer.getInformation();
			return "Name: " + pi.getName();
		}
		catch (IOException e)
		{
			handleError(e);
			return "Datex API printer";
		}
	}
	@Override
	protected CommandSet defaultEncoding()
	{
		return CommandSets.primary();
	}

	/**
	 * Установка выравнивания курсора
	 * @param al Признак
	 */
	@Override
	public void setAlign(Alignment al)
	{
		if (printer == null) {
			return;
		}
		try {
			// The same 0/1/2 mapping as the byte-based printers, with left as the default for
			// anything unmatched.
			int a = 0;
			switch (al) {
			case Left: a = 0; break;
			case Middle: a = 1; break;
			case Right: a = 2; break;
			}
			printer.setAlign(a);
		} catch (IOException e) {
			handleError(e);
		}
	}	
}
