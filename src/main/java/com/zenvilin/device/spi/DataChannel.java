package com.zenvilin.device.spi;

import java.io.IOException;

/**
 * Byte channel that reads, writes several arrays in one call, and exchanges send and receive
 * buffers.
 */
public interface DataChannel {
	byte[] read(byte[] output, int localAddress,int address) throws IOException;
	void write2(byte[]... data) throws IOException;
	int exchange(byte[] send, byte[] receive, int i) throws IOException;

}
