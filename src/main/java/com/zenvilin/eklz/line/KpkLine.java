package com.zenvilin.eklz.line;

import com.zenvilin.eklz.Kpk;
import com.zenvilin.fiscal.fragments.KpkFragment;

/**
 * The closing KPK of an archived document.
 */
public class KpkLine extends KpkFragment
{
	private static final long serialVersionUID = 1L;

	public KpkLine(Kpk kpk)
	{
		super(kpk);
	}
}
