package com.zenvilin.fiscalcore;

import com.zenvilin.printer.PrinterApi;
import com.zenvilin.printer.PrinterStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints documents on every configured printer and records each document for its copy. Lines
 * are 40 columns wide; {wh=w}, {wh=h} and {wh=wh} in a text switch double width, height or both
 * on, {wh} switches them off. A fiscal line is printed on the original only, a block is printed
 * on the copy only.
 */
public class DocPrinter
{
	public enum Alignment
	{
		Left,
		Center,
		Right;

		/**
		 * @return the alignment with that ordinal, or null
		 */
		public static Alignment forValue(int value)
		{
			return value >= 0 && value < values().length ? values()[value] : null;
		}
	}

	public static final int LINE_WIDTH = 40;

	private static final Pattern STYLE = Pattern.compile("\\{wh(?:=(w|h|wh))?\\}");

	private final List<PrinterApi> printers;
	/** The current document as printed on its copy; a line entry ends with '\n'. */
	private final List<String> copy = new ArrayList<String>();

	public DocPrinter(List<PrinterApi> printers)
	{
		this.printers = printers;
	}

	/**
	 * Sends each printer its job buffer and starts recording a new copy.
	 */
	public void startDocument()
	{
		flush();
		copy.clear();
	}

	public void flush()
	{
		for (PrinterApi p : printers)
			p.printBuffer();
	}

	public void reset()
	{
		for (PrinterApi p : printers)
			p.reset();
	}

	public boolean isAvailable()
	{
		return !printers.isEmpty();
	}

	public boolean isOnline()
	{
		for (PrinterStatus s : getStatuses())
		{
			if (s.isOffLine())
				return false;
		}
		return isAvailable();
	}

	public List<PrinterApi> getPrinters()
	{
		return printers;
	}

	public List<PrinterStatus> getStatuses()
	{
		List<PrinterStatus> result = new ArrayList<PrinterStatus>();
		for (PrinterApi p : printers)
			result.add(p.getStatus());
		return result;
	}

	// Prints text, switching the style at each command in it, then the line end when asked.
	private void send(String text, boolean lineEnd)
	{
		Matcher m = STYLE.matcher(text);
		int start = 0;
		while (m.find())
		{
			sendText(text.substring(start, m.start()));
			String mode = m.group(1) == null ? "" : m.group(1);
			for (PrinterApi p : printers)
				p.setStyle(mode.contains("w"), mode.contains("h"));
			start = m.end();
		}
		sendText(text.substring(start));
		if (lineEnd)
		{
			for (PrinterApi p : printers)
				p.printFooter();
		}
	}

	private void sendText(String text)
	{
		if (text.isEmpty())
			return;
		for (PrinterApi p : printers)
			p.printText(text);
	}

	public void printLine(String text)
	{
		send(text, true);
		copy.add(text + "\n");
	}

	public void printRaw(String text)
	{
		send(text, false);
		copy.add(text);
	}

	public void printChar(char c)
	{
		printRaw(String.valueOf(c));
	}

	public void printCommand(String cmd)
	{
		printRaw(cmd);
	}

	public void printPair(String key, String value)
	{
		for (String line : formatPair(key, value))
			printLine(line);
	}

	public void printFiscalLine(String text)
	{
		send(text, true);
	}

	public void printBlock(String text)
	{
		copy.add(text + "\n");
	}

	public void cutPaper()
	{
		for (PrinterApi p : printers)
			p.feed();
		copy.add("");
	}

	/**
	 * Prints the recorded copy of the last document.
	 */
	public boolean printCopy()
	{
		flush();
		for (String entry : copy)
		{
			if (entry.isEmpty())
			{
				for (PrinterApi p : printers)
					p.feed();
			}
			else if (entry.endsWith("\n"))
				send(entry.substring(0, entry.length() - 1), true);
			else
				send(entry, false);
		}
		return true;
	}

	private static int width(String text)
	{
		return STYLE.matcher(text).replaceAll("").length();
	}

	/**
	 * Pads text on the left to center or right-align it in the line; a left-aligned or too long
	 * text is returned unchanged. Style commands take no columns.
	 */
	public String align(Alignment align, String text)
	{
		int free = LINE_WIDTH - width(text);
		if (free <= 0)
			return text;
		switch (align)
		{
			case Center:
				return " ".repeat(free / 2) + text;
			case Right:
				return " ".repeat(free) + text;
			default:
				return text;
		}
	}

	/**
	 * Key on the left and value on the right of one line, or, when both do not fit with a space
	 * between, the key and then the right-aligned value on the next line.
	 */
	public List<String> formatPair(String key, String value)
	{
		List<String> lines = new ArrayList<String>();
		int free = LINE_WIDTH - width(key) - width(value);
		if (free >= 1)
			lines.add(key + " ".repeat(free) + value);
		else
		{
			lines.add(key);
			lines.add(align(Alignment.Right, value));
		}
		return lines;
	}
}
