/*
 * Reads the unit's EKLZ number. One text flag picks both the command that is sent and the answer
 * class that is expected.
 */
package com.zenvilin.fiscal.requests;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.EklzNumberResponse;

/**
 * Reads the unit's EKLZ number.
 */
public class EklzNumberRequest extends Request {

    private static final long serialVersionUID = 1L;

    public EklzNumberRequest(boolean text) {
        super(text ? Command.GetEklzNumText : Command.GetEklzNum, text);
    }

    /**
     * In text mode the answer class comes from textType; otherwise an EklzNumberResponse is
     * expected.
     */
    @Override
    public Class<?> getExpectedType() {
        return isText() ? textType() : EklzNumberResponse.class;
    }
}
