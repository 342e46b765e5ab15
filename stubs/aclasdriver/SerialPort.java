/*
 * Stand-in for the Aclas terminal serial driver (aclasdriver.SerialPort), which no registry
 * serves. Like the Android serial port stand-in, it opens the given path (a tty, pty, FIFO or
 * file) with plain file streams; baud rate and flags are left to the device as it is.
 */
package aclasdriver;

import java.io.IOException;

public class SerialPort extends android_serialport_api.SerialPort
{
	public void SetPort(String path, int baudRate, int flags) throws IOException
	{
		SetPort2(path, baudRate, flags, false);
	}

	public void ClosePort()
	{
		close();
	}
}
