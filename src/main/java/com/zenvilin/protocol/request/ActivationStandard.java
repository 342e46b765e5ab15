/*
 * Activation request for 16-character lines: it hands ActivateRequest the fixed length 16, the
 * other value ByteSize allows, and passes everything else through unchanged.
 */
package com.zenvilin.protocol.request;

import com.zenvilin.eklz.request.ActivateRequest;

import java.util.Date;

/**
 * Activation for 16-character lines.
 */
public class ActivationStandard extends ActivateRequest {

    private static final long serialVersionUID = 1L;

    public ActivationStandard(boolean text, Date dateTime, String kkmSerial, String innNum, String regNum, int zNum, String kkmType) {
        super(text, 16, dateTime, kkmSerial, innNum, regNum, zNum, kkmType);
    }
}
