/*
 * Carries a device error message with an ErrorCode category and an optional cause; the
 * two-argument constructor passes a null cause to the three-argument one, and the code is fixed at
 * construction.
 */
package com.zenvilin.spiflash;

import com.zenvilin.device.DeviceException;

public class SpiFlashException extends DeviceException {
    private static final long serialVersionUID = 8125478019199133395L;
    public enum ErrorCode {
        Inner,
        Unrecognized,
        Timeout
    }

    private ErrorCode errorCode;

    public SpiFlashException(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }
    public SpiFlashException(ErrorCode errorCode, String message, Throwable innerException) {
        super(message, innerException);
        this.errorCode = errorCode;
    }
    public ErrorCode getErrorCode() {
        return errorCode;
    }

}
