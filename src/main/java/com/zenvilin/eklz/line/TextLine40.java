package com.zenvilin.eklz.line;

import com.zenvilin.eklz.Text40;

/**
 * A text line of at most 40 characters.
 */
public class TextLine40 extends TextLine
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty line, for Marshaller to fill from a report page.
	 */
	TextLine40()
	{
		this("");
	}

	public TextLine40(String text)
	{
		super(new Text40(text).getValue());
	}
}
