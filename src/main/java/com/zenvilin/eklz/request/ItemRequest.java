package com.zenvilin.eklz.request;

import com.zenvilin.protocol.MessageType;

import java.math.BigDecimal;

/**
 * An item of the open document: its mode (the document kind), department, count and total.
 */
public class ItemRequest extends Request
{
	private static final long serialVersionUID = 1L;

	private final MessageType mode;
	private final int dpt;
	private final BigDecimal count;
	private final BigDecimal total;

	public ItemRequest(MessageType mode, int dpt, BigDecimal count, BigDecimal total)
	{
		super(Command.Sell, false);
		this.mode = mode;
		this.dpt = dpt;
		this.count = count;
		this.total = total;
	}

	public MessageType getMode()
	{
		return this.mode;
	}

	public BigDecimal getAmount()
	{
		return this.total;
	}
}
