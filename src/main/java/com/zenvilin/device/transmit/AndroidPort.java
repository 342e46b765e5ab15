/*
 * Serial port backed by android_serialport_api's SerialPort and built from config through
 * BasePort.create. configure opens it through SetPort2 with name, baud rate, flags and the
 * flow-control setting, then drops stale input and flushes output. open does nothing, and
 * disconnect calls the library's close.
 */
package com.zenvilin.device.transmit;

import android_serialport_api.SerialPort;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public class AndroidPort extends BasePort {
	public static final String TYPE_NAME="SerialPortAndroid";
    protected int flags;
    protected boolean flowControl;
	private SerialPort port;

	protected AndroidPort(String portName, int baudRate,ConfigContext context) {
		super(portName, baudRate);
        try {
            // If the config read fails, flags and flowControl stay 0 and false, matching the
            // config defaults.
            flags = context.getInt("Flags", 0);
            flowControl=context.getBoolean("FlowCtrl",false);
        } catch (XmlPullParserException ex) {
			Log.warning(TYPE_NAME, ex);
            ex.printStackTrace();
        }
        port = new SerialPort();
	}

	@Override
	public void configure() throws SecurityException, IOException {
		port.SetPort2(portName,baudRate, flags,flowControl);
        InputStream dataIn = port.getInputStream();
        // Pending bytes from before configure are skipped so reads start with fresh data.
        if (dataIn.available() > 0) {
            dataIn.skip(dataIn.available());
        }
        OutputStream dataOut = port.getOutputStream();
        dataOut.flush();

	}

	@Override
	public InputStream getInputStream() {
		return port.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}

	@Override
	public void disconnect() {
		port.close();
	}

	@Override
	public void open() throws Exception {

	}
}
