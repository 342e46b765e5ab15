/*
 * Writes plain text without printer control codes. The init, reset, line feed, style, header,
 * footer, parameter, status and alignment hooks all return EMPTY_BYTES. The cut hook emits
 * NEWLINE_BYTES, and barcodes become readable text. The code page table holds only the text set,
 * at index 0, and the default encoding is that same set.
 */
package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.encoding.CommandSet;
import com.zenvilin.encoding.CommandSets;

public class TextPrinter extends GenericPrinter {

  protected TextPrinter(PrinterLink printer,ConfigContext configContext) {
    super(printer,configContext);
    clearCodePageIndexes();
    setCodePageIndex(CommandSets.textSet(),(byte)0);
  }

  @Override
  protected CommandSet defaultEncoding() {
    return CommandSets.textSet();
  }

  @Override
  protected byte[] buildInitCommand() {
    return EMPTY_BYTES;
  }
  
  
  @Override
  protected byte[] buildResetCommand() {
    return EMPTY_BYTES;
  }
  
  @Override
  protected byte[] buildLineFeed() {
    return EMPTY_BYTES;
  }

  @Override
  protected byte[] buildCut() {
    // A cut becomes a line break, the only output besides text and barcodes.
    return NEWLINE_BYTES;
  }

  @Override
  protected byte[] getBarcodeCommand(BarcodeType bcType, String bc) {
    // For example, bc "12345" produces the bytes of "Bar code: 12345", encoded with the platform
    // default charset.
    String result = String.format("Bar code: %s",bc);
    return result.getBytes();
  }

  @Override
  protected byte[] buildStyle(boolean doubleWidth, boolean doubleHeight) {
    return  EMPTY_BYTES;
  }

  @Override
  public void reset() {
    
  }

  @Override
  public void onStart() {
  }

  @Override
  public String getTitle() {
    return "Generic Plain Text Printer";
  }

  @Override
  protected byte[] buildHeader() {
    return EMPTY_BYTES;
  }

  @Override
  protected byte[] buildFooter() {
    return EMPTY_BYTES;
  }

  @Override
  protected byte[] getParamCommand(ParamType param, int value) {
    return EMPTY_BYTES;
  }

  @Override
  protected byte[] buildStatus() {
    return EMPTY_BYTES;
  }
  
  public static final String PRINTER_NAME="PrinterDeviceTEXT";

  @Override
  protected byte[] getAlignCommand(Alignment alignment) {
    return EMPTY_BYTES;
  }

}
