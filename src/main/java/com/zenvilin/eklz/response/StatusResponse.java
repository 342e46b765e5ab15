package com.zenvilin.eklz.response;

import com.zenvilin.eklz.Amount;
import com.zenvilin.eklz.EklzNumber;
import com.zenvilin.eklz.Kpk;
import com.zenvilin.eklz.StateFlags;
import com.zenvilin.protocol.MessageType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * State of the unit and of its open document: flags, EKLZ number, document total, last KPK,
 * document mode, and the date, Z number and KKM serial of the current day.
 */
public class StatusResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	public StateFlags flags = new StateFlags();
	public EklzNumber eklzNumber = new EklzNumber("");
	public Amount total = new Amount(BigDecimal.ZERO);
	public Kpk kpkCounter = new Kpk(0, "");
	public MessageType mode = MessageType.Sell;
	public Date dateTime;
	public int zNum;
	public String kkmSerial;

	public Set<StateFlags.Flag> getFlags()
	{
		Set<StateFlags.Flag> set = EnumSet.noneOf(StateFlags.Flag.class);

		for (StateFlags.Flag flag : StateFlags.Flag.values())
		{
			if ((this.flags.bits & flag.mask()) != 0)
			{ set.add(flag); }
		}

		return set;
	}

	public Date getDateTime()
	{
		return this.dateTime;
	}

	public int getZNum()
	{
		return this.zNum;
	}

	public String getKkmSerial()
	{
		return this.kkmSerial;
	}

	public BigDecimal getTotalSum()
	{
		return this.total.getValue();
	}

	public MessageType getMode()
	{
		return this.mode;
	}

	/**
	 * The EKLZ number as text.
	 */
	public String getText()
	{
		return this.eklzNumber.getValue();
	}
}
