package com.zenvilin.fiscal.fragments;

import com.zenvilin.eklz.response.BaseResponse;

/**
 * One record of an EKLZ report; its type picks the ReportHandler callback.
 */
public abstract class Fragment extends BaseResponse {

    private static final long serialVersionUID = 1L;

    public abstract FragmentType getType();
}
