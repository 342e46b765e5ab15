package com.zenvilin.printer;

/**
 * Used as the alignment argument for print commands.
 */
public enum MouseButton {
	Left,
	Middle,
	Right
}
