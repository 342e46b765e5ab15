package com.zenvilin.device.i2c;

import java.io.IOException;

/**
 * Contract for a channel that moves bytes between two buffers within a timeout and has a
 * settable address.
 */
public interface SerialChannel {
	void transfer(byte[] writeBuffer, byte[] readBuffer, int timeout) throws IOException;
	int getAddress();
	void setAddress(int address);
}
