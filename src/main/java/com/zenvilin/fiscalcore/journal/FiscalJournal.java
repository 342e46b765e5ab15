/*
 * Runs a receipt journal against fiscal memory alone, with no EKLZ or other device. There is no
 * configuration to read, opening is never refused and the journal never reports itself blocked.
 * The serial number is read from and written to fiscal memory. Each receipt header prints that
 * serial with the open date, and the KPK with the fiscalization date.
 */
package com.zenvilin.fiscalcore.journal;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 Журнал, работающий только с фискальной памятью
 */
public class FiscalJournal extends RecJournalBase<RecJournalBaseState> {

	/**
	 Фискальная память
	 */
	private FiscalMemory fiscalData;

	/**
	 Создает фискальный журнал
	 @param fiscalData	фискальная память
	 @param journalState	файл состояния журнала
	 */
	public FiscalJournal(FiscalMemory fiscalData, File journalState) {
		super(journalState);
		this.fiscalData = fiscalData;
	}

	@Override
	protected boolean initialize(ConfigContext context) {
		return true;
	}

	@Override
	public void onElement(String name, ConfigContext context) throws XmlPullParserException {
	}

	@Override
	public void onText(String name, String text) {
	}

	@Override
	protected boolean prepareOpen() {
		return true;
	}

	@Override
	public boolean isBlocked() {
		return false;
	}

	@Override
	public String getSerial() {
		return fiscalData.getSerial();
	}

	@Override
	public boolean recordSerial(Date setDate, String serial) {
		try {
			// A failed write to fiscal memory is reported as false rather than thrown.
			fiscalData.recordSerial(setDate, serial);
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public String getFiscalId() {
		// This returns the same fixed string whatever the fiscal memory holds.
		return "XXXXXXXXXXXX";
	}
	
	@Override
	protected void beginReceipt() {
		printPair(fiscalFormat.formatSerial(fiscalData.getSerial()), fiscalFormat.formatDate(getOpenDate()));
		printPair(fiscalFormat.formatKpk(fiscalData.getKpk()), fiscalFormat.formatDate(fiscalData.getFiscalDate()));
	}

}
