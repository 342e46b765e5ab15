/*
 * Gives each of the nine status conditions its own bit, 1 through 0x100, so they can combine into
 * one int mask.
 */
package com.zenvilin.printer;

public enum StatusFlag {paperEmpty(1),paperNearEnd(2),coverOpen(4),offLine(8),paperJam(0x10),cutterJam(0x20),
    printHeadOverheat(0x40), lowBattery(0x80),  genericError(0x100);

    public int value;

    StatusFlag(int value) {
        this.value = value;
    }
}
