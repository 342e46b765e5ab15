/*
 * Stand-in for the Aclas terminal's built-in printer driver (aclasdriver.printer), a device that
 * is not here. The bytes it is given go to standard output; contrast and print mode have no
 * effect there.
 */
package aclasdriver;

import java.io.IOException;

public class printer
{
	private boolean open;

	public void Open()
	{
		open = true;
	}

	public void SetContrast(int value) {}

	public void SetPrintMode(int value) {}

	public void Write(byte[] data) throws IOException
	{
		if (!open)
			throw new IOException("printer is not open");
		System.out.write(data);
		System.out.flush();
	}

	public void Close()
	{
		open = false;
	}
}
