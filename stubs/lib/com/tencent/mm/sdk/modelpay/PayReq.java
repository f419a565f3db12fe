/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.modelpay.PayReq), which no
 * registry reachable here serves. A payment request built from the server's prepay order; the
 * stand-in never pays it (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
