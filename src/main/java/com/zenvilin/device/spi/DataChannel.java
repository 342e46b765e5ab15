/*
 * Contract for a channel that reads, writes and exchanges bytes, using a read offset.
 */
package com.zenvilin.device.spi;

import java.io.IOException;

public interface DataChannel {
	byte[] read(byte[] writeBuffer, int length,int startReadOffset) throws IOException;
	void write(byte[]... data) throws IOException;
	int exchange(byte[] send, byte[] receive, int startReadOffset) throws IOException;

}
