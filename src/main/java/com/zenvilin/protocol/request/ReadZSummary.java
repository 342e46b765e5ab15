/*
 * Day-totals request: text picks the text or binary totals command, and zNum, a four-byte int,
 * names the day whose totals come back.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

/**
 * The totals of day zNum.
 */
public class ReadZSummary extends ReportRequest {

    private static final long serialVersionUID = 1L;

    private final int zNum;

    public ReadZSummary(boolean text, int zNum) {
        super(text ? Command.ShiftTotalsText : Command.ShiftTotals, text);
        this.zNum = zNum;
    }
}
