package com.zenvilin.eklz.line;

import com.zenvilin.eklz.Text16;

/**
 * A text line of at most 16 characters.
 */
public class TextLine16 extends TextLine
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty line, for Marshaller to fill from a report page.
	 */
	TextLine16()
	{
		this("");
	}

	public TextLine16(String text)
	{
		super(new Text16(text).getValue());
	}
}
