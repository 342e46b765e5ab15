/*
 * Card-payment request; its single total field rides in the frame as one scale byte plus an
 * eight-byte unscaled long.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;

import java.math.BigDecimal;

/**
 * A card payment of the open document.
 */
public class PayCard extends Request {

    private static final long serialVersionUID = 1L;

    private final BigDecimal total;

    public PayCard(BigDecimal total) {
        super(Command.PayCard, false);
        this.total = total;
    }
}
