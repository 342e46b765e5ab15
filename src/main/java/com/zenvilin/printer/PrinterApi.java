/*
 * Print operations a printer driver offers: barcode, text, feed, header, footer, buffer, default,
 * status and style commands, plus parameters, alignment, reset and a status query.
 */
package com.zenvilin.printer;

public interface PrinterApi {


	public void printBarcode(BarcodeType type, String data);


	public void setParam(ParamType param, int value);


	public void feed();

	public void printHeader();


	public void printFooter();


     public void printText(String text);


	public void printBuffer();


	public void printDefault();


	public void printStatus();


	public void setStyle(boolean doubleWidth, boolean doubleHeight);


    void onPrepare();



    PrinterStatus getStatus();

    public void reset();

	public void setAlign(Alignment alignment);

}
