// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth: the sign-in request (scope,
// state) and its answer (the authorization code the app trades for a token).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
