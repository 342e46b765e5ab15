/*
 * Carries the unit's EKLZ number and gives it as the text answer that TextResponse's toString
 * prints.
 */
package com.zenvilin.eklz.response;

import com.zenvilin.eklz.EklzNumber;

/**
 * The unit's EKLZ number.
 */
public class EklzNumberResponse extends TextResponse
{
	private static final long serialVersionUID = 1L;

	public EklzNumber eklzNumber = new EklzNumber("");

	@Override
	public String getText()
	{
		return this.eklzNumber.getValue();
	}
}
