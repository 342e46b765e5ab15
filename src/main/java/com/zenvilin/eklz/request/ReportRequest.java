package com.zenvilin.eklz.request;

import com.zenvilin.eklz.line.TextLine16;
import com.zenvilin.eklz.line.TextLine40;
import com.zenvilin.fiscal.fragments.Fragment;
import com.zenvilin.fiscal.fragments.FragmentType;
import com.zenvilin.protocol.ByteSize;

/**
 * A request that starts or continues a report; its pages come as text lines, or as records when
 * it is binary.
 */
public abstract class ReportRequest extends Request
{
	private static final long serialVersionUID = 1L;

	protected ReportRequest(Command command, boolean text)
	{
		super(command, text);
	}

	@Override
	public Class<?> getExpectedType()
	{
		return textType();
	}

	/**
	 * A binary page names its record by the FragmentType ordinal after the status byte.
	 */
	@Override
	public Class<?> resolveResponseType(byte[] reply)
	{
		return reply[2] != 0 || this.isText() ? super.resolveResponseType(reply) : pageType(reply[3]);
	}

	/**
	 * The record class of a binary page of type t: the fiscal.fragments class of that name, or
	 * the text line of the set line length.
	 */
	public static Class<?> pageType(int t)
	{
		FragmentType type = FragmentType.values()[t];

		if (type == FragmentType.Text)
			return getStrLength() == ByteSize._16 ? TextLine16.class : TextLine40.class;
		try
		{
			return Class.forName(Fragment.class.getPackageName() + "." + type + "Fragment");
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
