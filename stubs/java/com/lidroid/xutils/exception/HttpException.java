/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils): an HTTP error status or a failed
 * connection.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
