/*
 * Backs a StorageInterface with a RandomAccessFile of a set length. open must come before any
 * read, write or erase, and each of these goes through check for an open file and an in-range
 * address. close releases the file and makes isAvailable false until the next open.
 */
package com.zenvilin.device.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Non-volatile memory kept in a file of a fixed length. A new or short file is filled up to that
 * length with the blank byte; erasing fills the whole file with it.
 */
public class FileStorage implements StorageInterface
{
	private final File file;
	private final int length;
	private final byte blank;
	private RandomAccessFile data;
	private String name;

	public FileStorage(String path, int length, byte blank)
	{
		this.file = new File(path);
		this.length = length;
		this.blank = blank;
	}

	@Override
	public void open() throws IOException
	{
		// A second open keeps the file already open.
		if (data != null)
			return;
		// In "rwd" mode every write of content reaches the device before the call returns.
		data = new RandomAccessFile(file, "rwd");
		if (data.length() < length)
		{
			// For a length of 4096 and a 1000-byte file, 3096 blank bytes are appended; a longer
			// file is left as it is and check keeps access within length.
			byte[] fill = new byte[length - (int)data.length()];
			Arrays.fill(fill, blank);
			data.seek(data.length());
			data.write(fill);
		}
	}

	@Override
	public void close()
	{
		try
		{
			if (data != null)
				data.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The handle is cleared even when close fails, so open can start over.
		data = null;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	private void check(byte[] buffer, int offset) throws IOException
	{
		if (data == null)
			throw new IOException(String.format("Storage %s is not open", file));
		// For a length of 1024, offset 1000 with a 32-byte buffer ends at 1032 and is refused.
		if (offset < 0 || offset + buffer.length > length)
			throw new IOException(String.format("Address %d+%d is out of the storage", offset, buffer.length));
	}

	@Override
	public void readBytes(byte[] buffer, int offset) throws IOException
	{
		check(buffer, offset);
		data.seek(offset);
		data.readFully(buffer);
	}

	@Override
	public void writeBytes(byte[] buffer, int offset) throws IOException
	{
		check(buffer, offset);
		data.seek(offset);
		data.write(buffer);
	}

	@Override
	public boolean erase() throws IOException
	{
		// The erase goes through writeBytes, so it throws when the file is not open.
		byte[] fill = new byte[length];
		Arrays.fill(fill, blank);
		writeBytes(fill, 0);
		return true;
	}

	@Override
	public int getCapacity()
	{
		return length;
	}

	@Override
	public void verifyDevice() throws Exception
	{
		if (data == null || data.length() < length)
			throw new IOException(String.format("Storage %s is not ready", file));
	}

	@Override
	public boolean isAvailable()
	{
		return data != null;
	}
}
