/*
 * Plays two unrelated flows. In the first, WeChat hands a sign-in result back to the app's
 * WXEntryActivity while the WeChat module is live. In the second, a caller shows, edits and hides
 * the safety keyboard, with listeners that print each step.
 */
package examples;

import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.tsmservice.widget.UPSaftyKeyboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.talvilia.client.hongxing.wxapi.WXEntryActivity;
import talvilia.io.react_native_wechat.WeChatPackage;

/** WeChat returns a sign-in result to the app; a caller drives the safety keyboard. */
public class WeChatKeyboardExample extends ExampleBase {
    @Test
    public void run() {
        print("== WeChat entry");
        ReactApplicationContext context = reactHost();
        NativeModule module = new WeChatPackage().createNativeModules(context).get(0);
        module.initialize();
        // The intent carries what WeChat sends back after an auth request: the SendAuth type,
        // error code 0 and the auth code.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        result.putExtra(WXAPIFactory.EXTRA_TYPE, SendAuth.TYPE);
        result.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        result.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "auth-code-123");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, result).create().get();
        // Printed to show whether the activity ends itself once it has been created with the
        // result.
        print("WXEntryActivity finishing: " + activity.isFinishing());
        module.onCatalystInstanceDestroy();

        print("== Safety keyboard");
        final UPSaftyKeyboard keyboard = new UPSaftyKeyboard();
        keyboard.setOnShowListener(new UPSaftyKeyboard.OnShowListener() {
            public void onShow() { print("onShow"); }
        });
        keyboard.setOnHideListener(new UPSaftyKeyboard.OnHideListener() {
            public void onHide() { print("onHide"); }
        });
        keyboard.setOnEditorChangeListener(new UPSaftyKeyboard.OnEditorChangeListener() {
            public void onEditorChanged(int state) { print("onEditorChanged " + state); }
        });
        // show, changeEditor(2) and hide run in this order, and the listeners print whatever each
        // one triggers.
        keyboard.show();
        keyboard.changeEditor(2);
        keyboard.hide();
        // Runs the main looper's pending tasks before isShowing is read.
        ShadowLooper.idleMainLooper();
        print("showing after hide: " + keyboard.isShowing());
    }
}
