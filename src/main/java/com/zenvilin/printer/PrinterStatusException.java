/*
 * Device exception that carries the PrinterStatus it reports, readable through getStatus; the
 * two-argument constructor passes a null cause.
 */
package com.zenvilin.printer;

import com.zenvilin.device.DeviceException;

public class PrinterStatusException extends DeviceException {


  private static final long serialVersionUID = 6344299312741193974L;
  public PrinterStatusException(PrinterStatus status, String message) {
    this(status, message, null);
  }

  public PrinterStatusException(PrinterStatus status, String message, Throwable innerException) {
    super(message, innerException);
    this.status=status;
  }

  /**
   * Stored as given, so it is null if the caller passes null.
   */
  private PrinterStatus status;
  
  public PrinterStatus getStatus() {
    return status;
  }
  
  
  
}
