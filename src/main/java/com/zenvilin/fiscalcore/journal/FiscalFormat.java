package com.zenvilin.fiscalcore.journal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * How the documents print fiscal values: amounts with two decimals, dates as dd.MM.yy HH:mm and
 * the register's numbers with their labels.
 */
public class FiscalFormat
{
	public static String formatValue(BigDecimal value)
	{
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A missing date prints as dashes.
	 */
	public static String formatDate(Date date)
	{
		return date == null ? "--.--.-- --:--" : new SimpleDateFormat("dd.MM.yy HH:mm").format(date);
	}

	public static String formatSerial(String serial)
	{
		return "ЗН ККМ " + (serial == null ? "" : serial);
	}

	public static String formatFiscalId(String fiscalId)
	{
		return "РН ККМ " + fiscalId;
	}

	public static String formatTaxpayerNumber(String taxpayerNumber)
	{
		return "ИНН " + taxpayerNumber;
	}

	public static String formatReceiptNumber(int number)
	{
		return String.format("ДОК. №%04d", number);
	}

	public static String formatKpk(long kpk)
	{
		return String.format("КПК %010d", kpk);
	}
}
