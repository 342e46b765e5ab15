/*
 * A fiscal module whose identity comes only from its constructor arguments and that has no work or
 * start step.
 */
package com.zenvilin.device.fiscal;

/**
 * Fiscal module with a fixed serial number and firmware version taken from the config.
 */
public class DebugFiscalOperation extends FiscalOperation
{
	private final String serialNumber;
	private final String firmwareVersion;

	public DebugFiscalOperation(String serialNumber, String firmwareVersion)
	{
		this.serialNumber = serialNumber;
		this.firmwareVersion = firmwareVersion;
	}

	@Override
	public String getSerialNumber()
	{
		return serialNumber;
	}

	@Override
	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	/**
	 * It reports ready at once, so nothing that checks isReady waits on this module.
	 */
	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void doWork() {}

	@Override
	public void onStart() {}

	@Override
	public String getTitle()
	{
		return "Debug Fiscal Module";
	}
}
