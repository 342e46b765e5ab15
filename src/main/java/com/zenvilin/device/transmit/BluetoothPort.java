/*
 * Serial transport over Bluetooth through BluetoothDriver, addressed by the BTName and UUID config
 * values rather than by the port name or baud rate. The streams come straight from the driver and
 * are only usable once open or configure has connected.
 */
package com.zenvilin.device.transmit;

import com.zenvilin.drivers.bluetooth.BluetoothDriver;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class BluetoothPort extends BasePort {
	public static final String TYPE_NAME="SerialPortBluetooth";
	private String btName;
	private UUID uuid;
	private BluetoothDriver driver;
	protected BluetoothPort(String portName, int baudRate,ConfigContext context) {
		super(portName, baudRate);
        try {
            // UUID.fromString throws IllegalArgumentException for a malformed value, and the catch
            // below does not handle that exception.
            uuid = UUID.fromString(context.getString("UUID"));
            btName=context.getString("BTName");

            driver=new BluetoothDriver();

        } catch (XmlPullParserException e) {
			e.printStackTrace();
        }		
	}
	@Override
	public void open() throws Exception{
		// The connection is made here; configure connects when open has not, or after disconnect.
		driver.Connect(btName,uuid);
	}

	@Override
	public void configure() throws SecurityException, IOException {
		if (!driver.isConnected())
			driver.Connect(btName,uuid);
	}

	@Override
	public InputStream getInputStream() {
		try {
			// An IOException from the driver is logged and null is returned, so callers must check
			// for null.
			return driver.getInputStream();
		} catch (IOException ex) {
			Log.warning(TYPE_NAME, ex);
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public OutputStream getOutputStream() {
		try {
			return driver.getOutputStream();
		} catch (IOException ex) {
			Log.warning(TYPE_NAME, ex);
			ex.printStackTrace();		}
		return null;
	}

	@Override
	public void disconnect() {
		try {
			// A close failure is logged and not passed on to the caller.
			driver.Close();
		} catch (IOException ex) {
			Log.warning(TYPE_NAME, ex);
			ex.printStackTrace();
		}
	}
}
