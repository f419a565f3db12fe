/*
 * Stand-in for xUtils 2.x ResponseInfo (com.lidroid.xutils.http), which no registry reachable here
 * serves. Carries the result of a finished request; for a download, the written File.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
