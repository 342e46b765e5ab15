/*
 * Stand-in for the platform Bluetooth link (an RFCOMM socket found by device name and service
 * UUID), which is not here. Connect opens the device name as a path (an rfcomm tty, pty, FIFO or
 * file) for reading and writing with plain file streams; the UUID is not used.
 */
package com.zenvilin.drivers.bluetooth;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class BluetoothDriver
{
	private RandomAccessFile file;
	private InputStream input;
	private OutputStream output;

	/**
	 * @return true when the link is open
	 */
	public synchronized boolean Connect(String name, UUID uuid) throws IOException
	{
		Close();
		if (name == null)
			throw new IOException("no Bluetooth device name");
		file = new RandomAccessFile(name, "rw");
		input = new FileInputStream(file.getFD());
		output = new FileOutputStream(file.getFD());
		return true;
	}

	public synchronized boolean isConnected()
	{
		return file != null;
	}

	public synchronized InputStream getInputStream() throws IOException
	{
		if (file == null)
			throw new IOException("not connected");
		return input;
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (file == null)
			throw new IOException("not connected");
		return output;
	}

	public synchronized void Close() throws IOException
	{
		if (file != null)
			file.close();
		file = null;
	}
}
