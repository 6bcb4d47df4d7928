// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request the app sends to
// WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
