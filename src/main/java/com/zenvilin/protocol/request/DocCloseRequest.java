/*
 * Document-close request: the text flag picks the text or binary close command and, through
 * getExpectedType, the answer class, either the text answer type or KpkResponse with the
 * document's KPK.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.KpkResponse;

import java.util.Date;

/**
 * Closes the open document at a date for a user; answers the document's KPK.
 */
public class DocCloseRequest extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * Written after cmd in this order: eight bytes of milliseconds, then four for usrNum, making a
     * 16-byte frame.
     */
    private final Date dateTime;
    private final int usrNum;

    public DocCloseRequest(boolean text, Date dateTime, int usrNum) {
        super(text ? Command.DocCloseText : Command.DocClose, text);
        this.dateTime = dateTime;
        this.usrNum = usrNum;
    }

    @Override
    public Class<?> getExpectedType() {
        return isText() ? textType() : KpkResponse.class;
    }
}
