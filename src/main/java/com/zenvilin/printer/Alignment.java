/*
 * Horizontal text alignments passed to setAlign on a printer.
 */
package com.zenvilin.printer;

public enum Alignment {
	Left,
	Middle,
	Right
}
