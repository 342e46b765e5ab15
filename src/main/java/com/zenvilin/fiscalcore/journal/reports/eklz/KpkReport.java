/*
 * Passes its KPK number to eklz.reportKpk, which feeds that document's records to the printing
 * callback.
 */
package com.zenvilin.fiscalcore.journal.reports.eklz;

import com.zenvilin.fiscalcore.Eklz;

/**
 * The EKLZ document with that KPK.
 */
public class KpkReport extends EklzReporter
{
	private final int kpk;

	public KpkReport(Eklz eklz, int kpk)
	{
		super(eklz);
		this.kpk = kpk;
	}

	@Override
	protected void read(TotalsCallback callback)
	{
		eklz.reportKpk(true, kpk, callback);
	}
}
