/*
 * Reads the fiscal module's firmware version and serial number from the reply lines that a
 * UartCommand gathers when it is opened. doWork opens the command, then scans the lines with two
 * case-insensitive patterns and stops once both values are set. The getters and isReady only
 * report what that scan found.
 */
package com.zenvilin.device.fiscal.module;

import com.zenvilin.device.fiscal.FiscalOperation;
import com.zenvilin.device.serial.UartCommand;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//читает серийный номер фискального модуля
public class FiscalModule extends FiscalOperation
{
	//PATTERNS
	private static final Pattern serialPattern = Pattern.compile("Serial Number\\s+: ((([A-F0-9a-f]{8}) ){4})", Pattern.CASE_INSENSITIVE);
	/**
	 * Captures a three-part dotted version, so 'Firmware   : 2.10.3' yields '2.10.3'.
	 */
	private static final Pattern firmwarePattern = Pattern.compile("Firmware\\s+: (([0-9]+\\.)([0-9]+\\.)([0-9]+))", Pattern.CASE_INSENSITIVE);
	
	private UartCommand command;
	
	private String serialNumber;
	private String firmwareVersion;
	
	public FiscalModule(UartCommand cmd)
	{
		command = cmd;
	}
	
	@Override
	public void onStart() {}
	
	@Override
	public void doWork() throws Exception
	{
		command.open();
		List<String> lines = command.getLines();
		
		for(String line : lines)
		{
			// Each value is searched for only while it is still null, so the first match wins and
			// a repeated doWork keeps the earlier values.
			if(firmwareVersion == null)
			{
				Matcher firmwareMatcher = firmwarePattern.matcher(line);
				if(firmwareMatcher.find())
				{
					firmwareVersion = firmwareMatcher.group(1);
					if(serialNumber != null)
						break;
					// A line that matched the firmware pattern is not also checked for a serial
					// number.
					continue;
				}
			}
				
			if(serialNumber == null)
			{
				Matcher serialMatcher = serialPattern.matcher(line);
				if(serialMatcher.find())
				{
					// Group 1 is four 8-digit hex groups, each followed by a space, so the stored
					// serial keeps a trailing space.
					serialNumber = serialMatcher.group(1);
					if(firmwareVersion != null)
						break;
				}
			}
		}
	}
	
	@Override
	public String getSerialNumber()
	{
		return serialNumber == null ? "" : serialNumber;
	}
	
	@Override
	public String getFirmwareVersion()
	{
		return firmwareVersion == null ? "" : firmwareVersion;
	}
	
	@Override
	public String getTitle()
	{
		return "Fiscal Module";
	}
	
	public boolean isReady()
	{
		return serialNumber != null && firmwareVersion != null;
	}
}
