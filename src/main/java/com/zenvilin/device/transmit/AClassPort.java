/*
 * Serial port backed by the aclasdriver SerialPort class and built from config through
 * BasePort.create. The constructor only reads settings. Because open does nothing, configure is
 * where the port is opened with name, baud rate and flags and stale input is discarded. disconnect
 * closes the port.
 */
package com.zenvilin.device.transmit;

import aclasdriver.SerialPort;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public class AClassPort extends BasePort {
	public static final String TYPE_NAME="SerialPortAClass";
    protected int flags;
    protected boolean flowControl;
	private SerialPort port;

	protected AClassPort(String portName, int baudRate,ConfigContext context) {
		super(portName, baudRate);
        try {
            // If the config read fails, flags and flowControl keep 0 and false, which are the same
            // values as the config defaults.
            flags = context.getInt("Flags", 0);
            flowControl=context.getBoolean("FlowCtrl",false);
        } catch (XmlPullParserException ex) {
			Log.warning(TYPE_NAME, ex);
            ex.printStackTrace();
        }
        port = new SerialPort();
	}
	@Override
	public void open() throws Exception {

	}
	@Override
	public void configure() throws SecurityException, IOException {
		port.SetPort(portName,baudRate, flags);
        InputStream dataIn = port.getInputStream();
        // Bytes already waiting from before configure are skipped so the first read sees fresh
        // data.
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
		port.ClosePort();
	}
}
