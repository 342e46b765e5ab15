/*
 * Printer link over Bluetooth that queues writes in JobQueue and sends each batch from the worker
 * thread through the BluetoothDriver streams. openSession connects and starts the worker, and
 * closeSession stops the worker and then closes the driver. Each batch reconnects first if the
 * link has dropped.
 */
package com.zenvilin.printer;

import com.zenvilin.drivers.bluetooth.BluetoothDriver;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class BluetoothPrinter extends JobQueue {
	public static final String TYPE_NAME="PrinterBluetooth";
	private BluetoothDriver driver;
	private String btName;
	private UUID uuid;

	public BluetoothPrinter(String btName,UUID uuid, int timeout) {
		super(timeout); 
		this.btName=btName;
		this.uuid=uuid;
		driver=new BluetoothDriver();
	}

	@Override
	public void open() throws Exception {
		
	}

	@Override
	public void openSession() {
		// A failed connect is only logged; the worker still starts, and processJobs retries the
		// connection for each batch.
		try {
			driver.Connect(btName,uuid );
		} catch (IOException ex) {
			Log.warning(TYPE_NAME, ex);
			ex.printStackTrace();
		}
		super.openSession();
	}

	@Override
	public void closeSession() {
		// The driver closes once the worker has sent what was queued and ended.
		super.closeSession();
		try {
			driver.Close();
		} catch (IOException ex) {
			Log.warning(TYPE_NAME, ex);
			ex.printStackTrace();
		}
	}

	@Override
	protected void processJobs(List<Job> batch) {
		
		try {
			if(!driver.isConnected()){
				driver.Connect(btName,uuid );
			}
			Log.info(TYPE_NAME,"try to connect");
			// If reconnecting failed, the batch is not sent and the worker clears it afterwards,
			// so any transact callers in it wait until their timeout.
			if(driver.isConnected()){
				Log.info(TYPE_NAME,"connected, do job");
				executeJobs(driver.getInputStream(),driver.getOutputStream(),batch);
			} else {
				Log.info(TYPE_NAME,"not connected");
			}
		} catch (IOException ex) {			
			ex.printStackTrace();
			Log.warning(TYPE_NAME, ex);
		}		
	}

    @Override
    public boolean isOffline() {
        try {
			Log.info(TYPE_NAME, "check connection");
			if (!driver.isConnected()) {
				driver.Connect(btName, uuid);
			}
			Log.info(TYPE_NAME, String.format("connection status %s",driver.isConnected() ? "true" : "false"));
            // Reports offline only when a reconnect attempt still leaves no connection; an
            // IOException is logged and reported as online.
            return !driver.isConnected();
        } catch (IOException ex) {
			ex.printStackTrace();
            Log.warning(TYPE_NAME, ex);
        }
        return false;
    }

	@Override
	public void close() {
		closeSession();
	}
}
