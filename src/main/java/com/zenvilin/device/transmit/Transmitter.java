package com.zenvilin.device.transmit;

import com.zenvilin.device.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte channel to a device: open, then configure, then the streams; disconnect releases it.
 */
public interface Transmitter extends Device
{
	void configure() throws SecurityException, IOException;
	void disconnect();
	InputStream getInputStream();
	OutputStream getOutputStream();
}
