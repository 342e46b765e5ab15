/*
 * Cash-out request; Marshaller puts total after the cmd byte as a scale byte and an eight-byte
 * unscaled value.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

import java.math.BigDecimal;

/**
 * Cash taken from the drawer.
 */
public class CashOut extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * The unscaled value must fit a long, or toBytes throws ArithmeticException.
     */
    private final BigDecimal total;

    public CashOut(BigDecimal total) {
        super(Command.CashOut, false);
        this.total = total;
    }
}
