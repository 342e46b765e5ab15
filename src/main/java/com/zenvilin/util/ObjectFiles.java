package com.zenvilin.util;

import com.zenvilin.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes one serialized object per file.
 */
public final class ObjectFiles
{
	private static final String TAG = "ObjectFiles";

	private ObjectFiles() {}

	/**
	 * @return the object in file, or null when the file is missing or cannot be read
	 */
	public static Object readObject(File file)
	{
		if (!file.exists())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return in.readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			Log.warning(TAG, e);
			return null;
		}
	}

	/**
	 * @return false when the file cannot be written
	 */
	public static boolean writeObject(Object value, File file)
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(value);
			return true;
		}
		catch (IOException e)
		{
			Log.warning(TAG, e);
			return false;
		}
	}
}
