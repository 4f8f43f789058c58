// Stand-in for WeChat's open SDK (served only as an Android AAR this build cannot take): only the members
// WeChatModule uses. A response arrives as the extras of the intent WeChat starts the app with.
package com.tencent.mm.opensdk.modelbase;

/** A request WeChat sends to the app. */
public abstract class BaseReq {
}
