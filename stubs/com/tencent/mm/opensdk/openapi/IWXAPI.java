// Stand-in for WeChat's open SDK (served only as an Android AAR this build cannot take): only the members
// WeChatModule uses. A response arrives as the extras of the intent WeChat starts the app with.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Hands the response an intent carries to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
