/*
 * Day-close request framed as 16 bytes: lead, len 13, cmd, then dateTime as eight bytes of epoch
 * milliseconds and usrNum as four.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

import java.util.Date;

/**
 * Closes the day at a date for a user.
 */
public class DayCloseRequest extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * A null date goes out as Long.MIN_VALUE.
     */
    private final Date dateTime;
    private final int usrNum;

    public DayCloseRequest(Date dateTime, int usrNum) {
        super(Command.DayClose, false);
        this.dateTime = dateTime;
        this.usrNum = usrNum;
    }
}
