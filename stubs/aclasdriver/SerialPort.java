/*
 * Stand-in for the Aclas terminal serial driver (aclasdriver.SerialPort), which no registry
 * serves. It opens the given path (a tty, pty, FIFO or file) for reading and writing with plain
 * file streams; baud rate and flags are left to the device as it is.
 */
package aclasdriver;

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

	public void SetPort(String path, int baudRate, int flags) throws IOException
	{
		ClosePort();
		file = new RandomAccessFile(path, "rw");
		input = new FileInputStream(file.getFD());
		output = new FileOutputStream(file.getFD());
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}

	public void ClosePort()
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
