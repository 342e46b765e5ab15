/*
 * Selects which setting getParamCommand builds; the printers in this package return EMPTY_BYTES
 * for every kind.
 */
package com.zenvilin.printer;

public enum ParamType {
  ErrorCorrectionLevel,
  Model,
  CellSize
}
