package com.zenvilin.eklz.response;

import com.zenvilin.eklz.Kpk;

/**
 * The KPK the unit gave a closed document.
 */
public class KpkResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	public Kpk kpk = new Kpk(0, "");

	@Override
	public String toString()
	{
		return this.kpk.toString();
	}
}
