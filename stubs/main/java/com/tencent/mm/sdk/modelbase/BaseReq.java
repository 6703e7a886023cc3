// Stand-in for the WeChat SDK's request base (not served): no request is ever sent here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
