/*
 * Page-read request framed as 8 bytes with len 5: cmd, then pageNum as a four-byte int; the answer
 * is decoded as DataBlockResponse.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.DataBlockResponse;

/**
 * Reads one 512-byte page of the unit's memory.
 */
public class ReadPage extends Request {

    private static final long serialVersionUID = 1L;

    private final int pageNum;

    public ReadPage(int pageNum) {
        super(Command.ReadPage, false);
        this.pageNum = pageNum;
    }

    /**
     * Overridden so fromBytes is given the data-block class for the answer.
     */
    @Override
    public Class<?> getExpectedType() {
        return DataBlockResponse.class;
    }
}
