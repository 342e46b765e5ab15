package com.zenvilin.eklz.response;

import com.zenvilin.eklz.Text40;

/**
 * Text answer of a unit activated with 40-character lines.
 */
public class TextResponse40 extends TextResponse
{
	private static final long serialVersionUID = 1L;

	public Text40 value = new Text40("");

	public void setText(String text)
	{
		this.value = new Text40(text);
	}

	@Override
	public String getText()
	{
		return this.value.getValue();
	}
}
