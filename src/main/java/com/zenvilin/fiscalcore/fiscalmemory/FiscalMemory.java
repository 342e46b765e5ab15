package com.zenvilin.fiscalcore.fiscalmemory;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.device.storage.Storage;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.Counter;
import com.zenvilin.fiscalcore.journal.receipt.totals.counters.SalesCounters;
import com.zenvilin.fiscalcore.transaction.TransactionRecorder;
import com.zenvilin.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The fiscal memory: an append-only log of records on a storage, from its first byte up to the
 * first blank one (0xFF). A record is its type code, its payload length in two bytes and the
 * payload: date, Z number, texts and, for a Z record, the day's sales. Serial records hold the
 * register's serial; fiscalization records the tax id, registration number and tax officer's
 * password; Z records the day's sales. Everything else is read from the records. Z, fiscalization
 * and serial-with-Z writes join a TransactionRecorder group when one is open.
 */
public class FiscalMemory
{
	private static final String TAG = "FiscalMemory";
	private static final int BLANK = 0xFF;
	private static final int HEADER = 3;

	public enum RecordType
	{
		Serial,
		Fiscalization,
		ZReport
	}

	/**
	 * One record of the log.
	 */
	public static class Record
	{
		private final RecordType type;
		private final Date date;
		private final int zNumber;
		private final String[] texts;
		private final SalesCounters sales;

		Record(RecordType type, Date date, int zNumber, String[] texts, SalesCounters sales)
		{
			this.type = type;
			this.date = date;
			this.zNumber = zNumber;
			this.texts = texts;
			for (int i = 0; i < texts.length; i++)
			{
				if (texts[i] == null)
					texts[i] = "";
			}
			this.sales = sales;
		}

		public RecordType getType()
		{
			return type;
		}

		public Date getDate()
		{
			return date;
		}

		public int getZNumber()
		{
			return zNumber;
		}

		public SalesCounters getSales()
		{
			return sales;
		}
	}

	private final Storage storage;
	private List<Record> records;
	/** Bytes used by the log. */
	private int length;
	/** CRC32 of the log's bytes, kept as they are read and written. */
	private final CRC32 crc = new CRC32();

	public FiscalMemory(Storage storage)
	{
		this.storage = storage;
	}

	public String getConfigTag()
	{
		return "FiscalMemory";
	}

	/**
	 * The element has no settings; the log is read again on its next use.
	 */
	public void loadConfig(ConfigContext context)
	{
		records = null;
	}

	/**
	 * Reads the log, so a storage fault shows at start.
	 */
	public void onEnter()
	{
		try
		{
			getRecords();
		}
		catch (UncheckedIOException e)
		{
			Log.warning(TAG, e);
		}
	}

	public boolean isAvailable()
	{
		return storage.isAvailable();
	}

	/**
	 * @return the records in the order written; none while the storage is unavailable
	 * @throws UncheckedIOException when the storage cannot be read or holds a bad record
	 */
	public List<Record> getRecords()
	{
		if (!isAvailable())
			return Collections.emptyList();
		if (records == null)
		{
			try
			{
				load();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return Collections.unmodifiableList(records);
	}

	private void load() throws IOException
	{
		List<Record> list = new ArrayList<Record>();
		crc.reset();
		int offset = 0;
		byte[] header = new byte[HEADER];
		while (offset + HEADER <= storage.getCapacity())
		{
			storage.read(header, offset);
			if ((header[0] & 0xFF) == BLANK)
				break;
			int size = (header[1] & 0xFF) << 8 | header[2] & 0xFF;
			if (header[0] < 1 || header[0] > RecordType.values().length || offset + HEADER + size > storage.getCapacity())
				throw new IOException(String.format("Bad fiscal memory record at %d", offset));
			byte[] payload = new byte[size];
			storage.read(payload, offset + HEADER);
			crc.update(header);
			crc.update(payload);
			list.add(decode(RecordType.values()[header[0] - 1], payload));
			offset += HEADER + size;
		}
		records = list;
		length = offset;
	}

	private static Record decode(RecordType type, byte[] payload) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
		Date date = new Date(in.readLong());
		int zNumber = in.readInt();
		String[] texts = new String[in.readByte()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = in.readUTF();
		SalesCounters sales = null;
		if (type == RecordType.ZReport)
		{
			sales = new SalesCounters();
			for (Counter c : SalesCounters.SALES)
				sales.Set(c, new BigDecimal(in.readUTF()));
		}
		return new Record(type, date, zNumber, texts, sales);
	}

	private static byte[] encode(Record r) throws IOException
	{
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(payload);
		out.writeLong(r.date.getTime());
		out.writeInt(r.zNumber);
		out.writeByte(r.texts.length);
		for (String t : r.texts)
			out.writeUTF(t);
		if (r.sales != null)
		{
			for (Counter c : SalesCounters.SALES)
				out.writeUTF(r.sales.Get(c).toPlainString());
		}
		int size = payload.size();
		byte[] result = new byte[HEADER + size];
		result[0] = (byte)(r.type.ordinal() + 1);
		result[1] = (byte)(size >> 8);
		result[2] = (byte)size;
		System.arraycopy(payload.toByteArray(), 0, result, HEADER, size);
		return result;
	}

	private void append(Record r) throws IOException
	{
		byte[] record = encode(r);
		getRecords();
		if (!isAvailable())
			throw new IOException("ФП НЕДОСТУПНА");
		if (length + record.length > storage.getCapacity())
			throw new IOException("ФП ПЕРЕПОЛНЕНА");
		storage.write(record, length);
		length += record.length;
		crc.update(record);
		records.add(r);
	}

	private void write(Record r) throws IOException
	{
		if (TransactionRecorder.isRecording())
			TransactionRecorder.add(() -> append(r));
		else
			append(r);
	}

	private Record last(RecordType type)
	{
		Record result = null;
		for (Record r : getRecords())
		{
			if (r.type == type)
				result = r;
		}
		return result;
	}

	private int count(RecordType type)
	{
		int n = 0;
		for (Record r : getRecords())
		{
			if (r.type == type)
				n++;
		}
		return n;
	}

	private String lastText(RecordType type, int index)
	{
		Record r = last(type);
		return r == null ? "" : r.texts[index];
	}

	public boolean isInitialized()
	{
		return last(RecordType.Serial) != null;
	}

	public boolean isFiscalized()
	{
		return last(RecordType.Fiscalization) != null;
	}

	/**
	 * @return the serial of the last serial record, or "" before the first
	 */
	public String getSerial()
	{
		return lastText(RecordType.Serial, 0);
	}

	public String getTaxpayerNumber()
	{
		return lastText(RecordType.Fiscalization, 0);
	}

	public String getFiscalId()
	{
		return lastText(RecordType.Fiscalization, 1);
	}

	/**
	 * @return the tax officer's password of the last fiscalization, or "" before fiscalization
	 */
	public String getPassword()
	{
		return lastText(RecordType.Fiscalization, 2);
	}

	/**
	 * @return the date of the last fiscalization, or null before it
	 */
	public Date getFiscalDate()
	{
		Record r = last(RecordType.Fiscalization);
		return r == null ? null : r.date;
	}

	/**
	 * @return the date of the last record, or the epoch for an empty log
	 */
	public Date getLastDocumentDate()
	{
		List<Record> list = getRecords();
		return list.isEmpty() ? new Date(0) : list.get(list.size() - 1).date;
	}

	public int getZReportCount()
	{
		return count(RecordType.ZReport);
	}

	public int getRegistrationCount()
	{
		return count(RecordType.Fiscalization);
	}

	/**
	 * @return the sum of the Z records' sell (sell true) or buy sums
	 */
	public BigDecimal calculateSalesGross(boolean sell)
	{
		BigDecimal gross = BigDecimal.ZERO;
		for (Record r : getRecords())
		{
			if (r.type == RecordType.ZReport)
				gross = gross.add(r.sales.Get(sell ? Counter.SELL : Counter.BUY));
		}
		return gross;
	}

	/**
	 * @return the control code of the log: the CRC32 of its bytes
	 */
	public long getKpk()
	{
		getRecords();
		return crc.getValue();
	}

	/**
	 * The Z record is number getZReportCount() + 1.
	 */
	public void writeZReport(Date date, SalesCounters sales) throws IOException
	{
		write(new Record(RecordType.ZReport, date, getZReportCount() + 1, new String[0], sales));
	}

	public void writeFiscalization(Date date, int zNumber, String taxpayerNumber, String fiscalId, String password) throws IOException
	{
		write(new Record(RecordType.Fiscalization, date, zNumber, new String[] { taxpayerNumber, fiscalId, password }, null));
	}

	public void recordSerial(Date date, String serial, int zNumber) throws IOException
	{
		write(new Record(RecordType.Serial, date, zNumber, new String[] { serial }, null));
	}

	/**
	 * Written at once, also inside a group.
	 */
	public void recordSerial(Date date, String serial) throws IOException
	{
		append(new Record(RecordType.Serial, date, getZReportCount(), new String[] { serial }, null));
	}

	/**
	 * Writes go to the storage at once; this reads the log back to check it.
	 */
	public void flush() throws IOException
	{
		records = null;
		try
		{
			getRecords();
		}
		catch (UncheckedIOException e)
		{
			throw e.getCause();
		}
	}

	/**
	 * @return the bytes the log uses
	 */
	public int getDataLength()
	{
		getRecords();
		return length;
	}

	/**
	 * Reads raw bytes of the storage.
	 */
	public void read(byte[] buffer, int offset) throws IOException
	{
		storage.read(buffer, offset);
	}

	/**
	 * Erases the whole storage; the log is empty afterwards.
	 */
	public boolean erase() throws IOException
	{
		boolean done = storage.erase();
		records = null;
		return done;
	}
}
