package com.zenvilin.printer;

import com.zenvilin.device.Device;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Byte link to a printer; openSession and closeSession bracket a print session.
 */
public interface PrinterLink extends Device {
	void openSession();
	void closeSession();
	void write(byte[] data) throws IOException;

	void transact(byte[] data, byte[] outputBuffer) throws IOException, TimeoutException;
    boolean isOffline();

}
