/*
 * Speed-switch request framed as 9 bytes: cmd, the BaudRate as one ordinal byte, then timeout as
 * four. B38400 goes out as byte 2.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.protocol.BaudRate;

/**
 * Switches the unit's line speed.
 */
public class SetBaudRate extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * A null rate is sent as byte -1.
     */
    private final BaudRate baudRate;
    private final int timeout;

    public SetBaudRate(BaudRate baudRate, int timeout) {
        super(Command.SetBaudRate, false);
        this.baudRate = baudRate;
        this.timeout = timeout;
    }
}
