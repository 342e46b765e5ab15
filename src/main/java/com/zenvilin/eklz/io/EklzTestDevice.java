/*
 * Simulates a fiscal memory device in process. readResponse builds an empty response of the
 * request's expected type by reflection. It then changes an EklzState according to the command and
 * fills in that response or replaces it. The state holds the document and day state, the
 * activation, stored documents, a report iterator and a KPK counter. open must run before any
 * request, because it creates or loads that state. Commands that change persistent data mark the
 * state for saving, and the whole object is then serialized to the state file.
 */
package com.zenvilin.eklz.io;

import com.zenvilin.eklz.Amount;
import com.zenvilin.fiscalcore.eklz.EklzException;
import com.zenvilin.eklz.EklzNumber;
import com.zenvilin.protocol.ResponseCode;
import com.zenvilin.eklz.Kpk;
import com.zenvilin.eklz.StateFlags;
import com.zenvilin.protocol.ByteSize;
import com.zenvilin.eklz.Text16;
import com.zenvilin.eklz.Text40;
import com.zenvilin.fiscal.session.FiscalDriver;
import com.zenvilin.fiscal.session.RequestHandler;
import com.zenvilin.eklz.line.ActivationLine;
import com.zenvilin.eklz.line.KpkLine;
import com.zenvilin.eklz.line.RegistrationLine;
import com.zenvilin.eklz.line.TextLine;
import com.zenvilin.eklz.line.TextLine16;
import com.zenvilin.eklz.line.TextLine40;
import com.zenvilin.eklz.request.ActivateRequest;
import com.zenvilin.eklz.request.AdjustmentRequest;
import com.zenvilin.eklz.request.GetStateRequest;
import com.zenvilin.eklz.request.ItemRequest;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.EklzNumberResponse;
import com.zenvilin.eklz.response.ErrorResponse;
import com.zenvilin.eklz.response.KpkResponse;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.TextResponse16;
import com.zenvilin.eklz.response.TextResponse40;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;

public class EklzTestDevice extends FiscalDriver implements RequestHandler
{
	public static final String TEST_IO_NAME = "EklzTestIo";

	/**
	 * Null until open runs; open and DebugInitialize replace it as a whole.
	 */
	private EklzState state;
	/**
	 * Number given to each fresh EklzState: at first open without a file, and on DebugInitialize.
	 */
	private final EklzNumber eklzNum;
	private final File stateFile;
	/**
	 * Second part of every Kpk built by nextKpk; only the counter varies.
	 */
	private final String DEFAULT_KPK_NUMBER = "010101";

	public EklzTestDevice(final String eklzNum, final String stateFile)
	{
		this.eklzNum = new EklzNumber(eklzNum);
		this.stateFile = new File(stateFile);
	}

	private String name;

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Sets or clears one bit of the document state's flag word through the flag's mask. For a mask
	 * of binary 0100, OR turns that bit on and AND with the inverse clears it, leaving the other
	 * bits unchanged.
	 */
	private void setFlag(final boolean set, final StateFlags.Flag flag)
	{
		if (set)
		{ this.state.getDocState().flags.bits |= flag.mask(); }
		else
		{ this.state.getDocState().flags.bits &= ~flag.mask(); }
	}

	/**
	 * Wraps the string in a 16- or 40-character line matching the stored activation's line length,
	 * so an activation must already be set.
	 */
	private TextLine createTextLine(final String str)
	{
		TextLine result = null;

		switch (this.state.getActivation().getStringLength())
		{
			case _16:
				result = new TextLine16(str);
				break;

			case _40:
				result = new TextLine40(str);
				break;
		}

		return result;
	}

	/**
	 * Casts the response to the text class for the activation's line length. The request's
	 * expected type must match that length, or the cast throws ClassCastException.
	 */
	private BaseResponse applyText(final String str, BaseResponse resp)
	{
		switch (this.state.getActivation().getStringLength())
		{
			case _16:
			{
				TextResponse16 resp16 = (TextResponse16)resp;

				resp16.setText(str);
			} break;

			case _40:
			{
				TextResponse40 resp40 = (TextResponse40)resp;

				resp40.setText(str);
			} break;
		}

		return resp;
	}

	/**
	 * Each call uses up one counter value: with the counter at 5, the response gets Kpk 6. Text
	 * commands receive it as a string, other commands in the kpk field.
	 */
	private BaseResponse fillResponse(final Request req, BaseResponse resp)
	{
		final Kpk kpk = this.nextKpk();

		if (req.isText())
		{ resp = this.applyText(kpk.toString(), resp); }
		else
		{
			final KpkResponse r = (KpkResponse)resp;

			r.kpk = kpk;
		}

		return resp;
	}

	/**
	 * Returns one item per call from the report iterator while the remembered command is a
	 * document or activation-status query. Once the iterator is exhausted, or for report and data
	 * commands, it clears Report and answers NoData, so the next call starts a new series.
	 */
	private BaseResponse nextReportResponse(final Request req, BaseResponse resp)
	{
		// the first request of a report series is remembered until the data runs out
		if (!this.state.getDocState().getFlags().contains(StateFlags.Flag.Report))
		{
			this.setFlag(true, StateFlags.Flag.Report);
			this.state.setCurrentRequest(req);
		}

		// Switches on the remembered first request, not on req, so later calls in a series follow
		// the command that started it.
		switch (this.state.getCurrentRequest().getCommand())
		{
			case GetDoc:
			case GetDocText:
			case ActivateStatus:
			case ActivateStatusText:
				if (this.state.getReportIterator().hasNext())
				{ resp = this.state.getReportIterator().next(); break; }

				// no more data: falls through to end the report
			default:
				this.setFlag(false, StateFlags.Flag.Report);

				resp = new ErrorResponse(ResponseCode.NoData);
		}

		return resp;
	}

	@Override
	public BaseResponse readResponse(final Request req, final int timeout)
	{
		boolean saveState = false;
		BaseResponse resp = null;

		try
		{
			// The expected type needs a public no-argument constructor; any reflection failure
			// becomes an unchecked RuntimeException rather than an ErrorResponse.
			Class<?> t = req.getExpectedType();
			Constructor<?> ci;
			try {
				ci = t.getConstructor();
				resp = (BaseResponse) ci.newInstance();
			} catch (SecurityException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			switch (req.getCommand ())
			{
				case Activate:
				case ActivateText:
				{
					final ActivateRequest activate = (ActivateRequest)req;

					// An unmapped line length gives null and is reported as BadData before any
					// flag or state is changed.
					ByteSize strLength = ByteSize.of(activate.lineLength);

					if (strLength == null)
					{ throw new EklzException(ResponseCode.BadData); }

					this.setFlag(true, StateFlags.Flag.Active);
					this.setFlag(true, StateFlags.Flag.Aopen);

					// The activation must be stored before fillResponse and createTextLine, since
					// both read the line length from it.
					this.state.setActivation(activate);
					this.state.setDateTime(activate.dateTime);

					resp = this.fillResponse(req, resp);

					// activation report stored as a document in the archive
					EklzState.Document doc = this.state.new Document();
					doc.getLines().add(this.createTextLine(activate.getHeader()));
					doc.getLines().add(new RegistrationLine(activate.kkmNumber, this.state.getDocState().eklzNumber, activate.inn));
					doc.getLines().add(new ActivationLine(activate.dateTime, activate.serialNumber, activate.documentNumber));
					doc.getLines().add(new KpkLine(this.nextKpk()));

					this.state.getDocuments().add(doc);
					saveState = true;
				}
				break;

				case GetDocText:
				case GetDoc:
				case ActivateStatusText:
				case ActivateStatus:
				case GetReport:
				case GetReportText:
				case GetData:
					resp = this.nextReportResponse(req, resp);
					break;

				case Cancel:
				{
					// Ends any report series and open document and zeroes the running total.
					this.setFlag(false, StateFlags.Flag.Report);
					this.setFlag(false, StateFlags.Flag.Dopen);
					this.setFlag(false, StateFlags.Flag.DocType);
					this.state.getDocState().total = new Amount(BigDecimal.ZERO);

					this.state.setCurrentRequest(req);

					saveState = true;
				}
				break;

				case GetState:
				{
					GetStateRequest getState = (GetStateRequest)req;

					// A state type other than these two leaves the freshly built response in
					// place.
					switch (getState.getStateType())
					{
						case DocState:
							resp = this.state.getDocState();
							break;

						case DayState:
							resp = this.state.getDayState();
							break;
					}
				}
				break;

				case DayClose:
				{
					this.state.closeDay();
					// The returned Kpk is discarded; the call only advances the counter.
					this.nextKpk();
					saveState = true;
				}
				break;

				case ArchiveClose:
					this.setFlag(false, StateFlags.Flag.Aopen);
					saveState = true;
					break;

				case DocCloseText:
				case DocClose:
				{
					// The document is closed before the total is zeroed and its KPK is issued.
					this.state.closeDocument();
					this.setFlag(false, StateFlags.Flag.Dopen);
					this.state.getDocState().total = new Amount(BigDecimal.ZERO);

					resp = this.fillResponse(req, resp);
					saveState = true;
				}
				break;

				// The first item opens a document, and each amount is added to the running total:
				// 10.00 plus 2.50 gives 12.50. The total reaches the file only with the next
				// command that saves.
				case Sell:
				{
					final ItemRequest item = (ItemRequest)req;
					this.setFlag(true, StateFlags.Flag.Dopen);
					this.state.getDocState().mode = item.getMode();
					BigDecimal total = this.state.getDocState().total.getValue().add(item.getAmount());

					this.state.getDocState().total = new Amount(total);
				}
				break;

				// The request's amount is added as it stands, so an adjustment lowers the total
				// only if that amount is negative.
				case Discount:
				case Markup:
				{
					BigDecimal total = this.state.getDocState().total.getValue().add(((AdjustmentRequest)req).getAmount());

					this.state.getDocState().total = new Amount(total);
				}
				break;

				case GetEklzNum:
				case GetEklzNumText:
				{
					EklzNumber eklzNum = this.state.getDocState().eklzNumber;

					// The number is put into the text response for the activation's line length;
					// if neither length matches, the response stays empty.
					if (req.isText())
					{
						if (this.state.getActivation().getStringLength() == ByteSize._16)
						{
							TextResponse16 r16 = (TextResponse16)resp;

							r16.value = new Text16(eklzNum.getValue());
						}

						if (this.state.getActivation().getStringLength() == ByteSize._40)
						{
							TextResponse40 r40 = (TextResponse40)resp;

							r40.value = new Text40(eklzNum.getValue());
						}
					}
					else
					{
						EklzNumberResponse eklzNumResp = (EklzNumberResponse)resp;

						eklzNumResp.eklzNumber = eklzNum;
					}
				}
				break;

				case DebugInitialize:
				{
					// Replaces all counters, flags and documents with a fresh state for the
					// configured number.
					this.state = new EklzState(this.eklzNum);
					saveState = true;
				}
				break;
			}
		}
		catch (EklzException e)
		{
			// Device errors from any command become an ErrorResponse instead of propagating.
			resp = new ErrorResponse(e.getError());
		}

		// Saving comes after the response is built, so a failed write throws instead of returning
		// that response.
		if (saveState)
		{ this.saveState(); }

		return resp;
	}

	/**
	 * The counter lives in the document state, so new values reach the file only when a saving
	 * command follows.
	 */
	private Kpk nextKpk()
	{
		this.state.getDocState().kpkCounter.setValue(this.state.getDocState().kpkCounter.getValue() + 1);

		return new Kpk(this.state.getDocState().kpkCounter.getValue(), DEFAULT_KPK_NUMBER);
	}

	/**
	 * Overwrites the state file with one serialized EklzState. Write errors become
	 * RuntimeException, while a failure on close is only printed.
	 */
	private final void saveState()
	{
		ObjectOutputStream oos = null;

		try
		{
			FileOutputStream fos = new FileOutputStream(this.stateFile);

			oos = new ObjectOutputStream(fos);
			oos.writeObject(this.state);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if (oos != null)
				{ oos.close(); }
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads back the single EklzState written by saveState; an empty or unreadable file raises
	 * RuntimeException.
	 */
	private void loadState()
	{
		ObjectInputStream ois = null;
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(this.stateFile);
			ois = new ObjectInputStream(fis);

			this.state = EklzState.class.cast(ois.readObject());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				// Closing the object stream also closes the file stream, which is closed directly
				// only when the object stream was never built.
				if (ois != null)
				{ ois.close(); }
				else if (fis != null)
				{ fis.close(); }
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * On first use, creates the file and writes a fresh state to it; otherwise loads the saved
	 * state, so counters, flags and documents carry across runs.
	 */
	@Override
	public void open() throws Exception
	{
		if (!this.stateFile.exists())
		{
			this.stateFile.createNewFile();
			this.state = new EklzState(this.eklzNum);
			this.saveState();
		}
		else
		{ this.loadState(); }
	}

	/**
	 * Nothing to release, because each save and load opens and closes its own streams.
	 */
	@Override
	public void close() {}
}
