/*
 * Queue-backed printer that sends each batch of jobs over a new TCP connection to a configured
 * host and port. It hands the socket streams to executeJobs and closes the socket afterwards. The
 * static factory picks the plain or Star variant by printer name. Offline state comes from a
 * reachability check on the host, made on each call.
 */
package com.zenvilin.printer;

import com.zenvilin.logging.Log;
import com.zenvilin.util.net.HostReachability;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

@SuppressWarnings("restriction")
public class TcpPrinter extends JobQueue{

  /**
   * Returns null for any name other than the two PRINTER_NAME values, and the port is used only by
   * the plain variant.
   */
  static public final TcpPrinter create(String name,String ip,int port,int timeout) {
    switch (name) {
      case TcpPrinter.PRINTER_NAME:
        return new TcpPrinter(ip,port,timeout);
      case StarTcpPrinter.PRINTER_NAME:
        return new StarTcpPrinter(ip,timeout);
    }
    return null;
  }
  

  protected TcpPrinter(String ip, int port, int timeout) {
    super(timeout);
    this.ipAddress=ip;
    this.port=port;
    // Negative timeouts become 0, which Socket.connect treats as no timeout; super still receives
    // the raw value.
    this.timeout=Math.max(timeout, 0);
  }
  
  protected int port;
  protected String ipAddress;
  protected int timeout;
  
  /**
   * Shuts input, then output, then closes the socket. Each step is skipped when already done and
   * prints its IOException, so one failure does not stop the later steps.
   */
  protected void closeSocket(Socket socket) {
    if (!socket.isInputShutdown() && !socket.isClosed()) {
      try {
        socket.shutdownInput();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!socket.isOutputShutdown() && !socket.isClosed()) {
      try {
        socket.shutdownOutput();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!socket.isClosed()) {
      try {
        socket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  protected void processJobs(List<Job> jobs) {
    Socket socket = new Socket();
    try {
      InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(ipAddress), port);
      socket.connect(addr, this.timeout);
    
      if (socket.isConnected()) {
        executeJobs(socket.getInputStream(),socket.getOutputStream(), jobs);
      }
    } catch (Exception e) {
      Log.warning(PRINTER_NAME, e);
      e.printStackTrace();
    } finally {
      closeSocket(socket);
    }    
  }
  

  @Override
  public void open() throws Exception {
    
  }
  
  @Override
  public void close() {
    
  }
  
  public static final String PRINTER_NAME="PrinterTCP";
  
  
  @Override
  public boolean isOffline() {
    return !HostReachability.isReachable(ipAddress,PRINTER_NAME);
  }

}
