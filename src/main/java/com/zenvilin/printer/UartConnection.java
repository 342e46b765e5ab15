/*
 * Printer link over a Transmitter. openSession opens and configures the transmitter, writes go
 * straight to its output stream, and transact writes a command and then reads the reply from its
 * input stream. Open failures are logged under the link name rather than thrown. The constructor
 * and open() open nothing; only openSession does. isOffline always reports false.
 */
package com.zenvilin.printer;

import com.zenvilin.device.transmit.Transmitter;
import com.zenvilin.logging.Log;

import java.io.IOException;

public class UartConnection implements PrinterLink {

    Transmitter transmitter;
    
    @Override
    public final void openSession() {
      try {
        transmitter.open();
        transmitter.configure();
      } catch (SecurityException e) {
        e.printStackTrace();
        Log.warning(name,e);
      } catch (Exception e) {
        e.printStackTrace();
        Log.warning(name,e);
      }
    }
    
    
    public UartConnection(Transmitter xmitter) throws SecurityException, IOException {
        transmitter=xmitter;
    }
    
    // Sends 1 byte
    public final void writeByte(byte value) throws IOException{
        this.transmitter.getOutputStream().write(value);
    }
    
    @Override
    public final void write(byte[] chars) throws IOException {
        this.transmitter.getOutputStream().write(chars);
    }
    
    @Override
    public void closeSession() {
        this.transmitter.close();
    }

    public static final String PRINTER_NAME="PrinterUart";
    
    private String name="";

    @Override
    public void close() {
      closeSession();
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public void setName(String name) {
      this.name=name;
    }

    @Override
    public void open() {
      
    }

    @Override
    public boolean isOffline() {
      return false;
    }

    @Override
    public void transact(byte[] cmd, byte[] response) throws IOException {
        this.transmitter.getOutputStream().write(cmd);
        // This is a single read call, so the response can be only partly filled when fewer bytes
        // are ready, and the count read is not returned.
        this.transmitter.getInputStream().read(response);
    }
    
}
