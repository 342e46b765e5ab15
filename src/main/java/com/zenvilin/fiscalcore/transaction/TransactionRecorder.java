package com.zenvilin.fiscalcore.transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups fiscal-memory writes: between begin() and end() the writes are only collected, and end()
 * makes them in order. When an exception leaves end() out, nothing of the group is written;
 * cancel() drops it.
 */
public final class TransactionRecorder
{
	/**
	 * A collected write.
	 */
	public interface Write
	{
		void run() throws IOException;
	}

	private static final List<Write> pending = new ArrayList<Write>();
	private static boolean recording;

	private TransactionRecorder() {}

	public static synchronized void begin()
	{
		pending.clear();
		recording = true;
	}

	public static synchronized void end() throws IOException
	{
		recording = false;
		List<Write> group = new ArrayList<Write>(pending);
		pending.clear();
		for (Write w : group)
			w.run();
	}

	public static synchronized void cancel()
	{
		pending.clear();
		recording = false;
	}

	public static synchronized boolean isRecording()
	{
		return recording;
	}

	public static synchronized void add(Write write)
	{
		pending.add(write);
	}
}
