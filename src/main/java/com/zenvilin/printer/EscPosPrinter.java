/*
 * Builds the ESC/POS byte sequences that GenericPrinter sends through its PrinterLink, with each
 * hook returning a fixed or freshly built array. The constructor replaces the inherited code page
 * table with a single entry, so buildResetCommand later emits ESC t followed by the index stored
 * for the standard command set. Init, header, style and barcode hooks produce real commands, while
 * the footer, parameter, status and alignment hooks return EMPTY_BYTES.
 */
package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.encoding.CommandSets;

/**
 * ESC/POS printers
 * 
 */
public class EscPosPrinter extends GenericPrinter {


  public EscPosPrinter(PrinterLink printer,ConfigContext configContext) {
    super(printer,configContext);
    // Clearing first leaves the standard set as the only mapping, stored as 0x11.
    clearCodePageIndexes();
    setCodePageIndex(CommandSets.standardSet(),(byte)0x11);
    
  }
  
  public static final String PRINTER_NAME="PrinterDeviceEscPos";
  
  @Override
  public void onStart() {
    
  }

  @Override
  public String getTitle() {
    return "Generic ESC/POS Printer";
  }
  
  
  /**
   * The array is four bytes long but the static block fills only three, so the last byte stays
   * zero.
   */
  private static final byte[] CUT_COMMAND=new byte[4];

  static {
    CUT_COMMAND[0]=ControlCode.GS.code;// Esc & Pos use GS
    CUT_COMMAND[1]='V';
    CUT_COMMAND[2]=1;
  }
  
  private static final byte[] INIT_COMMAND =  {ControlCode.ESC.code,'@'};
  
  
  private static final byte[] PULSE_COMMAND =  {ControlCode.ESC.code,'p',1,50,50};

  @Override
  protected byte[] buildInitCommand() {
    return INIT_COMMAND;
  }
  
  @Override
  protected byte[] buildResetCommand() {
    return new byte[] {ControlCode.ESC.code,'t',getCodePageIndex()} ;
  }
  
  @Override
  protected byte[] buildLineFeed() {
    return CUT_COMMAND;
  }

  @Override
  protected byte[] buildCut() {
    return NEWLINE_BYTES;
  }

  @Override
  protected byte[] getBarcodeCommand(BarcodeType bcType, String bc) {
    // Only Ean13 is mapped, to 67; any other type keeps 0.
    byte bcCode=0;
    switch (bcType) {
      case Ean13:
        bcCode=67;
        break;
    }
    byte[] bcBytes=bc.getBytes();
    // The length is cast to byte and placed after the type code, so a 13-digit code gives
    // {GS,'k',67,13} followed by the 13 digit bytes, 17 bytes in total.
    byte[] cmd={ControlCode.GS.code,'k',bcCode,(byte)bcBytes.length};
    byte[] result=new byte[cmd.length+bcBytes.length];
    System.arraycopy(cmd, 0, result, 0, cmd.length);
    System.arraycopy(bcBytes, 0, result, cmd.length, bcBytes.length);
    return result;
  }

  @Override
  public void reset() {
    
  }

  @Override
  protected byte[] buildStyle(boolean doubleWidth, boolean doubleHeight) {
    // Width sets 0x10 and height sets 0x01, so both together give 0x11 and neither gives 0.
    byte param=0;
    if (doubleWidth) {
      param |=0x10;
    }
    if (doubleHeight) {
      param|=1;
    }
    return new byte[]{ControlCode.GS.code,'!',param};
  }

  @Override
  protected byte[] buildHeader() {
    return  PULSE_COMMAND;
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

  @Override
  protected byte[] getAlignCommand(Alignment alignment) {
    return EMPTY_BYTES;
  }


}
