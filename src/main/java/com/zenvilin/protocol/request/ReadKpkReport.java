/*
 * Report request for one archived document: text chooses the text or binary document command, and
 * kpkNum names the document.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

/**
 * The archived document closed with the given KPK.
 */
public class ReadKpkReport extends ReportRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Public, unlike the fields of the other requests.
     */
    public final int kpkNum;

    public ReadKpkReport(boolean text, int kpkNum) {
        super(text ? Command.GetDocText : Command.GetDoc, text);
        this.kpkNum = kpkNum;
    }
}
