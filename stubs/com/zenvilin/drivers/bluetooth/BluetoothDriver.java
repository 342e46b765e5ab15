/*
 * Stand-in for the platform Bluetooth link (an RFCOMM socket found by device name and service
 * UUID), which is not here. Connect opens the device name as a path (an rfcomm tty, pty, FIFO or
 * file) for reading and writing, through the serial port stand-in; the UUID is not used.
 */
package com.zenvilin.drivers.bluetooth;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothDriver
{
	private final SerialPort port = new SerialPort();

	/**
	 * @return true when the link is open
	 */
	public synchronized boolean Connect(String name, UUID uuid) throws IOException
	{
		if (name == null)
			throw new IOException("no Bluetooth device name");
		port.SetPort2(name, 0, 0, false);
		return true;
	}

	public synchronized boolean isConnected()
	{
		return port.isOpen();
	}

	public synchronized InputStream getInputStream() throws IOException
	{
		if (!port.isOpen())
			throw new IOException("not connected");
		return port.getInputStream();
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (!port.isOpen())
			throw new IOException("not connected");
		return port.getOutputStream();
	}

	public synchronized void Close() throws IOException
	{
		port.close();
	}
}
