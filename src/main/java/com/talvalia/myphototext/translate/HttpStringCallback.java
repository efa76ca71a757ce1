package com.talvalia.myphototext.translate;

/**
 * Receives the outcome of a request, on the thread that ran it; callers override what they need.
 */
public abstract class HttpStringCallback {

    /** The response body. */
    protected void onSuccess(String result) {
    }

    /** The request could not be sent or answered. */
    protected void onFailure(Throwable t) {
    }
}
