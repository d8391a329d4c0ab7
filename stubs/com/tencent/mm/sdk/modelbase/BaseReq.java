// Stand-in for the WeChat SDK (the WeChat app can't be had here): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
