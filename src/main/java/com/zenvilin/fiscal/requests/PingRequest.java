/*
 * Sends the Ping command, with false as the second argument, to check that the unit answers.
 */
package com.zenvilin.fiscal.requests;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

/**
 * Asks the unit to answer.
 */
public class PingRequest extends Request {

    private static final long serialVersionUID = 1L;

    public PingRequest() {
        super(Command.Ping, false);
    }
}
