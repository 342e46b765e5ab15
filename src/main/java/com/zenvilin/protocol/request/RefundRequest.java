package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.ItemRequest;
import com.zenvilin.protocol.MessageType;

import java.math.BigDecimal;

/**
 * A refund item: a sell or buy mode becomes its refund.
 */
public class RefundRequest extends ItemRequest {

    private static final long serialVersionUID = 1L;

    public RefundRequest(MessageType mode, int dpt, BigDecimal count, BigDecimal total) {
        super(mode == MessageType.Sell ? MessageType.SellRefund : mode == MessageType.Buy ? MessageType.BuyRefund : mode, dpt, count, total);
    }
}
