package com.zenvilin.config;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The config parser at its current element, with the errors that the devices reported while the
 * config was read. getString, getInt and getBoolean read the same attributes as getAttribute and
 * getIntAttribute.
 */
public class ConfigContext
{
	private final XmlPullParser parser;
	private final List<Exception> errors = new ArrayList<Exception>();

	public ConfigContext(XmlPullParser parser)
	{
		this.parser = parser;
	}

	public XmlPullParser getParser()
	{
		return parser;
	}

	/**
	 * @return the attribute of the current element, or null when it is absent
	 */
	public String getAttribute(String name)
	{
		return parser.getAttributeValue(null, name);
	}

	/**
	 * @return the attribute as a number, or defaultValue when it is absent
	 * @throws XmlPullParserException when the attribute is not a number
	 */
	public int getIntAttribute(String name, int defaultValue) throws XmlPullParserException
	{
		String value = getAttribute(name);
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new XmlPullParserException(String.format("Invalid %s='%s'", name, value), parser, e);
		}
	}

	public String getString(String name) throws XmlPullParserException
	{
		return getAttribute(name);
	}

	public int getInt(String name, int defaultValue) throws XmlPullParserException
	{
		return getIntAttribute(name, defaultValue);
	}

	public boolean getBoolean(String name, boolean defaultValue) throws XmlPullParserException
	{
		String value = getAttribute(name);
		if (value == null)
			return defaultValue;
		return Boolean.parseBoolean(value.trim());
	}

	public void reportError(Exception error)
	{
		errors.add(error);
	}

	public List<Exception> getErrors()
	{
		return errors;
	}
}
