/*
 * Printer link for debugging that writes every byte sent to standard output. Sessions, open and
 * close do nothing, it is never offline, and transact returns at once without filling the output
 * buffer.
 */
package com.zenvilin.printer;

import java.io.IOException;

public class DebugPrinter implements PrinterLink {
	public static final String TYPE_NAME="PrinterDebug";
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name=name;
	}

	@Override
	public void openSession() {
		
	}

	@Override
	public void closeSession() {
		
	}

	@Override
	public void write(byte[] data) throws IOException {
		System.out.write(data);
	}

	@Override
	public void open() {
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
	}
	private String name;

}
