// Stand-in for the WeChat SDK's response base (not served).
// Codes: ERR_OK = 0, ERR_USER_CANCEL = -2, ERR_AUTH_DENIED = -4; -1 stands for an unknown error.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
