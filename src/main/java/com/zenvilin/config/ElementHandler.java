/*
 * Pairs an element name with the ConfigListener that ConfigParser gives that element to: onElement
 * at its start tag with the context, then onText for each non-whitespace text inside it.
 */
package com.zenvilin.config;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Binds a config element name to the listener that reads it.
 */
public class ElementHandler
{
	public interface ConfigListener
	{
		void onElement(String tag, ConfigContext context) throws XmlPullParserException;
		void onText(String tag, String text);
	}

	private final String tag;
	private final ConfigListener listener;

	public ElementHandler(String tag, ConfigListener listener)
	{
		this.tag = tag;
		this.listener = listener;
	}

	public String getTag()
	{
		return tag;
	}

	public ConfigListener getListener()
	{
		return listener;
	}
}
