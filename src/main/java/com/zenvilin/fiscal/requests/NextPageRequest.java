package com.zenvilin.fiscal.requests;

/**
 * The page request that follows a page request.
 */
public class NextPageRequest extends FirstPageRequest {

    private static final long serialVersionUID = 1L;
}
