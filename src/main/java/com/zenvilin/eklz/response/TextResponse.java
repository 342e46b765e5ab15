/*
 * Text answers share one toString, which prints whatever the subclass's getText returns.
 */
package com.zenvilin.eklz.response;

/**
 * An answer given as text.
 */
public abstract class TextResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	public abstract String getText();

	@Override
	public String toString()
	{
		return this.getText();
	}
}
