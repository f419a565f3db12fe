/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.modelbase.BaseResp), which no
 * registry reachable here serves. WeChat's answer to a request: errCode 0 is success, -1 failure,
 * -2 cancelled by the user. The stand-in only ever answers -2 (unpaid).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
