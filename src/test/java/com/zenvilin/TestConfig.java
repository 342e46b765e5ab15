package com.zenvilin;

import com.zenvilin.config.ConfigContext;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds the config context that the project reads its settings from, out of XML text.
 */
public final class TestConfig
{
	private TestConfig() {}

	/**
	 * @return a context at the first element of xml, as the board hands it to a device
	 */
	public static ConfigContext element(String xml) throws Exception
	{
		XmlPullParser parser = new KXmlParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return new ConfigContext(parser);
	}
}
