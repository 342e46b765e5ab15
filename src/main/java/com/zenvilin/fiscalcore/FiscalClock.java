/*
 * Wraps the board's real-time clock, so the register reads and sets its date through one object,
 * with each call going straight to the clock.
 */
package com.zenvilin.fiscalcore;

import com.zenvilin.device.clock.RealTimeClock;

import java.util.Date;

/**
 * The register's clock: the board's real-time clock.
 */
public class FiscalClock
{
	private final RealTimeClock rtc;

	public FiscalClock(RealTimeClock rtc)
	{
		this.rtc = rtc;
	}

	public Date getDate()
	{
		return rtc.readDate();
	}

	public void setDate(Date date)
	{
		rtc.writeDate(date);
	}
}
