package com.zenvilin.eklz;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A money amount kept by the EKLZ.
 */
public class Amount implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final BigDecimal value;

	public Amount(BigDecimal value)
	{
		this.value = value;
	}

	public BigDecimal getValue()
	{
		return this.value;
	}
}
