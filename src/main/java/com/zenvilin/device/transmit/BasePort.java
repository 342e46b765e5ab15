/*
 * Common base for serial transports that holds the port name, baud rate and device name. Its
 * factory picks the implementation from a type string, and close on any port just calls
 * disconnect.
 */
package com.zenvilin.device.transmit;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.device.Device;

public abstract class BasePort implements Transmitter, Device {
	public static final String TYPE_NAME="Serial";

	private String name;
	@Override
	public String getName(){
		return name;
	}
	@Override
	public void setName(String value){
		name=value;
	}
	protected BasePort(String portName, int baudRate) {
		this.portName = portName;
		this.baudRate = baudRate;
	}

	protected String portName;
	protected int baudRate;

	// Maps a port type name (short or full form) to its implementation; unknown types give null
	public static BasePort create(String type, String path, int baudrate, ConfigContext context){
		// Each implementation answers to a short alias and to its TYPE_NAME, so "BT" and
		// "SerialPortBluetooth" both build a BluetoothPort; a null type throws
		// NullPointerException from the string switch.
		switch(type){
			case "Android":
			case AndroidPort.TYPE_NAME:
				return new AndroidPort(path, baudrate,context);
			case "BT":
			case BluetoothPort.TYPE_NAME:
				return new BluetoothPort(path,baudrate,context);
			case "AClass":
			case AClassPort.TYPE_NAME:
				return new AClassPort(path,baudrate,context);
			case "RPI":
			case RpiPort.TYPE_NAME:
				return new RpiPort(path,baudrate,context);
		}
		return null;
	}
	@Override
	public void close() {
		disconnect();
	}
}
