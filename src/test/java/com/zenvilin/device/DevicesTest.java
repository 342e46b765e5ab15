/*
 * Exercises two devices that run without hardware. The clock that RealTimeClock.create builds for
 * CALENDAR must read the current time, then return the date last written to it, and an unknown
 * name gives null. DebugFiscalOperation must succeed on execute and return the serial and firmware
 * strings it was built with.
 */
package com.zenvilin.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.device.clock.RealTimeClock;
import com.zenvilin.device.fiscal.DebugFiscalOperation;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class DevicesTest
{
	@Test
	public void calendarClockReadsNowAndThenTheDateWritten()
	{
		RealTimeClock clock = RealTimeClock.create("CALENDAR");
		// One second of slack covers the time between reading the clock and sampling
		// currentTimeMillis.
		assertTrue(Math.abs(clock.readDate().getTime() - System.currentTimeMillis()) < 1000);
		// 400 days ahead
		Date date = new Date(System.currentTimeMillis() + 400L * 86400000L);
		// The L suffixes keep 400 × 86 400 000 = 34 560 000 000 ms in long arithmetic, far past
		// the int maximum of 2 147 483 647.
		clock.writeDate(date);
		assertTrue(Math.abs(clock.readDate().getTime() - date.getTime()) < 1000);
		assertNull(RealTimeClock.create("X"));
	}

	@Test
	public void debugFiscalModuleReportsItsSerialAndVersion()
	{
		DebugFiscalOperation module = new DebugFiscalOperation("0123ABCD 4567EF01 89ABCDEF 01234567", "1.0.0");
		assertTrue(module.execute());
		assertTrue(module.isReady());
		assertEquals("0123ABCD 4567EF01 89ABCDEF 01234567", module.getSerialNumber());
		assertEquals("1.0.0", module.getFirmwareVersion());
	}
}
