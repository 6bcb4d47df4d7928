// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat sign-in can't be
// had here). The stand-in WeChat is always installed and up to date. sendReq(SendAuth.Req) signs
// the user in at once, as WeChat would after the user agrees: it starts the app's
// <package>.wxapi.WXEntryActivity with a SendAuth.Resp (ERR_OK, a fresh code, the request's state)
// in the Intent's extras, and handleIntent hands that answer to the handler's onResp. The code
// is "wxcode-" and a random UUID; the token and user-info requests that WXEntryActivity makes
// with it go to the shop server stand-in.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxapi_stub_type";
    private static final String EXTRA_ERR_CODE = "wxapi_stub_err_code";
    private static final String EXTRA_CODE = "wxapi_stub_code";
    private static final String EXTRA_STATE = "wxapi_stub_state";
    private static final String TYPE_AUTH_RESP = "auth_resp";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_TYPE, TYPE_AUTH_RESP);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, "wxcode-" + UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !TYPE_AUTH_RESP.equals(intent.getStringExtra(EXTRA_TYPE))) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
