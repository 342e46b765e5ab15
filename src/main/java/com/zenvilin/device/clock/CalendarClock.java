package com.zenvilin.device.clock;

import java.util.Date;

/**
 * The system clock shifted by the offset that the last writeDate set.
 */
public class CalendarClock extends RealTimeClock
{
	private long offset;

	@Override
	public synchronized Date readDate()
	{
		return new Date(System.currentTimeMillis() + offset);
	}

	@Override
	public synchronized void writeDate(Date date)
	{
		offset = date.getTime() - System.currentTimeMillis();
	}

	@Override
	public void doWork() {}

	@Override
	public void onStart() {}

	@Override
	public String getTitle()
	{
		return "Calendar Clock";
	}
}
