/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.IWXAPI), which no registry
 * reachable here serves. A billing service: the stand-in answers unpaid. See WXAPIFactory for how.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends a request to WeChat; its answer comes back through the app's wxapi entry activity. */
    boolean sendReq(BaseReq req);

    /**
     * Called by the app's wxapi entry activity with the intent it was started with. Passes an
     * answer found there to handler and returns true; returns false when there is none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
