/*
 * Transport contract extending Device: open prepares the link, and readResponse answers one
 * request given maxDelay.
 */
package com.zenvilin.fiscal.session;

import com.zenvilin.device.Device;
import com.zenvilin.eklz.request.Request;
import com.zenvilin.eklz.response.BaseResponse;

public interface RequestHandler extends Device {

    @Override
    void open() throws Exception;

    BaseResponse readResponse(Request request, int maxDelay);
}
