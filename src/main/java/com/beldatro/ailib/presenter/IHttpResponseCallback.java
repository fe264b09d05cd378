/*
 * Result receiver used by ProgressSubscriberWrapper: a success value, or a classified failure with
 * its cause.
 */
package com.beldatro.ailib.presenter;

public interface IHttpResponseCallback<T> {

    void onHttpRequestSuccess(T result);

    void onHttpRequestFailed(HttpFailedReason reasonType, Throwable msg);
}
