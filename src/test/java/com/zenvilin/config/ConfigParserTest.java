/*
 * Tests the section parser and the config context: a ConfigParser built from tag handlers and a
 * section name walks one section, passing matching elements and their text to a listener, and the
 * context converts attribute values, reporting a malformed number as XmlPullParserException.
 */
package com.zenvilin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.TestConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigParserTest
{
	/**
	 * Records what the parser hands on.
	 */
	private static class Recorder implements ElementHandler.ConfigListener
	{
		/**
		 * Entries are "tag:Name:Length" per element and "tag=text" per text.
		 */
		final List<String> seen = new ArrayList<String>();

		@Override
		public void onElement(String tag, ConfigContext context) throws XmlPullParserException
		{
			// Length defaults to -1, so an element without it records -1.
			seen.add(tag + ":" + context.getAttribute("Name") + ":" + context.getIntAttribute("Length", -1));
		}

		@Override
		public void onText(String tag, String text)
		{
			seen.add(tag + "=" + text);
		}
	}

	@Test
	public void handsEachSectionItsOwnElements() throws Exception
	{
		ConfigContext context = TestConfig.element("<FiscalCore><Other><Interface Name='x'/></Other>"
				+ "<MainBoard><Interface Name='a' Length='5'/><Skipped/><Device Name='b'>text</Device></MainBoard>"
				+ "<RecJournal Type='RJFD'><FiscalMemory Name='fm'/></RecJournal></FiscalCore>");
		Recorder board = new Recorder();
		new ConfigParser(new ElementHandler[] { new ElementHandler("Interface", board), new ElementHandler("Device", board) },
				"MainBoard").parse(board, context);
		// The Interface under Other and the unhandled Skipped are absent: only the named section's
		// handled tags reach the listener, each element before its text.
		assertEquals(List.of("Interface:a:5", "Device:b:-1", "Device=text"), board.seen);

		// The next section is read on from where the parser stands; an absent one ends quietly.
		Recorder journal = new Recorder();
		new ConfigParser(new ElementHandler[] { new ElementHandler("FiscalMemory", journal) }, "RecJournal").parse(journal, context);
		new ConfigParser(new ElementHandler[] { new ElementHandler("Device", journal) }, "Missing").parse(journal, context);
		assertEquals(List.of("FiscalMemory:fm:-1"), journal.seen);
	}

	@Test
	public void badNumberIsAConfigError() throws Exception
	{
		ConfigContext context = TestConfig.element("<Device Length='12k' Bold='true'/>");
		// "12k" is not an integer, so getInt fails instead of falling back to 0.
		assertThrows(XmlPullParserException.class, () -> context.getInt("Length", 0));
		assertTrue(context.getBoolean("Bold", false));
		// An absent attribute yields the given default.
		assertEquals(7, context.getIntAttribute("Timeout", 7));
	}
}
