/*
 * Receives the outcome of a WeChat login authorization, turns the intent extras into a
 * SendAuth.Resp, reports success or failure through WeChatLoginHelper's static callback, and then
 * closes itself.
 */
package cn.lanvavik.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.lanvavik.app.common.LiveneeqActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends LiveneeqActivity implements IWXAPIEventHandler{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a result delivered to an instance that is already running, so that result is
        // reported too.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The response is read straight from the intent extras, which is why onReq and onResp stay
        // empty.
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        // On success the callback gets the authorization code, on user cancel an empty error
        // string, and on denial or any other code the same failure message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // the auth code is a credential and is not written to the log
                e("授权完成");
                WeChatLoginHelper.OnSuccess(resp.code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                e("用户取消授权");
                WeChatLoginHelper.onFaild("");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                e("授权失败");
                WeChatLoginHelper.onFaild("授权失败");
                break;
            default:
                e("授权中发生未知错误");
                WeChatLoginHelper.onFaild("授权失败");
                break;
        }
        // Runs after every branch, so the activity never stays open once the result is handed on.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    private void e(String msg) {
        Log.e("微信授权", msg);
    }

}
