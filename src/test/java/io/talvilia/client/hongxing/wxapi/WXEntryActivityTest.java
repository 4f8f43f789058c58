/*
 * Launches WXEntryActivity under Robolectric with the intent WeChat returns after an auth request
 * and checks that the activity finishes. In the first case the WeChat module from WeChatPackage is
 * initialized before launch. The response must then reach JavaScript as exactly one WeChat_Resp
 * event that holds every returned field. The module is destroyed in finally, so that step runs
 * even when an assertion fails.
 */
package io.talvilia.client.hongxing.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import talvilia.io.react_native_wechat.WeChatPackage;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The extras carry a successful result: error code 0, the text ok, the auth code and the login
     * state, each of which is searched for in the event text below.
     */
    private static Intent authResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra(WXAPIFactory.EXTRA_TYPE, SendAuth.TYPE);
        intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        intent.putExtra(WXAPIFactory.EXTRA_ERR_STR, "ok");
        intent.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "code-1");
        intent.putExtra(WXAPIFactory.EXTRA_AUTH_STATE, "login");
        return intent;
    }

    @Test
    public void weChatResultReachesJsAndTheActivityFinishes() {
        final List<String> events = new ArrayList<>();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.setEventListener(new ReactContext.EventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                events.add(eventName + " " + data);
            }
        });
        // Initialized before the activity is built, so the module is ready when create() handles
        // the intent.
        NativeModule module = new WeChatPackage().createNativeModules(context).get(0);
        module.initialize();
        try {
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, authResult()).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(1, events.size());
            assertTrue(events.get(0), events.get(0).startsWith("WeChat_Resp {"));
            // Each field is looked for anywhere in the event text, so the check does not depend on
            // field order; type=1 is how the SendAuth type appears there.
            for (String field : new String[]{"errCode=0", "errStr=ok", "type=1", "code=code-1", "state=login"}) {
                assertTrue(events.get(0), events.get(0).contains(field));
            }
        } finally {
            module.onCatalystInstanceDestroy();
        }
    }

    @Test
    public void withNoModuleTheActivityStillFinishes() {
        // No module exists in this case, so finishing must not depend on one.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, authResult()).create().get();
        assertTrue(activity.isFinishing());
    }
}
