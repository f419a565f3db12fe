/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.modelbase.BaseReq), which no
 * registry reachable here serves. The common type of requests sent with IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
