/*
 * Passes the launching intent to WeChatModule.handleIntent and then finishes at once, so this
 * activity never stays on screen.
 */
package io.talvilia.client.hongxing.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import talvilia.io.react_native_wechat.WeChatModule;

public class WXEntryActivity extends Activity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WeChatModule.handleIntent(getIntent());

    finish();
  }
}
