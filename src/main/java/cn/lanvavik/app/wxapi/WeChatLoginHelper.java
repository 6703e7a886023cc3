/*
 * Relays WeChat authorization results from the entry activity to the single callback registered
 * most recently.
 */
package cn.lanvavik.app.wxapi;

public class WeChatLoginHelper {
    /**
     * Shared static slot: each setCallback replaces the previous one, and while it is null,
     * results are dropped.
     */
    private static Callback mCallback ;

    public static void OnSuccess(String code){
        if(mCallback !=null)
            mCallback .onSuccess(code);
    }
    public static void onFaild(String error){
        if(mCallback !=null)
            mCallback .onFaild(error);
    }
    public static void setCallback(Callback callback) {
        WeChatLoginHelper.mCallback = callback;
    }

    public interface Callback{
        void onSuccess(String code);
        void onFaild(String error);
    }
}
