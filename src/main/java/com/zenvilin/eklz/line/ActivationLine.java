package com.zenvilin.eklz.line;

import com.zenvilin.fiscal.fragments.DocHeaderFragment;

import java.util.Date;

/**
 * The activation line of an activation document, read as its header: the registration number
 * in the type place, the activation date, and the Z number as the document number.
 */
public class ActivationLine extends DocHeaderFragment
{
	private static final long serialVersionUID = 1L;

	public ActivationLine(Date dateTime, String serialNumber, int documentNumber)
	{
		super(serialNumber, dateTime, documentNumber);
	}
}
