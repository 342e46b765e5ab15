/*
 * Tests BasePort.create's choice of port class and the stream behaviour of the ports, using a file
 * in a JUnit temporary directory as the device. Each port kind answers to two names, and an
 * unknown name gives null. The stream helper checks several things: configure discards waiting
 * input, writes append to the file, reads see bytes appended later, and a stream taken before
 * disconnect fails afterwards. The Bluetooth port ignores its path and opens the device named by
 * BTName.
 */
package com.zenvilin.device.transmit;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvilin.TestConfig;
import com.zenvilin.config.ConfigContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortsTest
{
	static final String UUID = "00001101-0000-1000-8000-00805f9b34fb";

	@TempDir
	Path dir;

	@Test
	void createPicksThePortKindByEitherName() throws Exception
	{
		ConfigContext cc = TestConfig.element("<Interface Name=\"Serial\" UUID=\"" + UUID + "\" BTName=\"x\"/>");
		String[] names = {"Android", "SerialPortAndroid", "AClass", "SerialPortAClass", "BT", "SerialPortBluetooth",
			"RPI", "SerialPortRPI"};
		// names holds two names per kind, so names[i] maps to kinds[i / 2]; for example, i = 5,
		// SerialPortBluetooth, gives kinds[2], BluetoothPort.
		Class<?>[] kinds = {AndroidPort.class, AClassPort.class, BluetoothPort.class, RpiPort.class};
		for (int i = 0; i < names.length; i++)
			assertInstanceOf(kinds[i / 2], BasePort.create(names[i], "p", 9600, cc), names[i]);
		assertNull(BasePort.create("USB", "p", 9600, cc));
	}

	/** Streams through a port of type over a file that stands for the device. */
	private void stream(String type) throws Exception
	{
		// The device file starts with three bytes that configure must skip on the input side; they
		// stay in the file, which ends up holding them, then out, then in.
		Path tty = Files.write(dir.resolve(type), "old".getBytes());
		BasePort port = BasePort.create(type, tty.toString(), 9600,
			TestConfig.element("<Interface Name=\"Serial\" Flags=\"2\" FlowCtrl=\"true\"/>"));
		port.open();
		// drops the 3 bytes already waiting
		port.configure();
		port.getOutputStream().write("out".getBytes());
		// Appending after the write shows the input stream picks up bytes that arrive after
		// configure.
		Files.write(tty, "in".getBytes(), StandardOpenOption.APPEND);
		assertArrayEquals("in".getBytes(), port.getInputStream().readNBytes(2), type);
		// The stream is fetched before disconnect so the failing write proves disconnect closed
		// the stream itself.
		OutputStream out = port.getOutputStream();
		port.disconnect();
		assertThrows(IOException.class, () -> out.write(1), type);
		assertArrayEquals("oldoutin".getBytes(), Files.readAllBytes(tty), type);
	}

	@Test
	void androidAndAClassPortsStreamThroughTheDevice() throws Exception
	{
		stream("SerialPortAndroid");
		stream("AClass");
	}

	@Test
	void bluetoothPortStreamsThroughTheDeviceNamedByBTName() throws Exception
	{
		// The device file already holds in, which the port must read back since nothing is
		// discarded here.
		Path dev = Files.write(dir.resolve("rfcomm"), "in".getBytes());
		// the path argument is not used
		BasePort port = BasePort.create("BT", "unused", 9600,
			TestConfig.element("<Interface Name=\"Serial\" UUID=\"" + UUID + "\" BTName=\"" + dev + "\"/>"));
		port.open();
		port.configure();
		assertArrayEquals("in".getBytes(), port.getInputStream().readNBytes(2));
		port.getOutputStream().write("out".getBytes());
		port.disconnect();
		assertArrayEquals("inout".getBytes(), Files.readAllBytes(dev));
		// disconnect closes the link; configure makes it again
		assertNull(port.getInputStream());
		port.configure();
		assertNotNull(port.getInputStream());
		port.disconnect();
	}
}
