package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

/**
 * Debug initialization: the unit starts again, inactive, with its archive and sums cleared.
 */
public class ClearSums extends Request {

    private static final long serialVersionUID = 1L;

    public ClearSums() {
        super(Command.DebugInitialize, false);
    }
}
