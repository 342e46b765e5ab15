package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

/**
 * Days by number from begin to end, in full or as totals.
 */
public class ReadNumRange extends ReportRequest {

    private static final long serialVersionUID = 1L;

    private final boolean full;
    private final int begin;
    private final int end;

    public ReadNumRange(boolean text, boolean full, int begin, int end) {
        super(text ? Command.GetReportText : Command.GetReport, text);
        this.full = full;
        this.begin = begin;
        this.end = end;
    }
}
