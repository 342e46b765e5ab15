package com.zenvilin.device.storage;

import com.zenvilin.device.Device;

import java.io.IOException;

/**
 * Byte-addressed non-volatile memory: a flash chip or a file.
 */
public interface StorageInterface extends Device
{
	void readBytes(byte[] buffer, int offset) throws IOException;
	void writeBytes(byte[] buffer, int offset) throws IOException;
	boolean erase() throws IOException;
	int getCapacity();
	void verifyDevice() throws Exception;
	boolean isAvailable();
}
