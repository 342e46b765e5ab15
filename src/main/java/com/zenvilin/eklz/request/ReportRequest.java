package com.zenvilin.eklz.request;

/**
 * A request that starts or continues a report; its pages come as text lines.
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
}
