/*
 * Printer link that drives the aclasdriver printer object directly, with no queue. Each
 * openSession opens the device and reapplies the contrast and print mode given to the constructor.
 * Writes go straight to the device, isOffline always reports online, and transact leaves the
 * output buffer untouched.
 */
package com.zenvilin.printer;

import aclasdriver.printer;

import java.io.IOException;

public class AClassPrinter implements PrinterLink {

	public static final String TYPE_NAME="PrinterAClass";
	private String deviceName;
	private printer device;
	private int contrast;
	private int printMode;
	public AClassPrinter(int contrast, int printMode){
		device=new printer();
		this.contrast=contrast;
		this.printMode=printMode;
	}
	@Override
	public void open() throws Exception {

	}

	@Override
	public String getName() {
		return deviceName;
	}

	@Override
	public void setName(String value) {
		deviceName=value;
	}

	@Override
	public void openSession() {
		// The settings are sent after Open, once per session.
		device.Open();
		device.SetContrast(contrast);
		device.SetPrintMode(printMode);
	}

	@Override
	public void closeSession() {
		device.Close();

	}

	@Override
	public void write(byte[] data) throws IOException {
		device.Write(data);
	}

	@Override
	public boolean isOffline() {
		return false;
	}

	@Override
	public void transact(byte[] data, byte[] extra) throws IOException {

	}

	@Override
	public void close() {
		// close ends the session the same way closeSession does.
		closeSession();
	}
}
