package com.zenvilin.device.i2c;

import java.io.IOException;

/**
 * Contract for a channel that moves bytes between two buffers for a given length and has a
 * settable timeout.
 */
public interface SerialChannel {
	void transfer(byte[] buffer, byte[] input, int length) throws IOException;
	int available2();
	void setTimeout(int timeout);
}
