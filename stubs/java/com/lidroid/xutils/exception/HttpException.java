// Stand-in for xUtils 2.x HttpException (com.lidroid.xutils.exception.HttpException), carrying the HTTP status or 0.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, Throwable cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status, or 0 when there was no response. */
    public int getExceptionCode() { return exceptionCode; }
}
