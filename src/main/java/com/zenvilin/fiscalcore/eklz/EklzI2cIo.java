/*
 * Sends one EKLZ request over an I2C SerialChannel and decodes the reply. The request is
 * marshalled and passed through applyXorCrc, then transferred into a buffer sized for the expected
 * response type. The reply is checked for length and type before it is unmarshalled. I2C NACK
 * states become ErrorEklzNack, which EklzDevice.close turns into false; other bus errors are
 * rethrown, and IOExceptions are wrapped in RuntimeException. open and close do nothing, because
 * the channel is supplied by the constructor.
 */
package com.zenvilin.fiscalcore.eklz;

import com.zenvilin.device.serial.I2cCommand;
import com.zenvilin.device.i2c.SerialChannel;
import com.zenvilin.fiscalcore.eklz.EklzException.ErrorCode;
import com.zenvilin.marshal.Marshaller;
import com.zenvilin.fiscal.session.FiscalDriver;
import com.zenvilin.fiscal.session.RequestHandler;
import com.zenvilin.fiscal.fragments.FragmentType;
import com.zenvilin.eklz.request.ReportRequest;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.BaseResponse;
import com.zenvilin.eklz.response.DataBlockResponse;

import java.io.IOException;

public class EklzI2cIo extends FiscalDriver implements RequestHandler {

    public static final String IO_NAME = "EklzIoI2C";
    private static final int I2C_ADDRESS = 2;
    private static final String WRONG_ACK_LENGTH_MSG = "EKLZ WRONG ACK LENGTH";
    private static final String WRONG_ACK_MSG = "EKLZ WRONG ACK";
    
    private SerialChannel xmitter;
    // The frame length of the largest record a binary report page may hold.
    private static final int PAGE_LENGTH = largestPage();

    private static int largestPage() {
        int length = 0;
        for (int t = 0; t < FragmentType.values().length; t++)
            length = Math.max(length, Marshaller.sizeOf(ReportRequest.pageType(t)));
        return length;
    }

    public EklzI2cIo(SerialChannel xmitter) {
        this.xmitter = xmitter;
        this.xmitter.setAddress(I2C_ADDRESS);
    }
    
    @Override
    public BaseResponse readResponse(Request req, int timeout) {
            byte[] input = Marshaller.toBytes(req);
            // The whole marshalled request goes through applyXorCrc with the flag true; the reply
            // later uses false.
            applyXorCrc(input, input.length, true);
            Class<?> expectedType = req.getExpectedType();
            int expectedLength = Marshaller.sizeOf(expectedType);
            // The receive buffer has the marshalled size of the type the request expects; a binary
            // report page may hold any record, so its buffer fits the largest.
            boolean page = req instanceof ReportRequest && !req.isText();
            byte[] output = new byte[page ? Math.max(expectedLength, PAGE_LENGTH) : expectedLength];
            try {
				xmitter.transfer(input, output, timeout);
			} catch (I2cCommand.I2cException e) {
				// a state not in the list comes with none
				if (e.getError() == null)
					throw e;
				switch (e.getError()) {
				case I2CSTATE_NACK:
				case I2CSTATE_SLA_NACK:
					// Both plain NACK and address NACK map to the same code, so callers cannot
					// tell them apart.
					throw new EklzException(ErrorCode.ErrorEklzNack, "ЭКЛЗ НЕ ОТВЕЧАЕТ");
				default:
					throw e;
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
            // the second byte holds the payload length; data blocks carry 512 more bytes
            int receivedLength = expectedType == DataBlockResponse.class ? 512 + output[1] : output[1];
            // Adds the three bytes that output[1] does not count. For example, output[1]=5 gives 8
            // for a plain response and 512+5+3=520 for a data block.
            receivedLength += 3;
            // Only the bytes the reply claims to hold are passed to applyXorCrc, not the whole
            // buffer.
            applyXorCrc(output, receivedLength, false);
            // The request inspects the raw reply and may name a different type than it expected.
            // In that case the length check and the unmarshalling use that type's size and class.
            Class<?> receivedType = req.resolveResponseType(output);
            if (receivedType != expectedType) {
                expectedType = receivedType;
                expectedLength = Marshaller.sizeOf(receivedType);
            }
            if (receivedLength != expectedLength) {
                // The message gives both lengths and the command code in hex, e.g. "8!=12 cmd =
                // 1a".
                throw new EklzException(ErrorCode.ErrorEklzWrongAscLength, String.format("%s %d!=%d cmd = %02x", WRONG_ACK_LENGTH_MSG, receivedLength, expectedLength, req.cmdCode));
            }
            BaseResponse resp = (BaseResponse)Marshaller.fromBytes(expectedType, output);
            // A null from Marshaller.fromBytes is reported as ErrorEklzUnexpectedAck.
            if (resp == null) {
                throw new EklzException(ErrorCode.ErrorEklzUnexpectedAck, WRONG_ACK_MSG);
            }
            return resp;
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	private String name;

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

}
