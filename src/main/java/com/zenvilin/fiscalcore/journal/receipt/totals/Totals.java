package com.zenvilin.fiscalcore.journal.receipt.totals;

import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.IntCounter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.EnumSet;

/**
 * Per counter, a money sum and how many times it was counted; payments are also kept by the kind
 * of receipt they were made on.
 */
public class Totals implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final EnumSet<Counter> PAYMENTS = EnumSet.of(Counter.CASH, Counter.CARD, Counter.BANK, Counter.TARE, Counter.VOUCHER);

	private final SalesCounters sums = new SalesCounters();
	private final EnumMap<Counter, IntCounter> counts = new EnumMap<Counter, IntCounter>(Counter.class);
	private final EnumMap<Counter, SalesCounters> payments = new EnumMap<Counter, SalesCounters>(Counter.class);

	public IntCounter getCounter(Counter counter)
	{
		IntCounter c = counts.get(counter);
		if (c == null)
		{
			c = new IntCounter();
			counts.put(counter, c);
		}
		return c;
	}

	public BigDecimal getSum(Counter counter)
	{
		return sums.Get(counter);
	}

	/**
	 * @return the payments of counter pay made on receipts of the kind counter kind
	 */
	public BigDecimal getPayment(Counter kind, Counter pay)
	{
		SalesCounters p = payments.get(kind);
		return p == null ? BigDecimal.ZERO : p.Get(pay);
	}

	protected SalesCounters getSums()
	{
		return sums;
	}

	/**
	 * Counts the counter once and adds value to its sum.
	 */
	public void add(Counter counter, BigDecimal value)
	{
		sums.Add(counter, value);
		getCounter(counter).Add(1);
	}

	/**
	 * Adds every counter of a receipt's totals; its payments are also kept under kind when the
	 * receipt has one.
	 */
	public void add(Totals rec, Counter kind)
	{
		for (Counter c : Counter.values())
		{
			int count = rec.getCounter(c).Get();
			if (count == 0)
				continue;
			sums.Add(c, rec.getSum(c));
			getCounter(c).Add(count);
			if (kind != null && PAYMENTS.contains(c))
			{
				if (!payments.containsKey(kind))
					payments.put(kind, new SalesCounters());
				payments.get(kind).Add(c, rec.getSum(c));
			}
		}
	}

	/**
	 * @return a copy of the sell, buy and refund sums
	 */
	public SalesCounters getSalesTotals()
	{
		SalesCounters result = new SalesCounters();
		for (Counter c : SalesCounters.SALES)
			result.Set(c, sums.Get(c));
		return result;
	}

	protected void clear()
	{
		sums.clear();
		counts.clear();
		payments.clear();
	}
}
