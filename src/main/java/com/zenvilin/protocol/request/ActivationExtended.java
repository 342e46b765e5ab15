/*
 * Activation request for 40-character lines: it hands ActivateRequest the fixed length 40 and
 * passes every other argument through unchanged.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.ActivateRequest;

import java.util.Date;

/**
 * Activation for 40-character lines.
 */
public class ActivationExtended extends ActivateRequest {

    private static final long serialVersionUID = 1L;

    public ActivationExtended(boolean text, Date dateTime, String kkmSerial, String innNum, String regNum, int zNum, String kkmType) {
        super(text, 40, dateTime, kkmSerial, innNum, regNum, zNum, kkmType);
    }
}
