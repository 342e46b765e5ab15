package com.zenvilin.protocol;

/**
 * Kind of a fiscal document, the mode an EKLZ item and document close count under.
 */
public enum MessageType {
    Sell(0),
    Buy(1),
    SellRefund(2),
    BuyRefund(3);

    private final int code;

    MessageType(int code) {
        this.code = code;
    }

    /**
     * Null for a code not listed.
     */
    public static MessageType fromCode(int code) {
        for (MessageType t : values())
            if (t.code == code)
                return t;
        return null;
    }
}
