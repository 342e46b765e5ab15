package com.zenvilin.fiscal.requests;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

/**
 * Fetches the next page of the report that is running.
 */
public class FirstPageRequest extends ReportRequest {

    private static final long serialVersionUID = 1L;

    public FirstPageRequest() {
        super(Command.GetData, false);
    }

    @Override
    public boolean isContinuation() {
        return true;
    }
}
