package com.zenvilin.protocol;

/**
 * Status an EKLZ answer carries; anything but Ok makes the answer an ErrorResponse.
 */
public enum ResponseCode {
    Ok(0),
    WrongState(2),
    BadData(7),
    NoData(8);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for a code not listed.
     */
    public static ResponseCode fromCode(int code) {
        for (ResponseCode c : values())
            if (c.code == code)
                return c;
        return null;
    }
}
