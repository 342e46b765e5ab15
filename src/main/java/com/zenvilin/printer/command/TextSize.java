/*
 * Builds raw byte commands for a printer: character size and automatic power-off.
 */
package com.zenvilin.printer.command;

import com.zenvilin.printer.ControlCode;

/**
 * 文本字号，自动关机
 */
public abstract class TextSize {
    /**
     * 改变选中字符的字符体；包括：高，宽。
     * @param isLargerWidth 是否变为原来的2倍
     * @param isLargerHeight 是否变为原来的2倍
     */
    public static byte[] charSize(boolean isLargerWidth, boolean isLargerHeight) {
        byte param = 0;
        // Flags combine: width alone gives 16, height alone 1, both 17.
        if (isLargerWidth) param |= 16;
        if (isLargerHeight) param |= 1;
        return new byte[]{ControlCode.GS.code, 33, param};
    }


    /**
     * 自动关机功能
     * @param min 自动关机间隔
     */
    public static byte[] autoPowerOff(int min) {
        // Only the low 8 bits of min are sent.
        return new byte[]{ControlCode.ESC.code, 120, (byte) min};
    }
}
