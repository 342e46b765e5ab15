package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.ReportRequest;

import java.util.Date;

/**
 * Days by date from begin to end, in full or as totals.
 */
public class ReadDateRange extends ReportRequest {

    private static final long serialVersionUID = 1L;

    private final boolean full;
    private final Date begin;
    private final Date end;

    public ReadDateRange(boolean text, boolean full, Date begin, Date end) {
        super(text ? Command.GetReportText : Command.GetReport, text);
        this.full = full;
        this.begin = begin;
        this.end = end;
    }
}
