/*
 * Maps each resource key to its Russian display text with a switch; any key not listed falls to
 * default and comes back as its constant name.
 */
package com.zenvilin.util.text;

/**
 * The Russian texts of the resource keys. MSG_ERROR takes the error message as its one %s.
 */
public final class ResourceText
{
	private ResourceText() {}

	public static String getText(ResourceKey key)
	{
		// A null key throws NullPointerException here, as a switch on an enum does.
		switch (key)
		{
			// Use with String.format: the message "no link" gives "ОШИБКА: no link".
			case MSG_ERROR: return "ОШИБКА: %s";
			case MSG_ERROR_INITFAULT: return "ОШИБКА ИНИЦИАЛИЗАЦИИ";
			case MSG_EJ_ECRREADY: return "ККМ ГОТОВА К РАБОТЕ";
			case MSG_EJ_ECRBLOCKED: return "ККМ ЗАБЛОКИРОВАНА";
			case MSG_EJ_RECCANCELLED: return "ЧЕК АННУЛИРОВАН";
			case MSG_EJFDE_DAYTOTALSDIFFER: return "ИТОГИ СМЕНЫ ККМ И ЭКЛЗ НЕ СОВПАДАЮТ";
			case MSG_EJFDE_DAYTOTALSFROMEKLZ: return "В ФП ЗАПИСАНЫ ИТОГИ СМЕНЫ ЭКЛЗ";
			case EJ_DEFAULT_HEADER_LINE1: return "ДОБРО ПОЖАЛОВАТЬ!";
			case ERROR_EJ_DAY_24: return "ПРЕВЫШЕНА ПРОДОЛЖИТЕЛЬНОСТЬ СМЕНЫ 24 ЧАСА";
			case ERROR_EJ_BLOCKED: return "ККМ ЗАБЛОКИРОВАНА: ИТОГИ ККМ И ЭКЛЗ НЕ СОВПАДАЮТ";
			case ERROR_EJFDE_EKLZ_NOTRESPOND: return "ЭКЛЗ НЕ ОТВЕЧАЕТ";
			case ERROR_EJFDE_EKLZ_DOCDATEEARLIER: return "ДАТА ДОКУМЕНТА РАНЬШЕ ДАТЫ ПОСЛЕДНЕГО ДОКУМЕНТА ЭКЛЗ";
			case ERROR_DEVICE_PRINTER: return "ОШИБКА ПРИНТЕРА";
			// These three begin with a colon and a space, so they read as a suffix to another text
			// rather than as a line of their own.
			case ERROR_DEVICE_PRINTER_NOPAPER: return ": НЕТ БУМАГИ";
			case ERROR_DEVICE_PRINTER_COVEROPEN: return ": ОТКРЫТА КРЫШКА";
			case ERROR_DEVICE_PRINTER_HEADOVERHEAT: return ": ПЕРЕГРЕВ ГОЛОВКИ";
			default: return key.name();
		}
	}
}
