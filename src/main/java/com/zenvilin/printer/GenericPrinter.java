/*
 * Base printer driver that turns print calls into bytes through abstract command builders and
 * sends them over a PrinterLink. doWork opens the link session and prepares jobBuffer, each print
 * call sends one built command, and onFinish closes the session. Calls that go through send turn
 * an IOException into a RuntimeException, while setParam and setAlign only log it.
 */
package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.encoding.CommandSet;
import com.zenvilin.encoding.CommandSets;
import com.zenvilin.logging.Log;
import com.zenvilin.util.ByteArrays;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class GenericPrinter extends AbstractPrinterDevice{

	protected abstract byte[] buildInitCommand();


	protected abstract byte[] buildResetCommand();


	protected abstract byte[] buildLineFeed();


	protected abstract byte[] buildCut();


	protected abstract byte[] getBarcodeCommand(BarcodeType bcType, String bcData);


	protected abstract byte[] buildStyle(boolean doubleWidth, boolean doubleHeight);


	protected abstract byte[] buildHeader();


	protected abstract byte[] buildFooter();


	protected abstract byte[] getParamCommand(ParamType param,int value);


	protected abstract byte[] buildStatus();


	protected abstract byte[] getAlignCommand(Alignment alignment);

    private static String TAG="GenericPrinterDevice";
    protected final byte[] EMPTY_BYTES = new byte[0];
	protected final byte[] NEWLINE_BYTES = {0x0a};

	private PrinterLink link;

	public GenericPrinter(PrinterLink printerInterface, ConfigContext configContext) {
        super(configContext);
		link = printerInterface;


	}

	@Override
	protected CommandSet defaultEncoding() {
		return CommandSets.getDefault();
	}

    /**
     * Wraps write failures in RuntimeException so that print calls, which declare no checked
     * exceptions, still stop the caller.
     */
    protected final void send(byte[] data) {
		try {
			link.write(data);
		} catch (IOException ex) {
            Log.warning(TAG, ex);
            ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The link's TimeoutException passes through unchanged; only IOException is wrapped.
	 */
	protected final void sendAndWait(byte[] data, byte[] outputBuffer) throws TimeoutException {
		try {
			link.transact(data, outputBuffer);
		} catch (IOException ex) {
            Log.warning(TAG, ex);
            ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

    /**
     * Command prefix built by doWork and sent only when printBuffer is called.
     */
    protected byte[] jobBuffer;

	@Override
	public void doWork() {
		link.openSession();
		// jobBuffer starts from the init and reset commands joined by ByteArrays.concat, and it is
		// not sent here.
		jobBuffer = ByteArrays.concat(buildInitCommand(), buildResetCommand());
		if (bold) {
			jobBuffer = ByteArrays.concat(jobBuffer, buildFooter());
		}
        // onPrepare runs after the session is open and jobBuffer is set, so overrides can rely on
        // both.
        onPrepare();
    }

	@Override
	public void onFinish() {
		link.closeSession();
	}

	@Override
	public void printBarcode(BarcodeType bcType, String bcData) {
		send(getBarcodeCommand(bcType, bcData));
	}

	@Override
	public void feed() {		
		send(buildLineFeed());
	}

	@Override
	public void printHeader() {		
		send(buildHeader());
	}

	@Override
	public void printFooter() {		
		// The footer step sends the cut command, not buildFooter.
		send(buildCut());
	}

	@Override
	public void printText(String text) {
		send(codePage.encode(text));
	}
	
	@Override
	public void printBuffer() {		
		send(jobBuffer);
	}

	@Override
	public void printDefault() {
		send(buildInitCommand());
	}

	@Override
	public void printStatus() {
		send(buildStatus());
	}			

	@Override
	public void setStyle(boolean doubleWidth, boolean doubleHeight) {
		send(buildStyle(doubleWidth, doubleHeight));		
	}

    @Override
    public void onPrepare() {
    }

	@Override
	public void setParam(ParamType param, int value) {        
        // Unlike send, a write failure here is logged and the print job carries on.
        try {
            link.write(getParamCommand(param, value));
        } catch (IOException ex) {
			Log.warning(TAG, ex);
            ex.printStackTrace();
        }
	}

	@Override
	public void setAlign(Alignment alignment) {
        try {
            link.write(getAlignCommand(alignment));
        } catch (IOException ex) {
			Log.warning(TAG, ex);
            ex.printStackTrace();
        }
	}
    @Override
    protected boolean isOffline(){
        // The offline state is whatever the link reports.
        return link.isOffline();
    }
}
