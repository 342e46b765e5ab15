package com.zenvilin.eklz.request;

import com.zenvilin.eklz.response.KpkResponse;
import com.zenvilin.protocol.ByteSize;

import java.util.Date;

/**
 * Activates the unit for a KKM: line length, date, KKM serial number, INN, registration number
 * (serialNumber), Z number (documentNumber) and the KKM type for the report's header. Answers
 * the activation's KPK.
 */
public class ActivateRequest extends Request
{
	private static final long serialVersionUID = 1L;

	public final int lineLength;
	public final Date dateTime;
	public final String kkmNumber;
	public final String inn;
	public final String serialNumber;
	public final int documentNumber;
	private final String header;

	public ActivateRequest(boolean text, int lineLength, Date dateTime, String kkmNumber, String inn, String serialNumber, int documentNumber, String header)
	{
		super(text ? Command.ActivateText : Command.Activate, text);
		this.lineLength = lineLength;
		this.dateTime = dateTime;
		this.kkmNumber = kkmNumber;
		this.inn = inn;
		this.serialNumber = serialNumber;
		this.documentNumber = documentNumber;
		this.header = header;
	}

	public String getHeader()
	{
		return this.header;
	}

	/**
	 * Null when the line length is neither 16 nor 40.
	 */
	public ByteSize getStringLength()
	{
		return ByteSize.of(this.lineLength);
	}

	@Override
	public Class<?> getExpectedType()
	{
		return this.isText() ? textType() : KpkResponse.class;
	}
}
