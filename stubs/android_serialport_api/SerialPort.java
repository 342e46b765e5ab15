/*
 * Stand-in for the Android serial port library (android_serialport_api.SerialPort), which no
 * registry serves. It opens the given path (a tty, pty, FIFO or file) for reading and writing with
 * plain file streams; baud rate, flags and flow control are left to the device as it is. The
 * other stand-in links (aclasdriver.SerialPort, BluetoothDriver) open their paths through it.
 */
package android_serialport_api;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort
{
	private RandomAccessFile file;
	private InputStream input;
	private OutputStream output;

	public void SetPort2(String path, int baudRate, int flags, boolean flowControl) throws SecurityException, IOException
	{
		close();
		file = new RandomAccessFile(path, "rw");
		input = new FileInputStream(file.getFD())
		{
			// A tty or FIFO cannot seek, so skipped bytes are read and dropped.
			@Override
			public long skip(long count) throws IOException
			{
				return Math.max(0, read(new byte[(int)Math.min(count, available())]));
			}
		};
		output = new FileOutputStream(file.getFD());
	}

	public boolean isOpen()
	{
		return file != null;
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}

	public void close()
	{
		try
		{
			if (file != null)
				file.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		file = null;
	}
}
