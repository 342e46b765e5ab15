package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

/**
 * The activation report: KKM type, registration line, activation line and KPK.
 */
public class ReadTotals extends ReportRequest {

    private static final long serialVersionUID = 1L;

    public ReadTotals(boolean text) {
        super(text ? Command.ActivateStatusText : Command.ActivateStatus, text);
    }
}
