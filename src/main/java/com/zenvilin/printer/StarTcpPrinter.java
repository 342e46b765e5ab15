/*
 * Sends a batch of jobs to a Star printer over two TCP connections to the same host. Ordinary jobs
 * go to data port 9100 and synchronous jobs go to command port 9101. Both sockets are opened for
 * each batch and closed in finally, and any exception is logged and ends the batch.
 */
package com.zenvilin.printer;

import com.zenvilin.logging.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

@SuppressWarnings("restriction")
public class StarTcpPrinter extends TcpPrinter {

  public StarTcpPrinter(String ip, int timeout) {
    // The port is fixed at DATA_PORT, and processJobs opens CMD_PORT on its own.
    super(ip, DATA_PORT, timeout);
  }
  
  public static final String PRINTER_NAME="PrinterStarTCP";
  final private static int DATA_PORT       = 9100;
  final private static int CMD_PORT       = 9101;
  @Override
  protected void processJobs(List<Job> jobs) {
    Socket dataSocket = new Socket();
    Socket cmdSocket=new Socket();
    try {
      InetSocketAddress dataAddress = new InetSocketAddress(InetAddress.getByName(ipAddress), DATA_PORT);
      dataSocket.connect(dataAddress, this.timeout);
      InetSocketAddress cmdAddress = new InetSocketAddress(InetAddress.getByName(ipAddress), CMD_PORT);
      cmdSocket.connect(cmdAddress, this.timeout);
      
      if (!dataSocket.isConnected()||!cmdSocket.isConnected()) {
        return;
      }
      
      // synchronous jobs go over the command port and wait for their response
      for (Job data:jobs) {
        if (data instanceof SyncJob) {
          SyncJob syncData = (SyncJob)data;
          cmdSocket.getOutputStream().write(data.data);
          int offset=0;
          // A read may return fewer bytes than asked for, so offset accumulates across reads; a
          // 9-byte reply arriving as 4 then 5 bytes ends at offset 9. End of stream stops the loop
          // early and leaves the rest of the buffer unchanged.
          while (offset<syncData.response.length ) {
            int bytes = cmdSocket.getInputStream().read(syncData.response, offset, syncData.response.length-offset);
            if (bytes<0) {
              break;
            }
            offset+=bytes;
          }
          // complete runs even after a short read.
          syncData.complete();
        } else {
            dataSocket.getOutputStream().write(data.data);
        }
      }
    } catch (Exception e) {
      Log.warning(PRINTER_NAME, e);
      e.printStackTrace();
    } finally {
      closeSocket(dataSocket);
      closeSocket(cmdSocket);
    }    
  }

}
