/*
 * An immutable, serializable holder for a unit serial string; EklzState keeps it in its document
 * state and RegistrationLine copies its value.
 */
package com.zenvilin.eklz;

import java.io.Serializable;

/**
 * Serial number of an EKLZ unit.
 */
public class EklzNumber implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String value;

	public EklzNumber(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return this.value;
	}
}
