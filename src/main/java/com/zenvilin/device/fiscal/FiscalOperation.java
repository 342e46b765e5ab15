/*
 * Extends the task lifecycle with fiscal device queries for serial number, firmware version and
 * readiness, and leaves the finish step empty.
 */
package com.zenvilin.device.fiscal;

import com.zenvilin.device.OperationTask;

public abstract class FiscalOperation extends OperationTask
{
	public abstract String getSerialNumber();
	public abstract String getFirmwareVersion();
	public abstract boolean isReady();
	
	@Override
	public void onFinish() {}
}
