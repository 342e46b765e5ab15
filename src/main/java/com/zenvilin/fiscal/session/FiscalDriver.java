/*
 * Runs a session with a fiscal device. Subclasses supply open and readResponse for the transport,
 * and execute sends every request through readResponse. Execute also stores the response on the
 * request and marks the cached status or amounts data stale, depending on the command.
 * reportResponses walks a multi-page answer by executing the request and then page requests until
 * a NoData response, passing each response to a ReportHandler. Device status and amounts are
 * fetched lazily and cached until a command marks them stale.
 */
package com.zenvilin.fiscal.session;

import com.zenvilin.protocol.ReportHandler;
import com.zenvilin.protocol.ResponseCode;
import com.zenvilin.fiscal.fragments.ActivizationFragment;
import com.zenvilin.fiscal.fragments.AdjDscFragment;
import com.zenvilin.fiscal.fragments.AdjMrkFragment;
import com.zenvilin.fiscal.fragments.DayCloseFragment;
import com.zenvilin.fiscal.fragments.DayCloseTotalFragment;
import com.zenvilin.fiscal.fragments.DayHeaderFragment;
import com.zenvilin.fiscal.fragments.DocHeaderFragment;
import com.zenvilin.fiscal.fragments.DocTotalFragment;
import com.zenvilin.fiscal.fragments.DptFragment;
import com.zenvilin.fiscal.fragments.DptTotalFragment;
import com.zenvilin.fiscal.fragments.Fragment;
import com.zenvilin.fiscal.fragments.KkmHeaderFragment;
import com.zenvilin.fiscal.fragments.KpkFragment;
import com.zenvilin.eklz.request.GetStateRequest;
import com.zenvilin.fiscal.requests.CancelRequest;
import com.zenvilin.fiscal.requests.EklzNumberRequest;
import com.zenvilin.fiscal.requests.FirstPageRequest;
import com.zenvilin.fiscal.requests.NextPageRequest;
import com.zenvilin.fiscal.requests.PingRequest;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.AmountsResponse;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.StatusResponse;
import com.zenvilin.eklz.response.TextResponse;
import com.zenvilin.fiscalcore.eklz.EklzException;

import java.util.Iterator;

public abstract class FiscalDriver {

    /**
     * Message attached to the EklzException thrown when a received packet's checksum does not
     * match.
     */
    private static final String EKLZ_CRC_ERROR_TEXT = "EKLZ CRC ERROR";

    /**
     * Response of the most recent execute call; stays null until the first execute.
     */
    private BaseResponse lastResponse = null;

    /**
     * Cached status response, refreshed by getStatus only while statusPending is set.
     */
    private StatusResponse status;

    /**
     * Starts true so the first getStatus queries the device; execute sets it again after the
     * commands listed in its switch.
     */
    private boolean statusPending = true;

    private AmountsResponse counters;

    /**
     * Lazy-refresh flag for counters; only Activate, the close commands and DebugInitialize
     * set it, so sales and data reads keep the cached amounts.
     */
    private boolean countersPending = true;

    /**
     * Opens the transport; needed before execute, since every request goes through readResponse.
     */
    public abstract void open() throws Exception;

    /**
     * Transport hook that sends the request and returns the device's answer, given the request's
     * own maxDelay.
     */
    protected abstract BaseResponse readResponse(Request request, int maxDelay);

    // XOR of all bytes between the first and the last; the last byte holds the checksum
    protected static void applyXorCrc(byte[] packet, int length, boolean write) {
        int crc = 0;
        // Bytes are sign-extended to int, but only the low eight bits matter because both sides
        // are cast to byte below.
        for (int i = 1; i < length - 1; ++i)
            crc = crc ^ packet[i];
        // With write set, the checksum is stored for sending; otherwise the received last byte
        // must match it or an EklzException is thrown. For a packet of length 5, bytes 1 to 3 are
        // XORed and compared with byte 4, and byte 0 is excluded.
        if (write)
            packet[length-1] = (byte) crc;
        else if (packet[length-1] != (byte) crc)
            throw new EklzException(EklzException.ErrorCode.ErrorEklzCrc, EKLZ_CRC_ERROR_TEXT);
    }

    /**
     * Single path for all device traffic: gets the response, attaches it to the request, then
     * marks caches stale by command so later getStatus and getCounters calls query again.
     * An exception from readResponse leaves the caches and lastResponse unchanged.
     */
    public final BaseResponse execute(Request request) {
        BaseResponse r = readResponse(request, request.getMaxDelay());
        request.setResponse(r);

        // Commands not listed here leave both caches valid.
        switch (request.getCommand()) {
            case Activate:
            case DayClose:
            case DocClose:
            case DocCloseText:
                countersPending = true;
                statusPending = true;
                break;

            // These cases fall through together to the status-only branch below, so they never
            // mark the cached amounts stale.
            case GetData:
            case Sell:
            case Buy:
            case SellRefund:
            case BuyRefund:
            case Storno:
            case Discount:
            case Markup:

            case GetTape:
            case GetTapeText:
            case GetDoc:
            case GetDocText:
            case GetReport:
            case GetReportText:
            case ShiftTotals:
            case ShiftTotalsText:

            case ActivateStatus:
            case ActivateStatusText:
            case Cancel:
                statusPending = true;
                break;

            case DebugInitialize:
                countersPending = true;
                statusPending = true;
                break;
        }
        // The stored response is what isResponseOk inspects.
        return this.lastResponse = r;
    }

    /**
     * Streams every response of the request to rh, one callback per response. Fragment responses
     * are routed by type to the matching typed callback, and other responses are passed as text. A
     * callback returning true sends a cancel request and ends the loop.
     */
    public final void reportResponses(final Request request, final ReportHandler rh) {

        for (BaseResponse br : this.iterateResponses(request))
        {
            boolean stop;
            if (br instanceof Fragment) {

                final Fragment fr = (Fragment) br;
                switch (fr.getType()) {

                case AdjDsc: {
                    // The cast yields null if the fragment type and class disagree; the assert
                    // checks this only when assertions are enabled.
                    final AdjDscFragment frag = (AdjDscFragment)( fr instanceof AdjDscFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDiscount(frag.getAmount());
                    break;
                }

                case AdjMrk: {
                    final AdjMrkFragment frag = (AdjMrkFragment)( fr instanceof AdjMrkFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onMarkup(frag.getAmount());
                    break;
                }

                case Activization: {
                    final ActivizationFragment frag = (ActivizationFragment)( fr instanceof ActivizationFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onActivization(frag.getDate(), frag.getRegNumber(), frag.getTaxId());
                    break;
                }

                case KkmHeader:{
                    final KkmHeaderFragment frag = (KkmHeaderFragment)( fr instanceof KkmHeaderFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onKkmHeader(frag.getModel(), frag.getSerialNumber(), frag.getRegNumber());
                    break;
                }

                case DocHeader: {
                    final DocHeaderFragment frag = (DocHeaderFragment)( fr instanceof DocHeaderFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDocHeader(frag.getDocType(), frag.getDate(), frag.getDocNumber());
                    break;
                }

                case DayHeader: {
                    final DayHeaderFragment frag = (DayHeaderFragment)( fr instanceof DayHeaderFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDayHeader(frag.getDayNumber(), frag.getDate(), frag.getTime());
                    break;
                }

                case Dpt: {
                    final DptFragment frag = (DptFragment)( fr instanceof DptFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDepartment(frag.getDepartment(), frag.getOperation(), frag.getAmount());
                    break;
                }

                case DptTotal: {
                    final DptTotalFragment frag = (DptTotalFragment)( fr instanceof DptTotalFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDepartmentTotal(frag.getSellSum(), frag.getBuySum(), frag.getSellRefundSum(), frag.getBuyRefundSum(), frag.getSellCount(), frag.getBuyCount(), frag.getSellRefundCount(), frag.getBuyRefundCount());
                    break;
                }

                case DayClose: {
                    final DayCloseFragment frag = (DayCloseFragment)( fr instanceof DayCloseFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDayClose(frag.getDayNumber(), frag.getDate(), frag.getTime(), frag.getKpk());
                    break;
                }

                case Kpk: {
                    final KpkFragment frag = (KpkFragment)( fr instanceof KpkFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onKpk(frag.getNumber(), frag.getValue());
                    break;
                }

                case DocTotal:
                {
                    final DocTotalFragment frag = (DocTotalFragment)( fr instanceof DocTotalFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDocTotal(frag.getTotal());
                    break;
                }

                case DayCloseTotal: {
                    final DayCloseTotalFragment frag = (DayCloseTotalFragment)( fr instanceof DayCloseTotalFragment ? fr : null );
                    assert frag != null;

                    stop = rh.onDayCloseTotal(frag.getSellTotal(), frag.getBuyTotal(), frag.getSellRefundTotal(), frag.getBuyRefundTotal());
                    break;
                }

                default:
                    // Fragment types without a dedicated callback reach the report as plain text.
                    stop = rh.onFragmentText(br.toString());
                }
            }
            else
                stop = rh.onResponseText(br.toString());

            if (stop)
            {
                // Sends a cancel to the device before leaving the loop; the remaining pages are
                // not fetched.
                this.cancelOperation();
                break;
            }
        }
    }

    // Executes the request, then keeps fetching further responses until the device reports no data
    private Iterable<BaseResponse> iterateResponses(final Request request) {
        return new Iterable<BaseResponse>() {

            // Follow-up pages use NextPageRequest when the original request is itself a
            // continuation, otherwise FirstPageRequest.
            final Request next = request.isContinuation() ? new NextPageRequest() : new FirstPageRequest();

            // The original request executes once, when the Iterable is created rather than when
            // iterator() is called. Every iterator shares this current field, so the Iterable
            // supports a single pass.
            BaseResponse current = execute( request );

            @Override
            public Iterator<BaseResponse> iterator() {
                return new Iterator<BaseResponse>() {

                    @Override
                    public boolean hasNext() {

                        // A NoData response ends iteration and is never yielded; for example,
                        // responses A, B and then NoData yield only A and B.
                        return current.getResponseCode() != ResponseCode.NoData;
                    }

                    public BaseResponse advance() {
                        // Returns the buffered response and prefetches the next page, so each call
                        // to next issues exactly one device request.
                        BaseResponse result = current;
                        current = execute(next);
                        return result;
                    }

                    @Override
                    public void remove() {

                    }

                    @Override
                    public BaseResponse next() {

                        return advance();
                    }
                };
            }
        };
    }

    /**
     * The cancel response becomes lastResponse, and this command marks neither cache stale.
     */
    public final void cancelOperation() {
        execute(new CancelRequest());
    }

    public final void ping() {
        execute(new PingRequest());
    }

    /**
     * Compares the EKLZ number text read from the device with the text of the status response,
     * which is queried first if stale. A mismatch throws EklzException with ErrorEklzWrong.
     */
    public final void checkEklzNumber() {

        TextResponse r = (TextResponse)execute(new EklzNumberRequest(false));

        if (!this.getStatus().getText().equals(r.getText()))
            throw new EklzException(EklzException.ErrorCode.ErrorEklzWrong, "\u041d\u041e\u041c\u0415\u0420 \u042d\u041a\u041b\u0417 \u041d\u0415 \u0421\u041e\u041e\u0422\u0412\u0415\u0422\u0421\u0422\u0412\u0423\u0415\u0422");
    }

    /**
     * True when the unit answers a ping.
     */
    public final boolean isConnected() {
        try {
            ping();
            return true;
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    public final boolean isResponseOk() { return lastResponse != null && !lastResponse.hasWarning(); }

    /**
     * Issues one GetStateRequest(DocState) on the first call or after a command marks it stale; after that the
     * stored response is returned.
     */
    public final StatusResponse getStatus() {
        if (statusPending) {
            status = (StatusResponse)execute(new GetStateRequest(GetStateRequest.StateType.DocState));
            statusPending = false;
        }
        return status;
    }

    public final AmountsResponse getCounters() {

        // Same lazy pattern via GetStateRequest(DayState). The pending flag is cleared even when the request
        // throws a RuntimeException, so no retry happens until the next command that marks amounts
        // stale.
        if (countersPending) {

            try {
                counters = (AmountsResponse)execute(new GetStateRequest(GetStateRequest.StateType.DayState));
            }
            catch (RuntimeException e) {
                counters = new AmountsResponse();
            }
            countersPending = false;
        }

        return counters;
    }
}
