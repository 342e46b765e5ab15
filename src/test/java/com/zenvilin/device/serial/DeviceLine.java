/*
 * Plays the device in serial tests. Bytes written to the output stream build up a request until a
 * newline arrives. Then the request is recorded and its echo and replies are queued as bytes for
 * the input stream. Reads never block: available and read report only what is queued. configure
 * and disconnect only count their calls, so tests can check that a command set the line up and
 * released it exactly once.
 */
package com.zenvilin.device.serial;

import com.zenvilin.device.transmit.Transmitter;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The device end of a serial line: at each request line it queues the echo of that line, then
 * the lines reply gives for it (without the '\n').
 */
public class DeviceLine implements Transmitter
{
	/**
	 * Each request without its newline, in arrival order, including any resend.
	 */
	public final List<String> requests = new ArrayList<String>();
	int configures;
	int disconnects;
	/** How many of the next echoes come back garbled. */
	int badEchoes;

	private final Function<String, String[]> reply;
	/**
	 * Bytes waiting for the reader, stored as 0..255 so read never returns a negative value other
	 * than -1.
	 */
	private final ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
	private final StringBuilder line = new StringBuilder();

	public DeviceLine(Function<String, String[]> reply)
	{
		this.reply = reply;
	}

	private void send(String text)
	{
		// ISO-8859-1 turns each char 0..255 into one byte, matching the char-per-byte cast in
		// write, so an echo comes back byte for byte.
		for(byte b : text.getBytes(StandardCharsets.ISO_8859_1))
			queue.add(b & 0xFF);
	}

	private final OutputStream out = new OutputStream()
	{
		@Override
		public void write(int b)
		{
			line.append((char)b);
			if(b != '\n')
				return;
			String request = line.substring(0, line.length() - 1);
			requests.add(request);
			if(badEchoes > 0)
			{
				badEchoes--;
				// The '?' goes in front while the newline stays, so a request V echoes as ?V
				// followed by a newline and no longer matches what was sent.
				line.insert(0, '?');
			}
			send(line.toString());
			for(String answer : reply.apply(request))
				send(answer + "\n");
			line.setLength(0);
		}
	};

	private final InputStream in = new InputStream()
	{
		@Override
		public int available()
		{
			return queue.size();
		}

		@Override
		public int read()
		{
			// Returns -1 at once when nothing is queued instead of waiting, so a silent device
			// shows up as an empty stream.
			return queue.isEmpty() ? -1 : queue.poll();
		}
	};

	@Override
	public void configure()
	{
		configures++;
	}

	@Override
	public void disconnect()
	{
		disconnects++;
	}

	@Override
	public InputStream getInputStream()
	{
		return in;
	}

	@Override
	public OutputStream getOutputStream()
	{
		return out;
	}

	@Override
	public void open() {}

	@Override
	public String getName()
	{
		return "line";
	}

	@Override
	public void setName(String deviceName) {}

	@Override
	public void close() {}
}
