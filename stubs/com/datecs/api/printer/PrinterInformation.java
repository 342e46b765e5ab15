/*
 * Stand-in for the Datecs printer SDK's printer information, which no registry serves: a fixed
 * name and firmware version.
 */
package com.datecs.api.printer;

public class PrinterInformation
{
	private final String name;
	private final String firmwareVersion;

	PrinterInformation(String name, String firmwareVersion)
	{
		this.name = name;
		this.firmwareVersion = firmwareVersion;
	}

	public String getName()
	{
		return name;
	}

	public String getFirmwareVersionString()
	{
		return firmwareVersion;
	}
}
