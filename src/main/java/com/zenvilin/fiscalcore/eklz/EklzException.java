/*
 * Adds an ErrorCode to a DeviceException, so callers can branch on the code rather than on the
 * message text. For example, EklzDevice.close returns false for ErrorEklzNack and rethrows every
 * other code.
 */
package com.zenvilin.fiscalcore.eklz;

import com.zenvilin.device.DeviceException;
import com.zenvilin.protocol.ResponseCode;

import java.util.HashMap;

public class EklzException extends DeviceException {
	
    private static final long serialVersionUID = -8806291765176862770L;

	public enum ErrorCode {
        ErrorEklzCrc(0x100),
        ErrorEklzWrongAscLength(0x200),
        ErrorEklzNoExpextedData(0x300),
        ErrorEklzNoExpextedCmdCode(0x400),
        ErrorEklzUnexpectedAck(0x500),
        ErrorEklzWrong(0x600),
        ErrorEklzNack(0x700);

        private int code;
        
        /**
         * Has no initializer, so it is not reset after the constants have registered themselves
         * during class initialization.
         */
        private static HashMap<Integer, ErrorCode> codeMap;
         
        /**
         * Enum constants are built before other static initializers run, and a constructor may not
         * read a static field directly. So constructors reach the map only through this lazy
         * getter.
         */
        private static synchronized HashMap<Integer, ErrorCode> getCodeMap() {
        	if ( codeMap == null ) {
        		codeMap = new HashMap<Integer, ErrorCode>();
        	}
        	return codeMap;
        }
        
        ErrorCode(int code) {
            this.code = code;
            getCodeMap().put(code, this);
        }
        
        public int getCode() {
        	return code;
        }
        
        public static ErrorCode fromCode(int code) {
        	// A number no constant registered returns null, since this is a plain HashMap lookup.
        	return getCodeMap().get(code);
        }

    }

    private ErrorCode errorCode;
    private ResponseCode error;

    public EklzException(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public EklzException(ErrorCode errorCode, String message, RuntimeException innerException)
    {
        super(message, innerException);
        this.errorCode = errorCode;
    }

    /**
     * For a status the unit answers with; the ErrorCode is then null.
     */
    public EklzException(ResponseCode error) {
        this(null, error.toString());
        this.error = error;
    }

    public ResponseCode getError()
    {
        return error;
    }

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }
}
