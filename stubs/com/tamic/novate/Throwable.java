/*
 * Stand-in for Novate's Throwable (library not served): a request failure with a code, the HTTP
 * status for an HTTP error, or one of the ERROR codes below.
 */
package com.tamic.novate;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class Throwable extends Exception {

    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_PARSE = 1001;
    public static final int ERROR_NETWORK = 1002;
    public static final int ERROR_TIMEOUT = 1005;

    private final int code;

    public Throwable(java.lang.Throwable cause, int code) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    static Throwable from(java.lang.Throwable e) {
        if (e instanceof Throwable) {
            return (Throwable) e;
        }
        if (e instanceof HttpException) {
            return new Throwable(e, ((HttpException) e).code());
        }
        if (e instanceof SocketTimeoutException) {
            return new Throwable(e, ERROR_TIMEOUT);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new Throwable(e, ERROR_NETWORK);
        }
        if (e instanceof com.google.gson.JsonParseException) {
            return new Throwable(e, ERROR_PARSE);
        }
        return new Throwable(e, ERROR_UNKNOWN);
    }
}
