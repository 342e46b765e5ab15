/*
 * ASCII control characters with their byte values, for building printer command sequences.
 */
package com.zenvilin.printer;

public enum ControlCode {
    SOH(0x1),
    EOT(0x4),
    ACK(0x6),
    BEL(0x7),
    DLE(0x10),
    DC1(0x11),
    SYN(0x16),
    ETB(0x17),
    SUB(0x1a),
    ESC(0x1b),
    FS(0x1c),
    GS(0x1d),
    RS(0x1e);

    public byte code;

    ControlCode(int code) {
        this.code = (byte) code;
    }

}
