/*
 * Stand-in for xUtils 2.x HttpException (com.lidroid.xutils.exception), which no registry
 * reachable here serves. Handed to RequestCallBack.onFailure by the stand-in HttpUtils.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
