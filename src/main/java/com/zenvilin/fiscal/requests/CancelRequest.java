/*
 * Builds the Cancel command request with false as its second argument, so the unit ends whatever
 * report or document is open.
 */
package com.zenvilin.fiscal.requests;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

/**
 * Ends the open report or document.
 */
public class CancelRequest extends Request {

    private static final long serialVersionUID = 1L;

    public CancelRequest() {
        super(Command.Cancel, false);
    }
}
