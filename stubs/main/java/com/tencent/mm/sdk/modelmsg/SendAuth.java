// Stand-in for the WeChat SDK's sign-in message (not served). Resp reads the answer the WeChat app
// would send from the bundle: int "errCode" (a BaseResp.ErrCode value; missing means -1, an unknown
// error) and String "code" (the auth code). A test plays the WeChat app's part with these keys.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;

        public Resp(Bundle bundle) {
            errCode = bundle == null ? -1 : bundle.getInt("errCode", -1);
            code = bundle == null ? null : bundle.getString("code");
        }
    }
}
