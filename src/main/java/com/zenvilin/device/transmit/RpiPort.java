/*
 * Serial transport on a Raspberry Pi using wiringPi's Serial calls through pi4j. configure opens
 * the device and wraps the returned file descriptor in minimal byte-at-a-time streams; before
 * configure, both stream getters return null. The device name is kept in this class's own field
 * rather than the one in BasePort.
 */
package com.zenvilin.device.transmit;

import com.pi4j.wiringpi.Serial;

import com.zenvilin.config.ConfigContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RpiPort extends BasePort {
	public static final String TYPE_NAME="SerialPortRPI";
	private InputStream input;
	private OutputStream output;
	private int fileDescriptor;
	public RpiPort(String path, int baudrate, ConfigContext context) {
		super(path,baudrate);
	}

	@Override
	public void configure() throws SecurityException, IOException {
		int fd = Serial.serialOpen(portName, baudRate);
		// serialOpen reports failure as -1, which becomes a SecurityException naming the port.
		if(fd==-1){
			throw new  SecurityException(String.format("failed to open '%s'",portName));
		}
		fileDescriptor=fd;
		input=new InputStream(){

			@Override
			public int available() throws IOException {
				return Serial.serialDataAvail(fileDescriptor);
			}

			@Override
			public long skip(long length) throws IOException {
				// Reads only bytes that are already available, so it can return less than asked:
				// with 3 bytes waiting and length 5, it returns 3.
				long n=0;
				while(available()>0 && n<length){
					read();
					n++;
				}
				return n;
			}

			@Override
			public int read() throws IOException {
				return Serial.serialGetchar(fileDescriptor);
			}
		};
		output=new OutputStream() {
			@Override
			public void write(int data) throws IOException{
				Serial.serialPutchar(fileDescriptor, (char) data);
			}
		};
	}

	@Override
	public InputStream getInputStream() {
		return input;
	}

	@Override
	public OutputStream getOutputStream() {
		return output;
	}

	@Override
	public void disconnect() {
		Serial.serialClose(fileDescriptor);
	}

	private String deviceName;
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
}
