package com.zenvilin.eklz.response;

import com.zenvilin.eklz.Text16;

/**
 * Text answer of a unit activated with 16-character lines.
 */
public class TextResponse16 extends TextResponse
{
	private static final long serialVersionUID = 1L;

	public Text16 value = new Text16("");

	public void setText(String text)
	{
		this.value = new Text16(text);
	}

	@Override
	public String getText()
	{
		return this.value.getValue();
	}
}
