package com.zenvilin.config;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one section of the config: moves forward to its start tag, hands each element inside it
 * that a handler names to that handler's listener, and stops at the section's end tag.
 */
public class ConfigParser
{
	private final ElementHandler[] handlers;
	private final String section;

	public ConfigParser(ElementHandler[] handlers, String section)
	{
		this.handlers = handlers;
		this.section = section;
	}

	/**
	 * Text inside a handled element goes to that handler's listener, other text to listener.
	 * Returns quietly when the section is absent.
	 */
	public void parse(ElementHandler.ConfigListener listener, ConfigContext context) throws XmlPullParserException
	{
		XmlPullParser parser = context.getParser();
		try
		{
			int event = parser.getEventType();
			while (!(event == XmlPullParser.START_TAG && section.equals(parser.getName())))
			{
				if (event == XmlPullParser.END_DOCUMENT)
					return;
				event = parser.next();
			}
			int depth = parser.getDepth();
			ElementHandler.ConfigListener current = listener;
			String tag = section;
			while (true)
			{
				event = parser.next();
				if (event == XmlPullParser.END_DOCUMENT)
					return;
				if (event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					return;
				if (event == XmlPullParser.START_TAG)
				{
					tag = parser.getName();
					current = listener;
					for (ElementHandler handler : handlers)
					{
						if (handler.getTag().equals(tag))
						{
							current = handler.getListener();
							current.onElement(tag, context);
						}
					}
				}
				else if (event == XmlPullParser.TEXT && !parser.isWhitespace())
					current.onText(tag, parser.getText());
			}
		}
		catch (IOException e)
		{
			throw new XmlPullParserException(e.toString(), parser, e);
		}
	}
}
