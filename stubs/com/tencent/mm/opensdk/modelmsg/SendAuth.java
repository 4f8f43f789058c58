// Stand-in for WeChat's open SDK (served only as an Android AAR this build cannot take): only the members
// WeChatModule uses. A response arrives as the extras of the intent WeChat starts the app with.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Sign-in with WeChat. */
public final class SendAuth {
    public static final int TYPE = 1;

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public Resp() {
            super(TYPE);
        }
    }
}
