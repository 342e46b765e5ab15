/*
 * Stand-in for the Datecs printer SDK's protocol adapter, which no registry serves. Protocol mode
 * is never enabled here, so callers use the raw streams it was given.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter
{
	public interface PrinterListener
	{
		void onThermalHeadStateChanged(boolean overheated);
		void onPaperStateChanged(boolean paperOut);
		void onBatteryStateChanged(boolean lowBattery);
	}

	/**
	 * A logical channel of the protocol; here it is the raw link itself.
	 */
	public class Channel
	{
		public InputStream getInputStream()
		{
			return in;
		}

		public OutputStream getOutputStream()
		{
			return out;
		}
	}

	private final InputStream in;
	private final OutputStream out;

	public ProtocolAdapter(InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
	}

	public boolean isProtocolEnabled()
	{
		return false;
	}

	public void setPrinterListener(PrinterListener listener) {}

	public Channel getChannel(int number) throws IOException
	{
		return new Channel();
	}

	public InputStream getRawInputStream()
	{
		return in;
	}

	public OutputStream getRawOutputStream()
	{
		return out;
	}

	public void close() {}
}
