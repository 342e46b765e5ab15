package com.zenvilin.eklz.io;

import com.zenvilin.eklz.Amount;
import com.zenvilin.eklz.EklzNumber;
import com.zenvilin.eklz.request.ActivateRequest;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.AmountsResponse;
import com.zenvilin.eklz.response.StatusResponse;
import com.zenvilin.fiscal.fragments.Fragment;
import com.zenvilin.fiscal.fragments.KpkFragment;
import com.zenvilin.protocol.request.ReadKpkReport;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Everything the test EKLZ keeps in its file: the document state, the day's amounts, the
 * archived documents, the activation and the request of the running report. The report's
 * position is not kept; it starts again from the request.
 */
public class EklzState implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final StatusResponse docState = new StatusResponse();
	private AmountsResponse dayState = new AmountsResponse();
	private final List<Document> documents = new ArrayList<Document>();
	private ActivateRequest activation;
	private Request currentRequest;
	private transient Iterator<Fragment> reportIterator;

	public EklzState(EklzNumber eklzNumber)
	{
		this.docState.eklzNumber = eklzNumber;
	}

	/**
	 * An archived document: its lines, the last one its KPK.
	 */
	public class Document implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final List<Fragment> lines = new ArrayList<Fragment>();

		public List<Fragment> getLines()
		{
			return this.lines;
		}
	}

	public StatusResponse getDocState()
	{
		return this.docState;
	}

	public AmountsResponse getDayState()
	{
		return this.dayState;
	}

	public List<Document> getDocuments()
	{
		return this.documents;
	}

	public ActivateRequest getActivation()
	{
		return this.activation;
	}

	/**
	 * The KKM serial and Z number of the state are those of the activation.
	 */
	public void setActivation(ActivateRequest activation)
	{
		this.activation = activation;
		this.docState.kkmSerial = activation.kkmNumber;
		this.docState.zNum = activation.documentNumber;
	}

	public void setDateTime(Date dateTime)
	{
		this.docState.dateTime = dateTime;
	}

	public Request getCurrentRequest()
	{
		return this.currentRequest;
	}

	public void setCurrentRequest(Request request)
	{
		this.currentRequest = request;
		this.reportIterator = null;
	}

	/**
	 * The lines of the running report: the last activation document for an activation status,
	 * the document with the asked KPK for a document report, none for any other.
	 */
	public Iterator<Fragment> getReportIterator()
	{
		if (this.reportIterator == null)
		{
			List<Fragment> lines = new ArrayList<Fragment>();

			for (Document doc : this.documents)
			{
				switch (this.currentRequest.getCommand())
				{
					case ActivateStatus:
					case ActivateStatusText:
						lines = doc.getLines();
						break;

					case GetDoc:
					case GetDocText:
						KpkFragment kpk = (KpkFragment)doc.getLines().get(doc.getLines().size() - 1);

						if (kpk.getValue() == ((ReadKpkReport)this.currentRequest).kpkNum)
						{ lines = doc.getLines(); }
						break;

					default:
						break;
				}
			}

			this.reportIterator = lines.iterator();
		}

		return this.reportIterator;
	}

	/**
	 * Adds the document total to the day's amount of the document's mode.
	 */
	public void closeDocument()
	{
		AmountsResponse day = this.dayState;
		BigDecimal total = this.docState.getTotalSum();

		switch (this.docState.mode)
		{
			case Sell:
				day.sell = new Amount(day.sell.getValue().add(total));
				break;

			case Buy:
				day.buy = new Amount(day.buy.getValue().add(total));
				break;

			case SellRefund:
				day.sellRefund = new Amount(day.sellRefund.getValue().add(total));
				break;

			case BuyRefund:
				day.buyRefund = new Amount(day.buyRefund.getValue().add(total));
				break;
		}

		day.count++;
	}

	/**
	 * Starts the next day: amounts cleared, Z number advanced.
	 */
	public void closeDay()
	{
		this.dayState = new AmountsResponse();
		this.docState.zNum++;
	}
}
