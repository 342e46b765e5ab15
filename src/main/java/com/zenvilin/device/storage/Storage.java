package com.zenvilin.device.storage;

import com.zenvilin.device.OperationTask;

import java.io.IOException;

/**
 * A named storage device on a StorageInterface (a file or an SPI flash). Its check opens the
 * interface and verifies it; the board closes the interface at shutdown.
 */
public class Storage extends OperationTask
{
	private final StorageInterface storage;
	private final String name;

	public Storage(StorageInterface storage, String name)
	{
		this.storage = storage;
		this.name = name;
	}

	@Override
	public void doWork() throws Exception
	{
		storage.open();
		storage.verifyDevice();
	}

	@Override
	public void onStart() {}

	@Override
	public void onFinish() {}

	@Override
	public String getTitle()
	{
		return name;
	}

	/**
	 * True once the check passed and while the interface is usable.
	 */
	public boolean isAvailable()
	{
		return isSuccess() && storage.isAvailable();
	}

	public int getCapacity()
	{
		return storage.getCapacity();
	}

	public void read(byte[] buffer, int offset) throws IOException
	{
		storage.readBytes(buffer, offset);
	}

	public void write(byte[] buffer, int offset) throws IOException
	{
		storage.writeBytes(buffer, offset);
	}

	public boolean erase() throws IOException
	{
		return storage.erase();
	}
}
