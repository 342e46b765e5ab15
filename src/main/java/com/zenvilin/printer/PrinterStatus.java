/*
 * Holds nine printer condition flags that are set only in constructors, so each instance stays
 * fixed once built. A status can be read from a comma-separated code mask and merged flag by flag
 * with and or or, both of which return new instances. It can also be rendered back to the same
 * short codes. hasError treats seven flags as errors and leaves paperNearEnd and lowBattery as
 * warnings, which toString shows under Ok.
 */
package com.zenvilin.printer;

public final class PrinterStatus {

  public static PrinterStatus okStatus() {
    return new PrinterStatus(false,false,false,true,false,false,false,false,false);
  }
  
  /**
   * A flag stays set only when it is set in both statuses.
   */
  public PrinterStatus and(PrinterStatus off) {
    return new PrinterStatus(
    paperEmpty&&off.paperEmpty,
    paperNearEnd&&off.paperNearEnd,
    coverOpen&&off.coverOpen,
    offLine&&off.offLine,
    paperJam&&off.paperJam,
    cutterJam&&off.cutterJam,
    printHeadOverheat&&off.printHeadOverheat,
    lowBattery&&off.lowBattery,
    genericError&&off.genericError);
  }

  
  /**
   * A flag is set when either status has it; neither input is changed.
   */
  public PrinterStatus or(PrinterStatus on) {
    return new PrinterStatus(
    paperEmpty||on.paperEmpty,
    paperNearEnd||on.paperNearEnd,
    coverOpen||on.coverOpen,
    offLine||on.offLine,
    paperJam||on.paperJam,
    cutterJam||on.cutterJam,
    printHeadOverheat||on.printHeadOverheat,
    lowBattery||on.lowBattery,
    genericError||on.genericError);
  }

  
  /**
   * Every flag starts at initial and each listed code flips its flag. For example, "pe,co" with
   * initial false sets only paperEmpty and coverOpen, and with initial true clears just those two.
   * Codes match case-insensitively but are not trimmed, so " co" and unknown codes are ignored. A
   * null mask throws NullPointerException from split.
   */
  public PrinterStatus(String statusMask,boolean initial) {
    this(initial,initial,initial,initial,initial,initial,initial,initial,initial);
    for (String status : statusMask.split(",")) {
      switch (status.toLowerCase()) {
        case "pe":
          paperEmpty=!initial;
          break;
        case "pne":
          paperNearEnd=!initial;
          break;
        case "co":
          coverOpen=!initial;
          break;
        case "ofl":
          offLine=!initial;
          break;
        case "pj":
          paperJam=!initial;
          break;
        case "cj":
          cutterJam=!initial;
          break;
        case "pho":
          printHeadOverheat=!initial;
          break;
        case "lb":
          lowBattery=!initial;
          break;
        case "gen":
          genericError=!initial;
          break;
      }
    }
  }
  
  public PrinterStatus() {
    paperEmpty=false;
    paperNearEnd = false;
    coverOpen = false;
    offLine= false;
    paperJam = false;
    cutterJam = false;
    printHeadOverheat = false;
    lowBattery=false;
    genericError = false;
  }
  public PrinterStatus(boolean paperEmpty,boolean paperNearEnd,boolean coverOpen,boolean offLine,boolean paperJam,boolean cutterJam,boolean printHeadOverheat,boolean lowBattery,boolean genericError) {
    this.paperEmpty=paperEmpty;
    this.paperNearEnd = paperNearEnd;
    this.coverOpen = coverOpen;
    this.offLine= offLine;
    this.paperJam = paperJam;
    this.cutterJam = cutterJam;
    this.printHeadOverheat = printHeadOverheat;
    this.lowBattery=lowBattery;
    this.genericError = genericError;
  }
  private boolean paperEmpty;       
  private boolean paperNearEnd;       
  private boolean coverOpen;   
  private boolean offLine;          
  private boolean paperJam;         
  private boolean cutterJam;      
  private boolean printHeadOverheat;  
  private boolean lowBattery;
  private boolean genericError;     
  public boolean isPaperEmpty() {
  return paperEmpty;
}
  public boolean isPaperNearEnd() {
  return paperNearEnd;
}
  public boolean isCoverOpen() {
  return coverOpen;
}
  public boolean isOffLine() {
  return offLine;
}
  public boolean isPaperJam() {
  return paperJam;
}
  public boolean isCutterJam() {
  return cutterJam;
}
  public boolean isPrintHeadOverheat() {
  return printHeadOverheat;
}
  public boolean isLowBattery() {
  return lowBattery;
}
  public boolean isGenericError() {
  return genericError;
}
    /**
     * paperNearEnd and lowBattery are left out, so a status with only those flags has no error.
     */
    public boolean hasError() {
      return isPaperEmpty()||isCoverOpen()||isOffLine()||isPaperJam()||isCutterJam()||isPrintHeadOverheat()||isGenericError();
    }

  @Override
  public String toString() {
    // Each set flag adds its code plus a trailing space. Warnings are shown only when no error is
    // set, so paperEmpty together with paperNearEnd gives "Error:pe ".
    if (hasError()) {
      return String.format("Error:%s%s%s%s%s%s%s",
      paperEmpty?"pe ":"",
      coverOpen?"co ":"",
      offLine?"ofl ":"",
      paperJam?"pj ":"",
      cutterJam?"cj ":"",
      printHeadOverheat?"pho ":"",
      genericError?"gen ":""
      );
    } else {
      return String.format("Ok:%s%s",
          paperNearEnd?"pne ":"",
          lowBattery?"lb ":""
           );
    }
  }

}
