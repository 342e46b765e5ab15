/*
 * Turns each record of an EKLZ report into journal lines. Each handler prints a key beside a date,
 * a formatted amount or text, and returns false. Amounts go through the private pair helper with
 * the injected FiscalFormat, and DayOpenReport extends these handlers while still relying on them
 * to print.
 */
package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.eklz.Kpk;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.RecJournal;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.protocol.ReportHandler;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Prints each record of an EKLZ report on the journal's document and reads on to the end.
 */
public class TotalsCallback implements ReportHandler
{
	protected final RecJournal journal;
	protected final FiscalFormat format;

	public TotalsCallback(RecJournal journal, FiscalFormat format)
	{
		this.journal = journal;
		this.format = format;
	}

	/**
	 * Prints the key with the formatted value and returns false, so a handler can end with return
	 * pair(...).
	 */
	private boolean pair(String key, BigDecimal value)
	{
		journal.printPair(key, format.formatValue(value));
		return false;
	}

	@Override
	public boolean onDiscount(BigDecimal amount)
	{
		return pair("СКИДКА", amount);
	}

	@Override
	public boolean onMarkup(BigDecimal amount)
	{
		return pair("НАДБАВКА", amount);
	}

	@Override
	public boolean onActivization(Date date, String regNumber, String taxId)
	{
		journal.printPair("АКТИВИЗАЦИЯ", format.formatDate(date));
		// The registration number and taxpayer id share one line, each through its own formatter.
		journal.printPair(format.formatFiscalId(regNumber), format.formatTaxpayerNumber(taxId));
		return false;
	}

	@Override
	public boolean onKkmHeader(String model, String serialNumber, String regNumber)
	{
		journal.printText("ЭКЛЗ " + model);
		journal.printPair(format.formatSerial(serialNumber), format.formatTaxpayerNumber(regNumber));
		return false;
	}

	@Override
	public boolean onDocHeader(String docType, Date date, int docNumber)
	{
		// A docType of ЧЕК with number 7 prints ЧЕК №7 beside the date.
		journal.printPair(String.format("%s №%d", docType, docNumber), format.formatDate(date));
		return false;
	}

	@Override
	public boolean onDayHeader(int dayNumber, Date date, Date time)
	{
		journal.printPair(String.format("СМЕНА №%d", dayNumber), format.formatDate(date));
		return false;
	}

	@Override
	public boolean onDepartment(int department, MessageType operation, BigDecimal amount)
	{
		// The operation is printed through its toString after the department number.
		return pair(String.format("СЕКЦИЯ %d %s", department, operation), amount);
	}

	@Override
	public boolean onDepartmentTotal(BigDecimal sellSum, BigDecimal buySum, BigDecimal sellRefundSum, BigDecimal buyRefundSum,
			int sellCount, int buyCount, int sellRefundCount, int buyRefundCount)
	{
		// Prints four pairs in the order sell, buy, sell refund, buy refund, each key ending in
		// its count, such as ПРОДАЖА 3. Only the last result is returned, and all of them are
		// false.
		pair(String.format("ПРОДАЖА %d", sellCount), sellSum);
		pair(String.format("ПОКУПКА %d", buyCount), buySum);
		pair(String.format("ВОЗВРАТ ПРОДАЖИ %d", sellRefundCount), sellRefundSum);
		return pair(String.format("ВОЗВРАТ ПОКУПКИ %d", buyRefundCount), buyRefundSum);
	}

	@Override
	public boolean onDayClose(int dayNumber, Date date, Date time, Kpk kpk)
	{
		journal.printPair(String.format("ЗАКРЫТИЕ СМЕНЫ №%d", dayNumber), format.formatDate(date));
		// The KPK prints through its toString under the key КПК.
		journal.printPair("КПК", kpk.toString());
		return false;
	}

	@Override
	public boolean onKpk(String number, int value)
	{
		// The value is zero-padded to eight digits, so 42 with number A prints 00000042 #A.
		journal.printPair("КПК", String.format("%08d #%s", value, number));
		return false;
	}

	@Override
	public boolean onDocTotal(BigDecimal total)
	{
		return pair("ИТОГ", total);
	}

	@Override
	public boolean onDayCloseTotal(BigDecimal sellTotal, BigDecimal buyTotal, BigDecimal sellRefundTotal, BigDecimal buyRefundTotal)
	{
		// Same order as onDepartmentTotal, without counts.
		pair("ПРОДАЖА", sellTotal);
		pair("ПОКУПКА", buyTotal);
		pair("ВОЗВРАТ ПРОДАЖИ", sellRefundTotal);
		return pair("ВОЗВРАТ ПОКУПКИ", buyRefundTotal);
	}

	@Override
	public boolean onFragmentText(String text)
	{
		// Free text from the report is printed unchanged through printText.
		journal.printText(text);
		return false;
	}

	@Override
	public boolean onResponseText(String text)
	{
		journal.printText(text);
		return false;
	}
}
