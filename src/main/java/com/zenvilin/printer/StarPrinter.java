package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.encoding.CommandSets;

import java.util.concurrent.TimeoutException;

public class StarPrinter extends GenericPrinter {

  protected StarPrinter(PrinterLink printer,ConfigContext configContext) {
    super(printer,configContext);
    clearCodePageIndexes();
    setCodePageIndex(CommandSets.starSet(),(byte)0x0a);
    setCodePageIndex(CommandSets.standardSet(),(byte)0x22);
    
  }
  
  @Override
  protected byte[] buildInitCommand() {
    return StarPrinter.INIT_COMMAND;
  }
  
  
  @Override
  protected byte[] buildResetCommand() {
    return new byte[] {ControlCode.ESC.code,ControlCode.GS.code,'t',getCodePageIndex()};
  }
  
  @Override
  protected byte[] buildLineFeed() {
    return StarPrinter.FEED_COMMAND;
  }

  @Override
  protected byte[] buildCut() {
    return NEWLINE_BYTES;
  }

  @Override
  protected byte[] getBarcodeCommand(BarcodeType bcType, String bc) {
    return EMPTY_BYTES;
  }

  @Override
  protected byte[] buildStyle(boolean doubleWidth, boolean doubleHeight) {
    return new byte[]{ControlCode.ESC.code,'i',(byte)(doubleHeight?1:0),(byte)(doubleWidth?1:0)};
  }

  @Override
  public void reset() {
    
  }

  @Override
  public void onStart() {
  }

  @Override
  public String getTitle() {
    return "Star Line/T Printer";
  }

  @Override
  protected byte[] buildHeader() {
    return StarPrinter.BEL_COMMAND;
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
  
  private static final byte[] FEED_COMMAND = {ControlCode.ESC.code,'d',1};
  private static final byte[] INIT_COMMAND = {ControlCode.ESC.code,'@'};
  private static final byte[] BEL_COMMAND = {ControlCode.BEL.code};
  
  public PrinterStatus parseStatus(byte[] statusBytes) {
    return new PrinterStatus((statusBytes[5]&0x08)!=0,(statusBytes[5]&0x04)!=0,(statusBytes[2]&0x20)!=0,(statusBytes[2]&0x08)!=0,false,false,false,false,false);
  }
  
  private static final byte[] STATUS_REQUEST_COMMAND={ControlCode.ESC.code,ControlCode.ACK.code,ControlCode.SOH.code};
  
  @Override
  public PrinterStatus queryStatus() throws TimeoutException {
    byte[] statusBytes=new byte[9];
    sendAndWait(STATUS_REQUEST_COMMAND, statusBytes);
    return parseStatus(statusBytes);
  }
  
  public static final int PAPER_WIDTH_LIMIT=9;
  public static final String PRINTER_NAME="PrinterDeviceSTAR";
  private final byte zeroByte = (byte)'\u0000';
  public static final byte CODE_MARKER = (byte)'#';
  private final byte oneByte = (byte)'\u0001';
  public static final byte DRAWER_MARKER = (byte)'\u0006';
  private final byte twoByte = (byte)'\u0002';
  private final byte thirtyTwoByte = (byte)' ';
  private final byte eightByte = (byte)'\b';
  private final byte threeByte = (byte)'\u0003';
  private final byte sixtyFourByte = (byte)'@';
  private final byte fourByte = (byte)'\u0004';
  private final byte fiveByte = (byte)'\u0005';
  private final byte eightByte2 = (byte)'\b';
  private final byte fourByte2 = (byte)'\u0004';
  private final byte sixByte = (byte)'\u0006';
  private final byte sevenByte = (byte)'\007';
  @Override
  protected byte[] getAlignCommand(Alignment alignment) {
    byte align=0;
    switch (alignment) {
      case Left:
        align=0;
        break;
      case Middle:
        align=1;
        break;
      case Right:
        align=2;
        break;
    }
    return new byte[]{ControlCode.ESC.code,ControlCode.GS.code,'a',align};
  }

}
