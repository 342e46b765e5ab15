package com.zenvilin.printer;

/**
 * Printer operations a caller can issue, from text and barcodes to style, alignment and status.
 */
public interface PrinterApi {


	public void printBarcode(BarcodeType Type, String Data);


	public void setParam(ParamType Param, int Value);


	public void feed();

	public void printHeader();


	public void printFooter();


     public void printText(String Text);


	public void printBuffer();


	public void printDefault();


	public void printStatus();


	public void setStyle(boolean Bold, boolean UnerLined);


    void onPrepare();



    PrinterStatus getStatus();

    public void reset();

	public void setAlign(MouseButton Alignment);

}
