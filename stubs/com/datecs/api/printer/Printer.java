/*
 * Stand-in for the Datecs printer SDK's printer, which no registry serves. Text and commands are
 * written as ESC/POS bytes to the output stream it was given; flush sends them on.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer
{
	public interface ConnectionListener
	{
		void onDisconnect();
	}

	private static final byte ESC = 0x1b;

	private final OutputStream out;
	private ConnectionListener connectionListener;

	public Printer(InputStream in, OutputStream out)
	{
		this.out = out;
	}

	public void setConnectionListener(ConnectionListener listener)
	{
		connectionListener = listener;
	}

	public void write(byte[] data) throws IOException
	{
		out.write(data);
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public void reset() throws IOException
	{
		out.write(new byte[] {ESC, '@'});
	}

	public void selectCodetable(int index) throws IOException
	{
		out.write(new byte[] {ESC, 't', (byte)index});
	}

	public void feedPaper(int lines) throws IOException
	{
		out.write(new byte[] {ESC, 'd', (byte)lines});
	}

	public void setAlign(int align) throws IOException
	{
		out.write(new byte[] {ESC, 'a', (byte)align});
	}

	public void printSelfTest() throws IOException
	{
		write(String.format("%s %s\n", getInformation().getName(), getInformation().getFirmwareVersionString()).getBytes());
	}

	public PrinterInformation getInformation() throws IOException
	{
		return new PrinterInformation("Stand-in printer", "1.0");
	}

	public void close()
	{
		if (connectionListener != null)
			connectionListener.onDisconnect();
	}
}
