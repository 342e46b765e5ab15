/*
 * Cash-in request; its only field, total, is the frame's one 9-byte amount.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

import java.math.BigDecimal;

/**
 * Cash put into the drawer.
 */
public class CashIn extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * 1.50 goes out as scale 2 and unscaled 150; null goes out as zero.
     */
    private final BigDecimal total;

    public CashIn(BigDecimal total) {
        super(Command.CashIn, false);
        this.total = total;
    }
}
