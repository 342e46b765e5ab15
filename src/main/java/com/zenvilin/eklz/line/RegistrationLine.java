package com.zenvilin.eklz.line;

import com.zenvilin.eklz.EklzNumber;
import com.zenvilin.fiscal.fragments.KkmHeaderFragment;

/**
 * The registration line of an activation document, read as a KKM header: the EKLZ number in the
 * model place, the KKM serial number, and the INN in the registration place.
 */
public class RegistrationLine extends KkmHeaderFragment
{
	private static final long serialVersionUID = 1L;

	public RegistrationLine(String kkmNumber, EklzNumber eklzNumber, String inn)
	{
		super(eklzNumber.getValue(), kkmNumber, inn);
	}
}
