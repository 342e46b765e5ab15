/*
 * Cash-payment request laid out like PayCard: cmd byte, then total as scale and unscaled value, 13
 * bytes in all.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

import java.math.BigDecimal;

/**
 * A cash payment of the open document.
 */
public class PayOut extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * A total of 0.5 travels as scale 1, unscaled 5.
     */
    private final BigDecimal total;

    public PayOut(BigDecimal total) {
        super(Command.PayOut, false);
        this.total = total;
    }
}
