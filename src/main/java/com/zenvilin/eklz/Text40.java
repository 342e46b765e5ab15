package com.zenvilin.eklz;

import java.io.Serializable;

/**
 * A text of at most 40 characters; a longer one is cut.
 */
public class Text40 implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String value;

	public Text40(String value)
	{
		this.value = value.length() > 40 ? value.substring(0, 40) : value;
	}

	public String getValue()
	{
		return this.value;
	}
}
