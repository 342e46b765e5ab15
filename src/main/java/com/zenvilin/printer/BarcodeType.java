/*
 * Barcode formats that printBarcode can be asked to print.
 */
package com.zenvilin.printer;

public enum BarcodeType {
	Ean13,
    PDF417,
	QR
}
