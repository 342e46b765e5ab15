/*
 * A printer variant built on EscPosPrinter. Its default encoding is the secondary command set,
 * which is mapped to hardware index 0x11. Its reset sequence is ESC, then 0x52, then the active
 * code-page index.
 */
package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.encoding.CommandSet;
import com.zenvilin.encoding.CommandSets;

public class AClassPrinterDevice extends EscPosPrinter {

	public static final String MODEL_NAME = "PrinterDeviceAClass";
	public AClassPrinterDevice(PrinterLink picl, ConfigContext cc)
	{
		super(picl, cc);
		clearCodePageIndexes();
		setCodePageIndex(CommandSets.secondary(), (byte)0x11);    	
	}
	@Override
	protected CommandSet defaultEncoding()
	{
		return CommandSets.secondary();
	}
	@Override
	protected byte[] buildResetCommand()
	{
		return new byte[]
				{ 
				ControlCode.ESC.code,
				0x52, 
				getCodePageIndex()				
				};
	}
}
