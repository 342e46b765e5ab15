/*
 * Supplies the Russian words a journal prints: item titles fall back to a fixed word, captions
 * come from a switch over the receipt type with an optional number, and counter names are looked
 * up by the counter's ordinal.
 */
package com.zenvilin.fiscalcore.journal;

import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;

/**
 * The Russian words of the documents.
 */
public class DefaultRecRender implements IRecRender
{
	/**
	 * Indexed by Counter ordinal, so this order must follow the Counter enum's declaration order;
	 * an ordinal past the last entry throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] COUNTERS = {
		"СТОРНО", "ПРОДАЖА", "ВОЗВРАТ ПРОДАЖИ", "ПОКУПКА", "ВОЗВРАТ ПОКУПКИ",
		"НАЛИЧНЫМИ", "КАРТОЙ", "БАНК", "ТАРА", "ВАУЧЕР",
		"ВНЕСЕНИЕ", "ВЫПЛАТА", "НАДБАВКА", "СКИДКА",
		"X-ОТЧЕТ", "Z-ОТЧЕТ", "АННУЛИРОВАНИЕ", "ДОКУМЕНТ", "НАЛОГ" };

	/**
	 * The journal key is the item title; without one, items are titled ТОВАР.
	 */
	@Override
	public String getTitle(String journalKey)
	{
		return journalKey == null ? "ТОВАР" : journalKey;
	}

	/**
	 * A number above 0 follows the caption.
	 */
	@Override
	public String getCaption(RecType recType, int number)
	{
		String caption;
		switch (recType)
		{
			case Sell: caption = "ПРОДАЖА"; break;
			case Buy: caption = "ПОКУПКА"; break;
			case SellRefund: caption = "ВОЗВРАТ ПРОДАЖИ"; break;
			case BuyRefund: caption = "ВОЗВРАТ ПОКУПКИ"; break;
			case PaidIn: caption = "ВНЕСЕНИЕ"; break;
			case PaidOut: caption = "ВЫПЛАТА"; break;
			case ZReport: caption = "Z-ОТЧЕТ"; break;
			case XReport: caption = "X-ОТЧЕТ"; break;
			case Report: caption = "ОТЧЕТ ЭКЛЗ"; break;
			case Unfiscal: caption = "НЕФИСКАЛЬНЫЙ ДОКУМЕНТ"; break;
			case Register: caption = "ФИСКАЛИЗАЦИЯ"; break;
			case FiscalReport: caption = "ФИСКАЛЬНЫЙ ОТЧЕТ"; break;
			case SelfTest: caption = "ТЕСТ"; break;
			case EKLZActivate: caption = "АКТИВИЗАЦИЯ ЭКЛЗ"; break;
			case EKLZClose: caption = "ЗАКРЫТИЕ АРХИВА ЭКЛЗ"; break;
			default: caption = ""; break;
		}
		// ZReport with 12 gives "Z-ОТЧЕТ №12"; zero or a negative number gives the bare caption,
		// and an unlisted type with 3 gives " №3".
		return number > 0 ? String.format("%s №%d", caption, number) : caption;
	}

	@Override
	public String getCounterName(Counter counter)
	{
		return COUNTERS[counter.ordinal()];
	}
}
