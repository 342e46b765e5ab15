package com.zenvilin.eklz;

import java.io.Serializable;

/**
 * A text of at most 16 characters; a longer one is cut.
 */
public class Text16 implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String value;

	public Text16(String value)
	{
		this.value = value.length() > 16 ? value.substring(0, 16) : value;
	}

	public String getValue()
	{
		return this.value;
	}
}
