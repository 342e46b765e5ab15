package com.zenvilin.eklz.request;

/**
 * EKLZ commands; a Text variant answers with text lines instead of data. The code is the
 * command byte of the marshalled request.
 */
public enum Command
{
	Activate,
	ActivateText,
	ArchiveClose,
	DayClose,
	DocClose,
	DocCloseText,
	Sell,
	Buy,
	SellRefund,
	BuyRefund,
	Storno,
	Discount,
	Markup,
	CashIn,
	CashOut,
	PayOut,
	PayCard,
	GetState,
	GetEklzNum,
	GetEklzNumText,
	ActivateStatus,
	ActivateStatusText,
	GetDoc,
	GetDocText,
	ShiftTotals,
	ShiftTotalsText,
	GetTape,
	GetTapeText,
	GetReport,
	GetReportText,
	GetData,
	Cancel,
	Ping,
	SetBaudRate,
	ReadPage,
	DebugInitialize;

	public int getCode()
	{
		return this.ordinal() + 1;
	}
}
