package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.device.OperationTask;
import com.zenvilin.encoding.CommandSet;
import com.zenvilin.encoding.CommandSets;
import com.zenvilin.logging.Log;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Базовый класс, реализующий поддержку основных
 * функций класса печатающих устройств
 */
public abstract class AbstractPrinterDevice extends OperationTask implements PrinterApi
{
	/**
	 * Кодировка
	 */
	protected CommandSet codePage;
	/**
	 * Индексы (для аппаратных команд принтера) для каждой кодировки
	 */
	private final HashMap<CommandSet, Byte> codePageIndexes = new HashMap<CommandSet, Byte>();
	/**
	 * Статус
	 */
	private PrinterStatus status;
	private PrinterStatus statusOff;
	private PrinterStatus statusOn;
	/**
	 * Флаг, использовать ли жирный шрифт
	 */
	protected boolean bold = false;
	/**
	 * Индекс кодировки, предустановленный. Если не предустановлен, равен -1
	 */
	private int pageIndex;
	/**
	 * Имя класса для логирования
	 */
	private static String TAG = "PrinterDevice";

	/**
	 * Создание экземпляра принтера
	 * @param model Модель принтера
	 * @param picl Интерфейс взаимодействия с физическим принтером
	 * @param cc Контекст конфигурации
	 * @return Экземпляр принтера (или null, если неизвестный тип принтера)
	 */
	public static AbstractPrinterDevice create(String model, PrinterLink picl, ConfigContext cc)
	{
		// Returns null for an unknown model, so callers must check the result.
		AbstractPrinterDevice pd = null;

		// Each printer type accepts both a long and a short model name. The Datex API printer
		// ignores picl and connects over Bluetooth using its own settings.
		switch (model)
		{
			case "PrinterDeviceEscPos": pd = new EscPosPrinter(picl, cc); break;
			case "ESCPOS": pd = new EscPosPrinter(picl, cc); break;
			case "PrinterDeviceTEXT": pd = new TextPrinter(picl, cc); break;
			case "TEXT": pd = new TextPrinter(picl, cc); break;
			case "PrinterDeviceSTAR": pd = new StarPrinter(picl, cc); break;
			case "STAR": pd = new StarPrinter(picl, cc); break;
			case "PrinterDeviceDatexAPI" :
			case "DATEXAPI" : pd = new DatexApiPrinterDevice(cc); break;
			case DatexPrinterDevice.MODEL_NAME : 
			case  "DATEX" : pd = new DatexPrinterDevice(picl, cc); break;
			case CitaqPrinterDevice.MODEL_NAME : 
			case  "CITAQ" : pd = new CitaqPrinterDevice(picl, cc); break;
			case AClassPrinterDevice.MODEL_NAME : 
			case  "ACLASS" : pd = new AClassPrinterDevice(picl, cc); break;
		}
		return pd;
	}

	/**
	 * Конструктор
	 * @param cc Контекст конфигурации
	 */
	protected AbstractPrinterDevice(ConfigContext cc)
	{
		// Each setting is read in its own try block, so a parse failure in one setting leaves the
		// others applied.
		try
		{
			bold = cc.getBoolean("Bold", false);
		}
		catch (XmlPullParserException e)
		{
			Log.warning(TAG, e);
			e.printStackTrace();
		}
		try
		{
			String codePageName = cc.getString("CodePage");
			if (codePageName != null)
			{
				codePage = CommandSets.forName(codePageName);
				Log.info(TAG, String.format("Forced CodePage=%s", codePageName));
			}
			else
			{
				// defaultEncoding() runs inside this constructor, before subclass fields are
				// initialised, so overrides must not depend on instance state.
				codePage = defaultEncoding();
			}
		}
		catch (XmlPullParserException e)
		{
			Log.warning(TAG, e);
			e.printStackTrace();
		}

		// -1 means the index is not forced, and getCodePageIndex() then takes it from the
		// per-code-page table.
		pageIndex = -1;
		try
		{
			pageIndex = cc.getInt("PageIndex", -1);
			if (pageIndex != -1)
				Log.info(TAG, String.format("Forced PageIndex=%d", pageIndex));
		}
		catch (XmlPullParserException e)
		{
			Log.warning(TAG, e);
			e.printStackTrace();
		}
		try
		{
			String s = cc.getString("Status");
			if (s != null)
			{
				status = new PrinterStatus(s, false);
				Log.info(TAG, String.format("Status=%s", status.toString()));
			}
		}
		catch (XmlPullParserException e)
		{
			Log.warning(TAG, e);
			e.printStackTrace();
		}
		try
		{
			String s = cc.getString("StatusOff");
			if (s != null)
			{
				// StatusOff is the only status built with the flag set to true. getStatus() ANDs
				// it into the queried status.
				statusOff = new PrinterStatus(s, true);
				Log.info(TAG, String.format("StatusOff=%s", statusOff.toString()));
			}
		}
		catch (XmlPullParserException e)
		{
			Log.warning(TAG, e);
			e.printStackTrace();
		}
		try
		{
			String s = cc.getString("StatusOn");
			if (s != null)
			{
				statusOn = new PrinterStatus(s, false);
				Log.info(TAG, String.format("StatusOn=%s", statusOn.toString()));
			}
		}
		catch (XmlPullParserException e)
		{
			Log.warning(TAG, e);
			e.printStackTrace();
		}
	}

	protected abstract CommandSet defaultEncoding();

	/**
	 * Проверка доступности принтера
	 * @return true, если принтер недоступен
	 */
	protected abstract boolean isOffline();

	/**
	 * Индекс кодировки, используемый в аппаратной команде
	 * @return Получение индекса кодировки
	 */
	protected byte getCodePageIndex()
	{
		// Without a forced PageIndex, the current code page must already be registered through
		// setCodePageIndex().
		if (pageIndex == -1)
			return codePageIndexes.get(codePage);
		// A forced value is truncated to one byte, so 300 is sent as 44.
		return (byte)pageIndex;
	}

	/**
	 * Установка индекса для заданной кодировки
	 * @param cs Кодировка
	 * @param idx Индекс
	 */
	protected void setCodePageIndex(CommandSet cs, byte idx)
	{
		codePageIndexes.put(cs, idx);
	}

	/**
	 * Сброс списка индексов кодировки
	 */
	protected void clearCodePageIndexes() 
	{
		codePageIndexes.clear();
	}

	/**
	 * Запрос статуса принтера (переопределяется)
	 * @return Возвращает статус принтера
	 * @throws TimeoutException Таймаут при запросе статуса
	 */
	public PrinterStatus queryStatus() throws TimeoutException { return new PrinterStatus();};

	/**
	 * Возвращает статус принтера или учитывает переопределенный статус
	 * @return Результирующий статус
	 */
	@Override
	public final PrinterStatus getStatus()
	{
		// When the printer is offline, a configured Status override is skipped and okStatus() is
		// returned.
		if (!isOffline())
		{
			try
			{
				// A fixed Status replaces the device query entirely.
				if (status != null)	return status;
				// запрос статуса
				PrinterStatus resultStatus = queryStatus();
				// StatusOff is applied before StatusOn, so a bit present in both masks ends up
				// set.
				if (statusOff != null)
					resultStatus = resultStatus.and(statusOff);
				if (statusOn != null)
					resultStatus = resultStatus.or(statusOn);
				Log.info(TAG, String.format("GetStatus() %s", resultStatus.toString()));
				return resultStatus;
			}
			catch (TimeoutException te)
			{
				// A timeout gives the OK status rather than an error, the same result as an
				// offline printer.
				te.printStackTrace();
				Log.warning(TAG, te);
				// падение таймаута обрабатывается в том, что принтер будет "одобрен"
			}
		}
		return PrinterStatus.okStatus();
	}

}
