/*
 * Binds the journal to a fiscal memory. Receipt openings are checked against its availability and
 * last document date, and receipt headers print its serial, fiscal and taxpayer identifiers.
 * Closing Z reports and fiscalization documents writes records into it between TransactionRecorder
 * begin and end calls. Totals and the receipt persist through the base class state file, while Z
 * and registration numbers are read from fiscal memory. Initialization hands the fiscal memory its
 * own configuration element and rebuilds a zeroed sales gross counter from its records.
 */
package com.zenvilin.fiscalcore.journal;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.config.ConfigParser;
import com.zenvilin.config.ElementHandler;
import com.zenvilin.device.DeviceException;
import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.journal.JournalException.JournalErrorCode;
import com.zenvilin.fiscalcore.journal.report.request.DateReportRequest;
import com.zenvilin.fiscalcore.journal.report.request.NumberReportRequest;
import com.zenvilin.fiscalcore.journal.receipt.RecType;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.transaction.TransactionRecorder;
import com.zenvilin.logging.Log;
import com.zenvilin.util.text.ResourceKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class RecJournal2
	extends RecJournalBase<RecJournalBaseState>
{
	private FiscalMemory fiscalData;
	/**
	 * Result of the last checkPassword call; it stays false until a check succeeds and gates
	 * tax-officer receipts.
	 */
	private boolean passwordOk;
	
	public RecJournal2(
			FiscalMemory fiscalData,
			File stateFile)
	{
		super(stateFile);
		this.fiscalData = fiscalData;
	}

	public FiscalMemory getFiscalData()
	{
		return fiscalData;
	}

	@Override
	public boolean checkPassword(String password) 
	{
		// Each call overwrites the earlier result, so a wrong password withdraws access granted
		// before.
		passwordOk = password.compareTo(fiscalData.getPassword()) == 0;
		return passwordOk;
	}
	
	@Override
	protected void beginReceipt()
	{
		// Prints three header lines in order: serial with open date, fiscal id with taxpayer
		// number, then the receipt number from the grand totals counter.
		printPair(FiscalFormat.formatSerial(getFiscalData().getSerial()), FiscalFormat.formatDate(getOpenDate()));
		printPair(FiscalFormat.formatFiscalId(getFiscalData().getFiscalId()), FiscalFormat.formatTaxpayerNumber(getFiscalData().getTaxpayerNumber()));
		printText(FiscalFormat.formatReceiptNumber(getReceiptCount()));
	}

	@Override
	public boolean canOpen(RecType recType, Date openDate)
	{		
		// When fiscal memory is unavailable, fiscal receipt types are refused outright and other
		// types fall through to the base day-length check.
		if (getFiscalData().isAvailable()) 
		{
			if (recType.getIs24Hour() && getFiscalData().isFiscalized())
			{
				// A last fiscal memory document stamped after the open date, such as one from the
				// following day, makes the opening throw.
				Date lastRecDate = getFiscalData().getLastDocumentDate();
				if (lastRecDate.compareTo(openDate) > 0)
					throw new JournalException(JournalErrorCode.LastDocOlder, String.format(
							"ДАТА, ВРЕМЯ ДОКУМЕНТА (%s) РАНЬШЕ ДАТЫ, ВРЕМЕНИ ПОСЛЕДНЕГО ДОКУМЕНТА ФП (%s)",
							FiscalFormat.formatDate(openDate), FiscalFormat.formatDate(lastRecDate)));
			}
			// A tax-officer receipt needs a prior successful checkPassword on this instance.
			if (recType.getIsTaxOfficer() && !passwordOk)
			{
				throw new JournalException(JournalErrorCode.AccessFault, String.format(
						"ОТКАЗАНО В ДОСТУПЕ"));				
			}
		}
		else if (recType.getIsFiscal()) {
			return false;
		}
		return super.canOpen(recType, openDate);
	}

	/**
	 * Example: four Z reports recorded in fiscal memory give 5 as the number of the report being
	 * prepared.
	 */
	@Override
	public int getZNumber()
	{
		// Пока закрытие дня не начато счетчик z не увеличивается
		return getFiscalData().getZReportCount() + 1;
	}
	
	protected String getNewTaxpayerNumber()
	{
		// The casts require closeParams entries 0 to 2 to be strings: the Register parameters
		// taxId, regNum and password.
		return (String)closeParams[0];
	}
	
	protected String getNewFiscalId()
	{
		return (String)closeParams[1];
	}
	
	protected String getNewPassword()
	{
		return (String)closeParams[2];
	}

	protected void printFiscalTitle()
	{
		printFiscalLine(DocPrinter.Alignment.Center, "***Фискальный документ***");
		printFiscalBlock(DocPrinter.Alignment.Center, "{wh=w}КОПИЯ ДОКУМЕНТА{wh}     ");
	}

	@Override
	protected boolean canClose(Date closeDate) 
	{
		try
		{
		boolean fiscalDoc = false;
		// Sales, purchases and their refunds are only marked fiscal. A Z report writes the day's
		// sales totals to fiscal memory only once fiscalized. Registration writes the
		// fiscalization record with the current Z count and three header lines.
		switch (getRecType())
		{
		case Sell:
		case Buy:
		case SellRefund:
		case BuyRefund: 
			fiscalDoc = true; 
			break;
		case ZReport:
			if (getFiscalData().isFiscalized())
			{
				TransactionRecorder.begin();
					getFiscalData().writeZReport(closeDate, getDayTotals().getSalesTotals());
				TransactionRecorder.end();
			}
			fiscalDoc = true;
			break;
		case FiscalReport:
			fiscalDoc = true;	 
			break;
		case Register: 
			printText(String.format("Фискализация ККМ №%s", getFiscalData().getSerial()));
			int zNum = getFiscalData().getZReportCount();
			TransactionRecorder.begin();
            getFiscalData().writeFiscalization(closeDate, zNum, getNewTaxpayerNumber(), getNewFiscalId(), getNewPassword());
			TransactionRecorder.end();
			printText("Фискализация выполнена");
			fiscalDoc = true;	 
			break;
		default:
			break;
		}
		
		// A fiscal document gets the fiscal title and copy mark when fiscalized, otherwise a
		// non-fiscal mode line; either way closing is allowed.
		if (fiscalDoc)
		{
			if (getFiscalData().isFiscalized()) 
			{
				printFiscalTitle();
				return true;
			}
			printLine(DocPrinter.Alignment.Center, "***Нефискальный режим***");
		}
		return true;
		}
		catch (RuntimeException e)
		{
			// When a reflective call wraps a FiscalException, the inner error is printed first and
			// then the wrapper; any caught failure makes closing return false.
			if (e.getCause() != null && e.getCause() instanceof InvocationTargetException
				&& e.getCause().getCause() != null && e.getCause().getCause() instanceof DeviceException)
				printError(ResourceKey.MSG_ERROR, (Exception)e.getCause().getCause());
			e.printStackTrace();
			printError(ResourceKey.MSG_ERROR, e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			printError(ResourceKey.MSG_ERROR, e);
		}
		return false;
	}

	@Override
	protected boolean canCancel()
	{
		return super.canCancel();
	}
	
	@Override
	protected boolean initialize(ConfigContext context) throws XmlPullParserException
	{		
		Log.info("RecJournal", "OnInitialize ->");
		// Routes the fiscal memory's configuration element to onElement, which hands it
		// to the fiscal memory's loadConfig.
		ConfigParser cfgParser = 
			new ConfigParser(new ElementHandler[] { new ElementHandler(getFiscalData().getConfigTag(), this) }, JOURNAL_NAME);		
		cfgParser.parse(this, context);
		
		// Restore a lost sales gross counter from the fiscal memory
		if (fiscalData.getZReportCount() != 0 && getJournalState()._grandTotals.getSalesGross().Get().compareTo(BigDecimal.ZERO) == 0)
		{
			Log.info("RecJournal", "Gross repair ->");
			try
			{
				// Recalculates the gross from fiscal memory and stores it under SELL; if that
				// fails the counter stays zero, the error is logged, and the commit below still
				// runs.
				BigDecimal gross = getFiscalData().calculateSalesGross(true);
				Log.info("RecJournal", String.format("Repaired Gross value=%s", gross.toPlainString()));
				getJournalState()._grandTotals.getSalesGross().Set(Counter.SELL, gross);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.warning("RecJournal", e);
			}
			Log.info("RecJournal", "Gross repair <-");
			commit();
		}
		
		Log.info("RecJournal", "OnInitialize <-");
		return true;
	}	
	
	@Override
	protected boolean prepareOpen()
	{		
		return true;
	}
	
	
	public boolean reportByDate(boolean detailed, Date dateStart, Date dateFinish)
	{
		return report(new DateReportRequest(getFiscalData(), detailed, dateStart, dateFinish));
	}

	public boolean reportByNumber(boolean detailed, int numberStart, int numberFinish)
	{
		return report(new NumberReportRequest(getFiscalData(), detailed, numberStart, numberFinish));
	}

	@Override
	public String getSerial()
	{
		return getFiscalData().getSerial();
	}

	@Override
	public String getFiscalId()
	{
		return getFiscalData().getFiscalId();
	}
	
	@Override
	public boolean isBlocked()
	{
		boolean block = false;

		// Only an uninitialized fiscal memory blocks; a register that is not fiscalized prints a
		// warning and stays usable.
		if (!getFiscalData().isInitialized())
		{
			printText("ФП НЕ ИНИЦИАЛИЗИРОВАНА!");
			block = true;
		}
		else if (!getFiscalData().isFiscalized())
			printText("ККМ НЕ ФИСКАЛИЗИРОВАНА");
		
		return block;
	}
	
	@Override
	public void onEnter()
	{
		getFiscalData().onEnter();
	}
	
	private void loadConfig(ConfigContext context) throws XmlPullParserException
	{
		getFiscalData().loadConfig(context);
	}

	@Override
	public void onElement(String tag, ConfigContext context)	throws XmlPullParserException
	{
		// Any other tag is ignored.
		if (tag.equals(getFiscalData().getConfigTag()))
			loadConfig(context);
	}

	@Override
	public void onText(String tag, String text)
	{
		
	}

	@Override
	public boolean recordSerial(Date date, String serial)
	{
		try
		{
			// An IOException from fiscal memory becomes a false result after its stack trace is
			// printed.
			writeSerial(date, serial);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	
	public void writeSerial(Date date, String serial) throws IOException
	{
		getFiscalData().recordSerial(date, serial);
	}

	public void flushFiscalData() throws IOException
	{
		getFiscalData().flush();
	}
	
	@Override
	public int getRegisterNumber()
	{
		// Next registration number: two recorded registrations give 3.
		return getFiscalData().getRegistrationCount() + 1;
	}
}
