/*
 * Sorts a request failure into one of four reasons by exception type.
 */
package com.beldatro.ailib.presenter;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public enum HttpFailedReason {
    NO_CONNECTION, TIMEOUT, BAD_RESPONSE, UNKNOWN;

    /**
     * Checked in order; e.g. a SocketTimeoutException gives TIMEOUT, a Retrofit HttpException for
     * a non-2xx reply gives BAD_RESPONSE, and null or any other type gives UNKNOWN.
     */
    static HttpFailedReason of(Throwable e) {
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return NO_CONNECTION;
        }
        if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (e instanceof HttpException) {
            return BAD_RESPONSE;
        }
        return UNKNOWN;
    }
}
