package com.zenvilin.encoding;

import java.nio.charset.Charset;

/**
 * A printer code page: the charset that text is encoded with. Instances are compared by identity,
 * so two sets over one charset stay apart.
 */
public final class CommandSet
{
	private final Charset charset;

	CommandSet(Charset charset)
	{
		this.charset = charset;
	}

	public byte[] encode(String text)
	{
		return text.getBytes(charset);
	}
}
