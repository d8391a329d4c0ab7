// Stand-in for the WeChat SDK and the WeChat app (which can't be had here). WeChat is not installed unless a
// test's own call sets sInstalled; then it keeps the last request it was sent, and answer() makes the intent
// with which the WeChat app comes back to the caller's <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static boolean sInstalled = false;
    public static BaseReq sLastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return sInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return sInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (sInstalled) {
                    sLastRequest = req;
                }
                return sInstalled;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey("wx_type")) {
                    return false;
                }
                int type = extras.getInt("wx_type");
                BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp()
                        : type == SendMessageToWX.TYPE ? new SendMessageToWX.Resp() : null;
                if (resp == null) {
                    return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The WeChat app's answer to the last request, as the intent it starts the caller's entry activity with. */
    public static Intent answer(Context context, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle);
    }
}
