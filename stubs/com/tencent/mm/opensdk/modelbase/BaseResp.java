// Stand-in for WeChat's open SDK (served only as an Android AAR this build cannot take): only the members
// WeChatModule uses. A response arrives as the extras of the intent WeChat starts the app with.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request of the app. */
public class BaseResp {
    public int errCode;
    public String errStr;
    private int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
