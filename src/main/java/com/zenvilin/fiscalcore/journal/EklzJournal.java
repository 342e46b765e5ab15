/*
 * Keeps a receipt journal in step with an EKLZ device and also stores data in fiscal memory
 * through the inherited journal state. Commodity lines, adjustments, cancels and closes are
 * forwarded to the EKLZ as the base journal accepts them. Closing a document runs the EKLZ-side
 * work for its type and then prints the trailer and any EKLZ report. Opening, initialization and
 * the block check compare the journal's day totals with the EKLZ's totals. If they differ, shift
 * work stops until the day is closed with the EKLZ figures.
 */
package com.zenvilin.fiscalcore.journal;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.device.DeviceException;
import com.zenvilin.protocol.MessageType;
import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.Eklz;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.reports.eklz.AllReports;
import com.zenvilin.fiscalcore.journal.reports.eklz.DateRangeReport;
import com.zenvilin.fiscalcore.journal.reports.eklz.DayOpenReport;
import com.zenvilin.fiscalcore.journal.reports.eklz.KpkReport;
import com.zenvilin.fiscalcore.journal.reports.eklz.TotalsCallback;
import com.zenvilin.fiscalcore.journal.reports.eklz.ZNumberReport;
import com.zenvilin.fiscalcore.journal.reports.eklz.ZRangeReport;
import com.zenvilin.fiscalcore.journal.reports.eklz.ZReport;
import com.zenvilin.fiscalcore.journal.report.request.DateReportRequest;
import com.zenvilin.fiscalcore.journal.report.request.NumberReportRequest;
import com.zenvilin.fiscalcore.journal.receipt.RecState;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.item.AdjRecItem;
import com.zenvilin.fiscalcore.journal.receipt.item.CommodityRecItem;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;
import com.zenvilin.fiscalcore.transaction.TransactionRecorder;
import com.zenvilin.util.text.ResourceKey;
import com.zenvilin.util.text.ResourceText;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 Журнал для работы с ЭКЛЗ
 */
public class EklzJournal extends RecJournal2 {
	
	/**
	 Устройство ЭКЛЗ
	 */
	private Eklz eklz;
	
	/**
	 Создает журнал для работы с ЭКЛЗ
	 @param memory			фискальная память
	 @param eklz			устройство ЭКЛЗ, связанное с данным журналом
	 @param journalState	файл состояния журнала
	 */
	public EklzJournal(FiscalMemory memory, Eklz eklz, File journalState) {
		super(memory, journalState);
		this.eklz = eklz; 
	}

	/** 
	 Возвращает тип чека в формате ЭКЛЗ
	 */
	private MessageType currentEklzType() {
			if (getState() != RecState.Opened)
				return null;
			
			switch (getRecType()) {
				case Sell:
					return MessageType.Sell;
				case Buy:
					return MessageType.Buy;
				case SellRefund:
					return MessageType.SellRefund;
				case BuyRefund:
					return MessageType.BuyRefund;
			}
		return null;
	}

	@Override
	protected boolean canAddCommodity(CommodityRecItem item) {
		// The base check runs first, so a line the journal rejects never reaches the EKLZ.
		if (!super.canAddCommodity(item))
			return false;
		
		try {
			if (eklz.isAvailable()) {
				MessageType eklzType = currentEklzType();
				if (eklzType != null)
					eklz.addCommodity(eklzType, getDepartment(), item.getCount(), item.getTotal());
			}
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);			
		}
	}

	@Override
	protected boolean canAddAdjustment(AdjRecItem item) {
		if (!super.canAddAdjustment(item))
			return false;
			
		try {
			if (eklz.isAvailable()) {
				// Adjustments go to the EKLZ only while it holds an open document. A discount or
				// surcharge on a receipt type the EKLZ never opened is kept only in the journal.
				if (eklz.hasOpenDocument()) {
					if (item.isDiscount())
						eklz.addDiscount(item.getTotal());
					else
						eklz.addSurcharge(item.getTotal());
				}
			}
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);			
		}
	}

	@Override
	protected void beginReceipt() {
		super.beginReceipt();
		// The formatted serial is printed right after the base header on every receipt.
		printLine(DocPrinter.Alignment.Left, fiscalFormat.formatSerial(getFiscalData().getSerial()));
	}
	
	@Override
	public boolean canOpen(RecType recType, Date openDate) {
		
		// For fiscal document types, an attached EKLZ that does not answer makes opening fail with
		// a hardware fault instead of returning false.
		if (recType.getIsFiscal()) {
			if (eklz.isAvailable()) {
				if (!eklz.isResponding())
					throw new JournalException(JournalException.JournalErrorCode.HardwareFault,
						ResourceText.getText(ResourceKey.ERROR_EJFDE_EKLZ_NOTRESPOND));
			}
		}
		
		if (recType.getIs24Hour()) {
			if (eklz.isAvailable()) {
				// A mismatch between journal and EKLZ day totals blocks every 24-hour document
				// until the totals agree.
				if (hasTotalsMismatch())
					throw new JournalException(JournalException.JournalErrorCode.Blocked,
						ResourceText.getText(ResourceKey.ERROR_EJ_BLOCKED));
						
				// The open date may not precede the EKLZ's last document date. For example, a last
				// date of 10:05 and an open date of 10:00 give compareTo > 0 and are rejected.
				if (eklz.getLastDocDate().compareTo(openDate) > 0)
					throw new JournalException(JournalException.JournalErrorCode.LastDocOlder,
						ResourceText.getText(ResourceKey.ERROR_EJFDE_EKLZ_DOCDATEEARLIER));
			}
		}
		
		return super.canOpen(recType, openDate);
	}

	@Override
	protected boolean canClose(Date closeDate) {

		try {
				// fiscalDoc selects the fiscal title in the trailer, and kpkDoc also adds the EKLZ
				// serial and KPK pair. EKLZClose sets neither, so its document has no title.
				boolean fiscalDoc = false;
				boolean kpkDoc = false;
				
				switch (getRecType()) {
					case Sell:
					case Buy:
					case SellRefund:
					case BuyRefund:
						if (eklz.isAvailable())
							eklz.closeDocument(false, closeDate, 0);
						
						fiscalDoc = true;
						kpkDoc = true;
				
					break;
					
					case ZReport:
						if (this.getFiscalData().isFiscalized()) {
							
							// The EKLZ shift close and the fiscal memory day record are wrapped in
							// one TransactionRecorder pair so they are recorded together.
							TransactionRecorder.begin();
		
							SalesCounters sales;
							// This runs before the EKLZ shift is closed, while the EKLZ still holds
							// the day's totals. On a mismatch, the EKLZ's totals are written to
							// fiscal memory in place of the journal's.
							if (hasTotalsMismatch()) {
								// если итоги ККМ и ЭКЛЗ сошлись не полностью
								sales = eklz.getDayTotals();
								printMessage(ResourceKey.MSG_EJFDE_DAYTOTALSDIFFER);
								printMessage(ResourceKey.MSG_EJFDE_DAYTOTALSFROMEKLZ);
							} else {
								sales = getDayTotals().getSalesTotals();
							}
							
							// Закрываем смену в ЭКЛЗ
							if (eklz.isAvailable())
								eklz.closeDay(closeDate, getCashier());

							this.getFiscalData().writeZReport(closeDate, sales);
							
							TransactionRecorder.end();
						} 
						
						fiscalDoc = true;
						kpkDoc = true;
						
					break;
					case FiscalReport:
						fiscalDoc = true;
					break;
					
					case Register:
						
						printText(String.format("Фискализация ККМ №%s", this.getFiscalData().getSerial()));
						
						int zNum = this.getFiscalData().getZReportCount();
						String kkmType = "R1 Front-TK";
						String kkmSerial = getFiscalData().getSerial();
						
						// The EKLZ registration and the fiscal memory records (registration, then
						// serial with the same Z number) share one recorder transaction.
						TransactionRecorder.begin();
						
						eklz.register(
							false, 
							closeDate, 
							kkmSerial,
							getNewTaxpayerNumber(),
							this.getNewFiscalId(),
							zNum, 
							kkmType);
							
						this.getFiscalData().writeFiscalization(closeDate, zNum, getNewTaxpayerNumber(), this.getNewFiscalId(), this.getNewPassword());

						this.getFiscalData().recordSerial(closeDate, eklz.getKkmSerial(), zNum);

						TransactionRecorder.end();

						printText(String.format("Фискализация выполнена КПК %s", eklz.getKpk()));
						
						fiscalDoc = true;
						kpkDoc = true;
					break;
					
					case EKLZActivate:
					
						printText(fiscalFormat.formatSerial(eklz.getKkmSerial()));
	
						int activationZNum = this.getFiscalData().getZReportCount();
						String activationKkmType = "R1 Front-TK";
						
						TransactionRecorder.begin();
						
						// Activation registers the EKLZ from the header lines and serial already
						// stored in the journal state, and records only the serial afterwards.
						eklz.register(
							false, 
							closeDate, 
							this.getFiscalData().getSerial(), 
							this.getFiscalData().getTaxpayerNumber(), 
							this.getFiscalData().getFiscalId(), 
							activationZNum, 
							activationKkmType );
							
						this.getFiscalData().recordSerial(closeDate, eklz.getKkmSerial(), activationZNum);
						
						TransactionRecorder.end();
						
						fiscalDoc = true;
						kpkDoc = true;
					
					break;
					

					case EKLZClose:
					
					eklz.closeEklz();
					printLine(DocPrinter.Alignment.Center, "АРХИВ ЭКЛЗ ЗАКРЫТ");
					
					break;
				}
			
			if (fiscalDoc) {
				if (this.getFiscalData().isFiscalized()) {
					printFiscalTitle();
					if (kpkDoc && (eklz.isAvailable())) 
						printFiscalLines(formatPair(fiscalFormat.formatSerial(eklz.getKkmSerial()), eklz.getKpk()));
				} else 
					printLine(DocPrinter.Alignment.Center, "***Нефискальный режим***");
			}
			
			// The EKLZ report is printed after the trailer, so it follows the fiscal title on
			// paper.
			switch (this.getRecType()) {
				case ZReport:
					// Печатаем отчет ЭКЛЗ
					if (eklz.isAvailable())
						eklz.reportZWithCallback(true, eklz.getLastZNumber() == 0 ? 0 : eklz.getLastZNumber() - 1, new TotalsCallback(this, fiscalFormat));
				return true;
				
				case Register:
				case EKLZActivate:
					// Печатаем отчет ЭКЛЗ
					if (eklz.isAvailable())
						eklz.reportAllWithCallback(true, new TotalsCallback(this, fiscalFormat));
				return true;
			}
			
			return true;
			
		} catch (RuntimeException ex) {
			// If an InvocationTargetException wraps a FiscalException, the inner device error is
			// printed before the general error.
			if (ex.getCause() != null && ex.getCause() instanceof InvocationTargetException &&
					ex.getCause().getCause() !=null && ex.getCause().getCause() instanceof DeviceException) {
				printError(ResourceKey.MSG_ERROR, (Exception)ex.getCause().getCause());
			}
			ex.printStackTrace();
			printError(ResourceKey.MSG_ERROR, ex);
			
		} catch (IOException ex) {
			ex.printStackTrace();
			printError(ResourceKey.MSG_ERROR, ex);
		} 
		// Reached only after an exception; every branch that completes normally returns true. A
		// recorder transaction the exception left open is dropped.
		TransactionRecorder.cancel();
		return false;
	}
	
	@Override
	protected boolean canCancel() {
		// The EKLZ document is cancelled before the journal's own cancel, whatever the base
		// returns.
		if (eklz.isAvailable())
			eklz.cancelDocument();
		
		return super.canCancel();
	}

	@Override
	protected boolean initialize(ConfigContext context) throws XmlPullParserException{
		
		if (!super.initialize(context))
			return false;

		// A journal whose EKLZ does not respond fails initialization even if the base setup
		// succeeded.
		if (!eklz.isResponding())
			return false;
		
		if (eklz.isAvailable()) {
			// When the EKLZ requires an open day but the local totals show none, the open date is
			// read from the EKLZ totals for the last Z number. The local day is then opened with
			// that date, but only if the report found one.
			if (eklz.isDayOpenRequired() && !getDayTotals().getDayOpened()) {
				DayOpenReport report = new DayOpenReport(this, fiscalFormat);
				eklz.reportZTotals(false, eklz.getLastZNumber(), report);
				if (report.hasOpenDate())
					getDayTotals().OpenDay(report.getOpenDate(), getGrandTotals());
			}
		}
		
		return true;
	}

	/**
	 * The Z, KPK, range and full reports below are read from the EKLZ. Each is passed to
	 * report as a document item.
	 */
	public boolean printZReportByNumber(int number) {
		return report(new ZReport(eklz, number));
	}
	    
	public boolean printZNumberReport(int number) {
		return report(new ZNumberReport(eklz, number));
	}
	
	public boolean printKpkReport(int kpk) {
		return report(new KpkReport(eklz, kpk));
	}
	
	public boolean reportZRange(boolean full, int fromZ, int toZ) {
		return report(new ZRangeReport(eklz, full, fromZ, toZ));
	}
	
	public boolean reportAll() {
		return report(new AllReports(eklz));
	}
	
	public boolean reportDateRange(boolean full, Date fromDate, Date toDate){
		return report(new DateRangeReport(eklz, full, fromDate, toDate));
	}
	
	@Override
	public boolean reportByDate(boolean full, Date fromDate, Date toDate) {
		// The date and number range reports are built from the fiscal memory state instead of the
		// EKLZ.
		return report(new DateReportRequest(this.getFiscalData(), full, fromDate, toDate));
	}	   
	
	@Override
	public boolean reportByNumber(boolean full, int fromZ, int toZ) {
		return report(new NumberReportRequest(this.getFiscalData(), full, fromZ, toZ));
	}

	// Проверка итогов ККМ и ЭКЛЗ
	private boolean hasTotalsMismatch() {
		// Any difference reported by compareTo counts as a mismatch.
		if (getDayTotals().getSalesTotals().compareTo(eklz.getDayTotals()) != 0)
			return true;
		
		return false;
	}

	// Переопределение для ЭКЛЗ
	@Override
	public boolean isBlocked() {
		// Every check prints its own diagnostic line, and block collects whether any of them
		// forbids work, so all problems are shown in one pass.
		boolean block = false;

		if (eklz.isResponding())
			printText(fiscalFormat.formatSerial(eklz.getKkmSerial()));
		else {
			printText("ЭКЛЗ НЕ ОТВЕЧАЕТ ИЛИ НЕ ПОДКЛЮЧЕНА!");
			block = true;
		}			

		if (!this.getFiscalData().isInitialized()) {
			printText("ФП НЕ ИНИЦИАЛИЗИРОВАНА!");
			block = true;
		} else
			if (this.getFiscalData().isFiscalized()) {
				if (eklz.isResponding()) {
					if (eklz.isAvailable()) {
						if (!eklz.getKkmSerial().equals(this.getFiscalData().getSerial())) {
							printText("ЭКЛЗ АКТИВИРОВАНА В СОСТАВЕ ДРУГОЙ ККМ");
							block = true;
						} else {
							// An EKLZ document left open is cancelled here and does not block the
							// journal; a nearly full EKLZ only prints a warning.
							if (eklz.hasOpenDocument()) {
								printText(String.format("В ЭКЛЗ открыт документ на сумму %s. Отмена.", fiscalFormat.formatValue(eklz.getOpenDocAmount())));
								eklz.cancelDocument();
							}
							
							if (eklz.isNearFull())
								printText("ЭКЛЗ БЛИЗКА К ЗАПОЛНЕНИЮ!");
	
							if (hasTotalsMismatch()) {
								printMessage(ResourceKey.MSG_EJFDE_DAYTOTALSDIFFER);
								block = true;
							}
						}
					} else {
						printText("ЭКЛЗ НЕ АКТИВИРОВАНА!");
						block = true;
					}
				}
			} else {
				// An unfiscalized register with an active EKLZ is blocked. Without one, the
				// not-fiscalized notice is printed but does not set the block.
				if (eklz.isResponding() && eklz.isAvailable()) {
					printText("ЭКЛЗ АКТИВИРОВАНА В СОСТАВЕ ДРУГОЙ ККМ");	
					block = true;
				}
				printText("ККМ НЕ ФИСКАЛИЗИРОВАНА");
			}

		return block;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// The EKLZ's closing flag is reset each time the journal is entered, after the base
		// handling.
		eklz.resetClosing();
	}
	
	public void resetEklz() {
		eklz.reset();
	}
	
}
