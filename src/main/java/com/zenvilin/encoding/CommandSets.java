package com.zenvilin.encoding;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * The code pages the printers know. Each is one shared instance, so they serve as map keys.
 */
public final class CommandSets
{
	private static final CommandSet STANDARD = new CommandSet(Charset.forName("IBM866"));
	private static final CommandSet PRIMARY = new CommandSet(Charset.forName("windows-1251"));
	private static final CommandSet TEXT = new CommandSet(Charset.forName("UTF-8"));
	private static final CommandSet STAR = new CommandSet(Charset.forName("IBM866"));

	private static final HashMap<String, CommandSet> byName = new HashMap<String, CommandSet>();

	static
	{
		byName.put("IBM866", STANDARD);
		byName.put("windows-1251", PRIMARY);
		byName.put("UTF-8", TEXT);
	}

	private CommandSets() {}

	public static CommandSet standardSet()
	{
		return STANDARD;
	}

	public static CommandSet secondary()
	{
		return STANDARD;
	}

	public static CommandSet primary()
	{
		return PRIMARY;
	}

	public static CommandSet getDefault()
	{
		return standardSet();
	}

	public static CommandSet textSet()
	{
		return TEXT;
	}

	public static CommandSet starSet()
	{
		return STAR;
	}

	/**
	 * The set for a charset name or alias ("cp866", "cp1251"); an unsupported name throws
	 * IllegalArgumentException.
	 */
	public static synchronized CommandSet forName(String name)
	{
		Charset charset = Charset.forName(name);
		CommandSet set = byName.get(charset.name());
		if (set == null)
		{
			set = new CommandSet(charset);
			byName.put(charset.name(), set);
		}
		return set;
	}
}
