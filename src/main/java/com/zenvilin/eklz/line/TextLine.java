/*
 * The base of the 16- and 40-character archive lines: it reports FragmentType.Text and its
 * toString is the stored text, which the subclass constructor has already cut.
 */
package com.zenvilin.eklz.line;

import com.zenvilin.fiscal.fragments.Fragment;
import com.zenvilin.fiscal.fragments.FragmentType;

/**
 * A text line of an archived document.
 */
public abstract class TextLine extends Fragment
{
	private static final long serialVersionUID = 1L;

	private final String text;

	protected TextLine(String text)
	{
		this.text = text;
	}

	@Override
	public FragmentType getType()
	{
		return FragmentType.Text;
	}

	@Override
	public String toString()
	{
		return this.text;
	}
}
