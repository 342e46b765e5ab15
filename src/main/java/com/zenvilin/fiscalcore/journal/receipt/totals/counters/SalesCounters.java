package com.zenvilin.fiscalcore.journal.receipt.totals.counters;

import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.journal.FiscalFormat;
import com.zenvilin.fiscalcore.journal.IRecRender;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;

/**
 * Money sums by counter. A counter never set holds zero; Get() is the sell sum, the register's
 * sales gross. Two sets compare equal when the sell, buy and refund sums are equal.
 */
public class SalesCounters implements Serializable, Comparable<SalesCounters>
{
	private static final long serialVersionUID = 1L;

	/** The counters of sales, in the order they are printed and stored. */
	public static final Counter[] SALES = { Counter.SELL, Counter.SELL_REFUND, Counter.BUY, Counter.BUY_REFUND };

	private final EnumMap<Counter, BigDecimal> values = new EnumMap<Counter, BigDecimal>(Counter.class);

	public BigDecimal Get(Counter counter)
	{
		BigDecimal v = values.get(counter);
		return v == null ? BigDecimal.ZERO : v;
	}

	public BigDecimal Get()
	{
		return Get(Counter.SELL);
	}

	public void Set(Counter counter, BigDecimal value)
	{
		values.put(counter, value);
	}

	public void Add(Counter counter, BigDecimal value)
	{
		values.put(counter, Get(counter).add(value));
	}

	public void clear()
	{
		values.clear();
	}

	@Override
	public int compareTo(SalesCounters other)
	{
		for (Counter c : SALES)
		{
			int r = Get(c).compareTo(other.Get(c));
			if (r != 0)
				return r;
		}
		return 0;
	}

	/**
	 * Prints each counter that was set, one pair a line.
	 */
	public void Print(DocPrinter printer, IRecRender render)
	{
		for (Map.Entry<Counter, BigDecimal> e : values.entrySet())
			printer.printPair(render.getCounterName(e.getKey()), FiscalFormat.formatValue(e.getValue()));
	}
}
