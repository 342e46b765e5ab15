package com.zenvilin.printer;

import com.zenvilin.device.Device;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Byte link to a printer; open2 and close2 bracket a print session.
 */
public interface PrinterLink extends Device {
	void open2();
	void close2();
	void write4(byte[] data) throws IOException;

	void transact(byte[] data, byte[] outputBuffer) throws IOException, TimeoutException;
    boolean isReady();

}
