// Stand-in for WeChat's open SDK (served only as an Android AAR this build cannot take): only the members
// WeChatModule uses. A response arrives as the extras of the intent WeChat starts the app with.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
