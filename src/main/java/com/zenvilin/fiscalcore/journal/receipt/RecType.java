package com.zenvilin.fiscalcore.journal.receipt;

/**
 * Document types. A 24-hour type belongs to the open day and may not be opened more than 24 hours
 * after the day began; a fiscal type needs the fiscal devices; a tax-officer type needs the tax
 * officer's password.
 */
public enum RecType
{
	Undef(0, false, false, false),
	Sell(1, true, true, false),
	Buy(2, true, true, false),
	SellRefund(3, true, true, false),
	BuyRefund(4, true, true, false),
	PaidIn(5, true, false, false),
	PaidOut(6, true, false, false),
	ZReport(7, false, true, false),
	XReport(8, false, false, false),
	Report(9, false, false, false),
	Unfiscal(10, false, false, false),
	Register(11, false, true, true),
	FiscalReport(12, false, true, false),
	SelfTest(13, false, false, false),
	EKLZActivate(14, false, true, false),
	EKLZClose(15, false, true, false);

	private final int value;
	private final boolean is24Hour;
	private final boolean isFiscal;
	private final boolean isTaxOfficer;

	private RecType(int value, boolean is24Hour, boolean isFiscal, boolean isTaxOfficer)
	{
		this.value = value;
		this.is24Hour = is24Hour;
		this.isFiscal = isFiscal;
		this.isTaxOfficer = isTaxOfficer;
	}

	public int getValue()
	{
		return value;
	}

	public boolean getIs24Hour()
	{
		return is24Hour;
	}

	public boolean getIsFiscal()
	{
		return isFiscal;
	}

	public boolean getIsTaxOfficer()
	{
		return isTaxOfficer;
	}

	/**
	 * @return the type with that value, or null
	 */
	public static RecType forValue(int value)
	{
		for (RecType rt : values())
		{
			if (rt.value == value)
				return rt;
		}
		return null;
	}
}
