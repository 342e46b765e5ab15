package com.zenvilin.fiscalcore.tax;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A tax and its rate in percent. The tax is included in the price, so an item of 118.00 at 18%
 * holds 18.00 of it. Two infos with the same type and rate are the same tax.
 */
public class TaxationInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final BigDecimal HUNDRED = new BigDecimal(100);

	private final TaxType type;
	private final BigDecimal rate;

	public TaxationInfo(TaxType type, BigDecimal rate)
	{
		this.type = type;
		this.rate = rate;
	}

	/**
	 * @return the tax held in total, rounded half up to kopecks
	 */
	public BigDecimal calculate(BigDecimal total)
	{
		return total.multiply(rate).divide(HUNDRED.add(rate), 2, RoundingMode.HALF_UP);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TaxationInfo))
			return false;
		TaxationInfo t = (TaxationInfo)o;
		return type == t.type && rate.compareTo(t.rate) == 0;
	}

	@Override
	public int hashCode()
	{
		return type.hashCode() * 31 + rate.stripTrailingZeros().hashCode();
	}

	@Override
	public String toString()
	{
		return String.format("НДС %s%%", rate.stripTrailingZeros().toPlainString());
	}
}
