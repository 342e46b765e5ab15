/*
 * Control-tape request for one day: text picks the text or binary tape command, and zNum, a
 * four-byte int, selects the day.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

/**
 * The control tape of day zNum.
 */
public class ReadZReport extends ReportRequest {

    private static final long serialVersionUID = 1L;

    private final int zNum;

    public ReadZReport(boolean text, int zNum) {
        super(text ? Command.GetTapeText : Command.GetTape, text);
        this.zNum = zNum;
    }
}
