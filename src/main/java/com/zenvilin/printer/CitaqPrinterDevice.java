/*
 * A printer variant built on EscPosPrinter that adds device-specific byte sequences. These cover
 * font reset, alignment, QR error-correction and cell-size parameters, and QR printing, where the
 * symbol data is stored and then printed with GS ( k. queryStatus sends four DLE EOT queries,
 * accepts the replies only when every byte carries the status signature, and maps selected bits
 * into a PrinterStatus. The constructor replaces the inherited code-page index table with primary
 * 0x2E and secondary 0x11, which getCodePageIndex then reads when building the reset sequence.
 */
package com.zenvilin.printer;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.encoding.CommandSets;
import com.zenvilin.util.ByteArrays;
import com.zenvilin.logging.Log;

import java.util.concurrent.TimeoutException;

public class CitaqPrinterDevice extends EscPosPrinter 
{
	public static final String MODEL_NAME = "PrinterDeviceCITAQ";
	/**
	 * Each code is the byte sent after ESC 0x4D by getFontCommand, so Standart sends 0x30.
	 */
	protected enum Font
	{
		Standart(0x30), Zipped(0x31), Chinese(0x33);
		byte code;
		Font(int c)	{ code = (byte)c; }
	};
	// выбор шрифта
	protected byte[] getFontCommand(Font f)
	{
		return new byte[]
				{
				ControlCode.ESC.code, 0x4D,        				
				f.code
				};
	}
	@Override
	public String getTitle()
	{
		return "CITAQ Printer";
	}
	/**
	 * Установка принтера в исходный режим
	 */
	@Override
	protected byte[] buildResetCommand()
	{
		// The parent reset bytes come first and the font selection follows, so every reset also
		// returns the printer to the Standart font.
		return ByteArrays.concat(super.buildResetCommand(),  getFontCommand(Font.Standart));
	}
	/**
	 * Команда включения жирного шрифта
	 */
	private static final byte[] boldOnCommand = {
			ControlCode.ESC.code, 0x47, 0x01
	};
	@Override
	protected byte[] buildFooter()
	{
		return boldOnCommand;
	}
	/**
	 * SET (программирование) исходных параметров
	 * @param pt Тип параметра
	 * @param value Параметр
	 */
	@Override
	protected byte[] getParamCommand(ParamType pt, int value)
	{
		// Any ParamType other than the two handled cases yields EMPTY_BYTES, so nothing is sent.
		byte[] b = EMPTY_BYTES;
		switch (pt)
		{
		case ErrorCorrectionLevel:
			// Only the levels 7, 15, 25 and 30 are recognised. For example, 25 gives 0x32, while
			// 20 or any other value keeps the 0x30 default.
			byte cL = 0x30;
			switch (value)
			{
			case 7: cL = 0x30; break;
			case 15: cL = 0x31; break;
			case 25: cL = 0x32; break;
			case 30: cL = 0x33; break;
			}
			b =  new byte[]{
					ControlCode.GS.code, // GS
					0x28, 0x6B,  							  // ( k
					0x03, 									  // pL = 3
					0x00, 									  // pH
					0x31,    								  // cn = 49
					0x45,   									// fn = 69
					cL									  // параметр
					};
			break;

		case  CellSize:
			// The cast keeps only the low byte, so 260 would be sent as 4. Callers must keep the
			// value within 0 to 255.
			b = new byte[]
					{
					ControlCode.GS.code, 0x28, 0x6B,   	          // GS ( k
					0x03, 0x00, 										                  // pL = 3, pH = 0
					0x31,													                    // cn=49
					0x43,													                    // fn=67
					(byte)value												                // value
					};
			break;            
		}            
		return b;
	}

	/**
	 * Команда печати сохранённого QR-кода
	 */
	private static final byte[] qrPrintCommand = 
		{
				ControlCode.GS.code, 0x28, 0x6B,  //  GS ( k
				3, 0,  //  pL pH
				0x31, 0x51, 0x30 // cn==49 (QR), fn == 81, m=48                
		};

	@Override
	protected byte[] getBarcodeCommand(BarcodeType bcType, String bcData)
	{
		byte[] qrData;

		switch (bcType)
		{
		case QR:
			// getBytes uses the platform default charset, so the bytes sent for non-ASCII text
			// depend on the runtime. A null bcData throws NullPointerException here.
			qrData = bcData.getBytes();   
			// The length counts the cn, fn and m bytes plus the data. For example, 20 bytes give
			// 23, so pL is 0x17 and pH is 0x00; 300 bytes give 303, so pL is 0x2F and pH is 0x01.
			int pLpH = qrData.length + 3;  
			byte[] setqr = new byte[]
					{
					ControlCode.GS.code,  // GS
					0x28, 0x6B,  							 //  ( k
					(byte)(pLpH & 0xFF), 					 //  pL 
					(byte)((pLpH >> 8) & 0xFF), 			 //  pH == (pL + pH*256) - длина последующего поля
					0x31,       						 // cn=49
					0x50,  							 // fn=80
					0x30								 // m=48
					};
			// The order matters: the data must be stored before qrPrintCommand asks the printer to
			// print the stored symbol.
			return ByteArrays.concat(setqr, qrData, qrPrintCommand);
		default: return EMPTY_BYTES;
		}

	}
	// проверка статуса
	private static final byte[] printerStatusQuery = new byte[]
			{ ControlCode.DLE.code, ControlCode.EOT.code, 0x01 };
	/**
	 * The four queries differ only in their last byte, 1 to 4, which selects the status byte the
	 * printer sends back.
	 */
	private static final byte[] offlineStatusQuery = new byte[]
			{ ControlCode.DLE.code, ControlCode.EOT.code, 0x02 };
	private static final byte[] errorStatusQuery = new byte[]
			{ ControlCode.DLE.code, ControlCode.EOT.code, 0x03 };
	private static final byte[] paperStatusQuery = new byte[]
			{ ControlCode.DLE.code, ControlCode.EOT.code, 0x04 };
	private final byte statusSignature = 0x12; // сигнатура статуса
	/**
	 * The mask keeps bits 0x80, 0x10, 0x02 and 0x01. For example, a reply of 0x16 masks to 0x12
	 * and passes, while 0x96 masks to 0x92 and is rejected.
	 */
	private final byte statusMarker = (byte)0x93;      // маркер статуса

	private final byte coverOpenBit = (byte)0x04; 
	/**
	 * offLineBit and cutterErrorBit share 0x08, and overheatBit and errorBit share 0x40. They do
	 * not clash because queryStatus applies them to different reply bytes.
	 */
	private final byte offLineBit = (byte)0x08; 
	private final byte paperBit = (byte)0x04;   
	private final byte cutterBit = (byte)0x20; 
	private final byte drawerBit = (byte)0x40; 
	private final byte cutterErrorBit = (byte)0x08; 
	private final byte paperEndBit = (byte)0x20; 
	private final byte overheatBit = (byte)0x40; 
	private final byte errorBit = (byte)0x40; 

	/**
	 * Запрос статуса принтера
	 * @return Статус принтера
	 * @throws TimeoutException Таймаут
	 */
	@Override
	public PrinterStatus queryStatus() throws TimeoutException 
	{
		byte ps;
		byte os;
		byte es;
		byte paps;

		// The one-byte buffer is reused for all four replies, so each byte is copied into its own
		// local before the next sendAndWait overwrites it. A timeout on any query propagates, and
		// the base getStatus turns it into okStatus.
		byte[] b = new byte[1];
		sendAndWait(printerStatusQuery,b);
		ps = b[0];
		sendAndWait(offlineStatusQuery,b);
		os = b[0];
		sendAndWait(errorStatusQuery,b);
		es = b[0];
		sendAndWait(paperStatusQuery,b);
		paps = b[0];

		// All four replies must show the signature in the marker bits. Any failure
		// yields a default status instead of decoded flags.
		if (((ps & statusMarker) != statusSignature) ||
				((os & statusMarker) != statusSignature)
				|| ((es & statusMarker) != statusSignature) ||
				((paps & statusMarker) != statusSignature))
		{
			Log.info(getTitle(), "Wrong status");
			return new PrinterStatus();
		}

		// Argument sources: the first and third come from paperEndBit and coverOpenBit of the
		// offline reply. The fourth comes from offLineBit of the printer reply. The sixth and
		// seventh come from cutterErrorBit and overheatBit of the error reply. The last comes from
		// errorBit of the offline reply, and the other arguments are fixed false.
		return  new PrinterStatus(
				(os & paperEndBit) != 0,
				false,
				(os & coverOpenBit) != 0,
				(ps & offLineBit) != 0,
				false,
				(es & cutterErrorBit) != 0,
				(es & overheatBit) != 0,
				false,
				(os & errorBit) != 0);
	}
	/**
	 * Установка принтера в исходную позицию
	 */
	private static final byte[] resetCommand = new byte[] 
			{              
			(byte)0x1f, 0x1b, 0x1f, 0x53
			};
	@Override
	protected byte[] buildStatus()
	{
		return resetCommand;
	}

	@Override
	protected byte[] getAlignCommand(Alignment al)
	{
		// a starts at 0, so the result is ControlCode.ESC, 0x61 and then 0, 1 or 2, with left as
		// the fallback.
		byte a = 0;
		switch (al)
		{
		case Left: a=0;break;
		case Middle: a=1;break;
		case Right: a=2;break;
		}
		return new byte[]{
				ControlCode.ESC.code, 0x61, a
				};
	}
	public CitaqPrinterDevice(PrinterLink picl, ConfigContext cc)
	{
		super(picl, cc);
		// These calls run after the parent constructors have finished, so they replace whatever
		// table those set up. getCodePageIndex unboxes null, and throws NullPointerException, for
		// any other active code page unless PageIndex is configured.
		clearCodePageIndexes();
		setCodePageIndex(CommandSets.primary(), (byte)0x2E);    	
		setCodePageIndex(CommandSets.secondary(), (byte)0x11);    	
	}
}
