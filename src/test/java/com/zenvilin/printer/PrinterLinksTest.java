/*
 * Checks each printer link kind, TCP, the two-port PrinterStarTCP variant, UART on a serial port
 * over a file, Bluetooth over a file, and the debug and AClass links on standard output, and how
 * three printer models decode status replies. Server is a loopback TCP peer that reads fixed-size
 * requests, records them in order and optionally answers each. Workers is a thread group in which
 * links are created, so the worker threads they start join it and the test can check that all end
 * without an uncaught error. status opens a model over a TCP link to a Server, queries once and
 * finishes it.
 */
package com.zenvilin.printer;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvilin.TestConfig;
import com.zenvilin.device.transmit.BasePort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterLinksTest
{
	@TempDir
	Path dir;

	/** A printer on 127.0.0.1: answers each request of reqLen bytes with reply(request), null = no answer. */
	static final class Server implements AutoCloseable
	{
		/**
		 * Bound to loopback with a backlog of 4; port 0 picks a free port, read back by port().
		 */
		final ServerSocket socket;
		/**
		 * Collects requests from every connection in arrival order; ByteArrayOutputStream methods
		 * are synchronized, so the test thread can read it while the server thread writes.
		 */
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		final Thread thread;
		/**
		 * Volatile so close() on the test thread sees the last accepted socket and can close it to
		 * end a blocked read.
		 */
		volatile Socket client;

		Server(int port, int reqLen, Function<byte[], byte[]> reply) throws IOException
		{
			socket = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
			// Bounds accept to five seconds so the thread ends if no client comes.
			socket.setSoTimeout(5000);
			thread = new Thread(() ->
			{
				try
				{
					// Connections are served one after another, so repeated status calls, each on
					// a new connection, reach the same server.
					while (true)
						try (Socket c = socket.accept())
						{
							client = c;
							c.setSoTimeout(5000);
							byte[] req;
							// readNBytes returns fewer than reqLen bytes only at end of stream,
							// which ends this connection; a read timeout throws instead and ends
							// the thread.
							while ((req = c.getInputStream().readNBytes(reqLen)).length == reqLen)
							{
								got.writeBytes(req);
								byte[] r = reply.apply(req);
								// A null reply records the request without answering, which the
								// timeout tests rely on.
								if (r != null)
									c.getOutputStream().write(r);
							}
						}
				}
				catch (IOException e)
				{
					// closed by the test
				}
			});
			// Daemon, so a server thread still blocked cannot keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}

		int port()
		{
			return socket.getLocalPort();
		}

		byte[] await(int n) throws InterruptedException
		{
			// Polls up to 100 × 20 ms = 2 s for n bytes and returns whatever arrived, so a short
			// result fails the assertion instead of hanging.
			for (int i = 0; i < 100 && got.size() < n; i++)
				Thread.sleep(20);
			return got.toByteArray();
		}

		@Override
		public void close() throws Exception
		{
			// Closing the listening socket makes accept throw and closing the client makes a
			// pending read throw, letting the thread leave before the bounded join.
			socket.close();
			if (client != null)
				client.close();
			thread.join(2000);
		}
	}

	/** Holds the JobQueue workers of the links it creates and the first error they throw. */
	static final class Workers extends ThreadGroup
	{
		/**
		 * Set from any uncaught exception in the group; volatile so the test thread sees it.
		 */
		volatile Throwable error;

		Workers()
		{
			super("workers");
		}

		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			error = e;
		}

		<T> T create(Callable<T> link) throws Exception
		{
			// Running the constructor in a thread of this group makes threads it starts inherit
			// the group; get throws TimeoutException after two seconds.
			FutureTask<T> task = new FutureTask<>(link);
			new Thread(this, task).start();
			return task.get(2, TimeUnit.SECONDS);
		}

		void assertEndedCleanly() throws InterruptedException
		{
			// Waits up to 2 s for the group to empty; activeCount is only an estimate, hence the
			// polling.
			for (int i = 0; i < 100 && activeCount() > 0; i++)
				Thread.sleep(20);
			assertEquals(0, activeCount());
			assertNull(error);
		}
	}

	/**
	 * Names the set flags in a fixed order separated by spaces, so paper empty plus cover open
	 * gives "pe co" and no flags give "".
	 */
	static String flags(PrinterStatus s)
	{
		boolean[] f = {s.isPaperEmpty(), s.isPaperNearEnd(), s.isCoverOpen(), s.isOffLine(), s.isPaperJam(),
			s.isCutterJam(), s.isPrintHeadOverheat(), s.isLowBattery(), s.isGenericError()};
		String[] names = {"pe", "pne", "co", "ofl", "pj", "cj", "pho", "lb", "gen"};
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < f.length; i++)
			if (f[i])
				b.append(names[i]).append(' ');
		return b.toString().trim();
	}

	/** Status of model over a PrinterTCP link to server, between execute and finish. */
	static PrinterStatus status(String model, Server server, int timeout) throws Exception
	{
		AbstractPrinterDevice printer = AbstractPrinterDevice.create(model,
			TcpPrinter.create("PrinterTCP", "127.0.0.1", server.port(), timeout), TestConfig.element("<Device/>"));
		// finish runs in finally so the link is closed even if getStatus throws.
		assertTrue(printer.execute());
		try
		{
			return printer.getStatus();
		}
		finally
		{
			printer.finish();
		}
	}

	@Test
	void tcpLinkSendsQueuedJobsAndReadsTheReply() throws Exception
	{
		Workers workers = new Workers();
		// One-byte requests; only '?' gets the two-byte reply "OK".
		try (Server server = new Server(0, 1, r -> r[0] == '?' ? "OK".getBytes() : null))
		{
			PrinterLink link = workers.create(() -> TcpPrinter.create("PrinterTCP", "127.0.0.1", server.port(), 2000));
			assertFalse(link.isOffline());
			link.openSession();
			link.write("AB".getBytes());
			byte[] reply = new byte[2];
			link.transact("?".getBytes(), reply);
			link.closeSession();
			assertArrayEquals("OK".getBytes(), reply);
			// write and transact share one connection in call order, so the server sees "AB?".
			assertArrayEquals("AB?".getBytes(), server.got.toByteArray());
		}
		workers.assertEndedCleanly();
	}

	@Test
	void starTcpLinkPrintsOn9100AndAsksOn9101() throws Exception
	{
		// Fixed ports: the PrinterStarTCP link given 9100 sends print data there and transact
		// commands to 9101.
		try (Server data = new Server(9100, 1, r -> null); Server cmd = new Server(9101, 3, r -> new byte[] {7, 8}))
		{
			PrinterLink link = TcpPrinter.create("PrinterStarTCP", "127.0.0.1", 9100, 2000);
			link.openSession();
			link.write("AB".getBytes());
			byte[] reply = new byte[2];
			link.transact(new byte[] {1, 2, 3}, reply);
			link.closeSession();
			assertArrayEquals(new byte[] {7, 8}, reply);
			assertArrayEquals(new byte[] {1, 2, 3}, cmd.got.toByteArray());
			// Polled with await, since the data connection's bytes may reach the server after
			// closeSession returns.
			assertArrayEquals("AB".getBytes(), data.await(2));
		}
	}

	@Test
	void uartLinkWritesThroughItsSerialPort() throws Exception
	{
		Path tty = dir.resolve("tty");
		// An Android-type serial port opened at 9600 baud on a plain file.
		PrinterLink link = new UartConnection(BasePort.create("Android", tty.toString(), 9600,
			TestConfig.element("<Interface Name=\"Serial\" Type=\"Android\"/>")));
		link.openSession();
		link.write("AB".getBytes());
		link.closeSession();
		assertArrayEquals("AB".getBytes(), Files.readAllBytes(tty));
	}

	@Test
	void bluetoothLinkWritesToTheDeviceItNames() throws Exception
	{
		Path dev = dir.resolve("rfcomm");
		Workers workers = new Workers();
		PrinterLink link = workers.create(() -> new BluetoothPrinter(dev.toString(),
			UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"), 2000));
		link.openSession();
		link.write("AB".getBytes());
		// a file never answers: the read meets its end, the caller is released, the buffer kept
		byte[] reply = {9};
		link.transact("C".getBytes(), reply);
		link.closeSession();
		// The reply buffer keeps its original 9, and the file holds both the written bytes and the
		// transact request.
		assertArrayEquals(new byte[] {9}, reply);
		assertArrayEquals("ABC".getBytes(), Files.readAllBytes(dev));
		workers.assertEndedCleanly();
	}

	@Test
	void debugAndAClassLinksWriteToStandardOutput() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is captured with autoflush and restored in finally even if a link
		// throws.
		System.setOut(new PrintStream(captured, true));
		try
		{
			PrinterLink debug = new DebugPrinter();
			debug.openSession();
			debug.write("AB".getBytes());
			debug.closeSession();
			PrinterLink aclass = new AClassPrinter(3, 0);
			aclass.openSession();
			aclass.write("CD".getBytes());
			aclass.closeSession();
		}
		finally
		{
			System.setOut(out);
		}
		// Both links wrote their bytes in order and nothing else reached standard output.
		assertArrayEquals("ABCD".getBytes(), captured.toByteArray());
	}

	@Test
	void starAndDatexDecodeTheirStatusReply() throws Exception
	{
		// STAR: byte 2 bit 0x20 cover open, byte 5 bit 0x08 paper empty; the other bytes are ignored
		try (Server server = new Server(0, 3, r -> new byte[] {-1, -1, 0x20, -1, -1, 0x08, -1, -1, -1}))
		{
			// Each three-byte request gets a nine-byte reply in which only bytes 2 and 5 carry the
			// decoded bits.
			assertEquals("pe co", flags(status("STAR", server, 2000)));
			// ESC ACK SOH
			assertArrayEquals(new byte[] {0x1b, 0x06, 0x01}, server.got.toByteArray());
		}
		// DATEX: 0x04 paper out and cover open, 0x08 error
		try (Server server = new Server(0, 2, r -> new byte[] {0x0c}))
		{
			// 0x0c is 0x04 | 0x08: 0x04 gives pe and co, 0x08 gives pho.
			assertEquals("pe co pho", flags(status("DATEX", server, 2000)));
		}
	}

	@Test
	void citaqStatusNeedsTheSignatureInAllFourReplies() throws Exception
	{
		// replies to DLE EOT 1..4; bits 0x93 must read 0x12, the rest are flags
		byte[] replies = {0, 0x1a, 0x36, 0x52, 0x12};
		// The third request byte, 1 to 4, indexes the replies, so index 0 goes unused.
		try (Server server = new Server(0, 3, r -> new byte[] {replies[r[2]]}))
		{
			// Each reply masked with 0x93 gives 0x12 (0x1a, 0x36, 0x52 and 0x12 all do), so the
			// remaining bits are decoded as flags.
			assertEquals("pe co ofl pho", flags(status("CITAQ", server, 2000)));
			assertArrayEquals(new byte[] {0x10, 4, 1, 0x10, 4, 2, 0x10, 4, 3, 0x10, 4, 4}, server.got.toByteArray());
			// bit 7 set in the last reply: no decoded flags
			replies[4] = (byte)0x92;
			// The second query opens a new connection; 0x92 & 0x93 = 0x92, not 0x12, so no flag is
			// decoded.
			assertEquals("", flags(status("CITAQ", server, 2000)));
		}
	}

	@Test
	void statusTimeoutGivesTheOkStatus() throws Exception
	{
		// the server never answers; okStatus has offLine set
		try (Server server = new Server(0, 2, r -> null))
		{
			// The 200 ms link timeout expires long before the server's five-second read timeout,
			// and only the offline flag is expected.
			assertEquals("ofl", flags(status("DATEX", server, 200)));
		}
	}
}
