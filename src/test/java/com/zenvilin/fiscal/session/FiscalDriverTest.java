/*
 * Checks paged report reading and amount queries on a test EKLZ whose readResponse is overridden.
 * The override logs each command and, while a flag is set, throws instead of answering. The report
 * handler records each fragment as a short string and returns true on the record chosen to stop
 * at. Each test starts from an activated unit with the log cleared, so the log holds only the
 * commands of the call under test.
 */
package com.zenvilin.fiscal.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvilin.eklz.StateFlags.Flag;
import com.zenvilin.eklz.io.EklzTestDevice;
import com.zenvilin.eklz.request.Command;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.StatusResponse;
import com.zenvilin.protocol.ReportAdapter;
import com.zenvilin.protocol.request.ActivationExtended;
import com.zenvilin.protocol.request.ReadKpkReport;
import com.zenvilin.protocol.request.ReadTotals;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FiscalDriverTest
{
	@TempDir
	File dir;

	/**
	 * Commands in the order readResponse received them.
	 */
	private final List<Command> sent = new ArrayList<Command>();
	private final List<String> records = new ArrayList<String>();
	private EklzTestDevice eklz;
	/**
	 * While true, every readResponse throws IllegalStateException.
	 */
	private boolean failing;

	/** Names each record it is given; stops at the one named stopAt. */
	private class Records extends ReportAdapter
	{
		/**
		 * Null never equals a record, so a handler built with null lets the report run to its end.
		 */
		private final String stopAt;

		Records(String stopAt)
		{
			this.stopAt = stopAt;
		}

		/**
		 * The return value goes back to the report reader, which stops the report when it is true.
		 */
		private boolean add(String record)
		{
			records.add(record);
			return record.equals(stopAt);
		}

		@Override
		public boolean onFragmentText(String text)
		{
			return add("text " + text);
		}

		@Override
		public boolean onKkmHeader(String model, String serialNumber, String regNumber)
		{
			return add("header " + serialNumber);
		}

		@Override
		public boolean onDocHeader(String docType, Date date, int docNumber)
		{
			return add("doc " + docNumber);
		}

		@Override
		public boolean onKpk(String number, int value)
		{
			return add("kpk " + value);
		}
	}

	@BeforeEach
	public void activate() throws Exception
	{
		eklz = new EklzTestDevice("0000000001", new File(dir, "eklz.state").getPath())
		{
			@Override
			public BaseResponse readResponse(Request req, int timeout)
			{
				// Logged before the failure check, so a request that fails still shows in the log.
				sent.add(req.getCommand());
				if (failing)
					throw new IllegalStateException("no answer");
				return super.readResponse(req, timeout);
			}
		};
		eklz.open();
		eklz.execute(new ActivationExtended(false, new Date(), "00012345", "7700000000", "0000123456", 5, "TEST KKM"));
		// Cleared so that activation's commands do not appear in the tests' expected lists.
		sent.clear();
	}

	@Test
	public void reportPagesUntilNoDataAndRoutesEachFragment()
	{
		// KPK 2 is activation's archived document, so the report carries the activation fragments.
		eklz.reportResponses(new ReadKpkReport(false, 2), new Records(null));
		assertEquals(List.of("text TEST KKM", "header 00012345", "doc 5", "kpk 2"), records);
		assertEquals(List.of(Command.GetDoc, Command.GetData, Command.GetData, Command.GetData, Command.GetData), sent);
		// Once paging ends, the Report flag is clear again.
		assertFalse(eklz.getStatus().getFlags().contains(Flag.Report));
	}

	@Test
	public void aHandlerReturningTrueCancelsTheReport()
	{
		eklz.reportResponses(new ReadTotals(false), new Records("header 00012345"));
		assertEquals(List.of("text TEST KKM", "header 00012345"), records);
		// After the handler returns true on the header, no further GetData is sent; a Cancel ends
		// the report instead.
		assertEquals(List.of(Command.ActivateStatus, Command.GetData, Command.GetData, Command.Cancel), sent);
		assertFalse(eklz.getStatus().getFlags().contains(Flag.Report));
	}

	@Test
	public void aFailedAmountsRequestKeepsTheStatusAndGivesEmptyAmounts() throws Exception
	{
		// A unit that was never opened, on an unused file, reports no good response.
		assertFalse(new EklzTestDevice("0000000002", new File(dir, "new.state").getPath()).isResponseOk());
		assertTrue(eklz.isResponseOk());
		StatusResponse status = eklz.getStatus();
		// From here every request to the unit throws.
		failing = true;
		// The failed amounts request yields amounts with a zero count rather than an exception.
		assertEquals(0, eklz.getCounters().getCount());
		// The status object is the same one as before, so the failed request did not replace the
		// cached status.
		assertSame(status, eklz.getStatus());
	}
}
