/*
 * Drives MixPushModule through a ReactApplicationContext whose listener flattens each event into
 * its name and data, with a provider that records alias and tag calls. The tests cover forwarding
 * with and without a provider, the device info answer, static sends that deliver only while the
 * instance is active, and notifyJSDidLoad replaying the cached client id and open payload.
 * pushManager and both caches are static. tearDown therefore clears the provider and destroys the
 * module, which the last test shows also empties the caches.
 */
package talvilia.io.react_native_mixpush.rnmixpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixPushModuleTest {
    private final List<String> events = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private final List<String> providerCalls = new ArrayList<>();
    private ReactApplicationContext context;
    private MixPushModule module;

    /**
     * Collects every argument of every call, so answers keeps the results in call order across
     * calls.
     */
    private final Callback answer = new Callback() {
        @Override
        public void invoke(Object... args) {
            answers.addAll(Arrays.asList(args));
        }
    };

    private final MixPushManager provider = new MixPushManager() {
        public String getName() { return "test"; }
        public void registerPush(Context c) { }
        public void unRegisterPush(Context c) { }
        // Appends true or false to show whether the module passed the React context itself.
        public void setAlias(Context c, String alias) { providerCalls.add("setAlias " + alias + (c == context)); }
        public void unsetAlias(Context c, String alias) { providerCalls.add("unsetAlias " + alias); }
        public void setTags(Context c, String... tags) { providerCalls.add("setTags " + Arrays.toString(tags)); }
        public void unsetTags(Context c, String... tags) { providerCalls.add("unsetTags " + Arrays.toString(tags)); }
        public String getClientId(Context c) { return "cid-1"; }
    };

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.setEventListener(new ReactContext.EventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                events.add(eventName + " " + data);
            }
        });
        context.setCatalystInstanceActive(true);
        module = (MixPushModule) new MixPushPackage().createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        MixPushModule.pushManager = null;
        module.onCatalystInstanceDestroy();
    }

    private static Bundle payload(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("payload", text);
        return bundle;
    }

    @Test
    public void aliasTagsAndClientIdReachTheProvider() {
        module.setAlias("a");
        module.getClientId(answer);
        // With pushManager null, the alias is dropped and getClientId answers with an empty
        // string.
        assertTrue(providerCalls.isEmpty());
        assertEquals(Arrays.asList((Object) ""), answers);

        MixPushModule.pushManager = provider;
        module.setAlias("a");
        module.unsetAlias("a");
        // The whole string reaches setTags as a single tag; two separate tags would print as [t1,
        // t2], with a space.
        module.setTags("t1,t2");
        module.unsetTags("t1");
        module.getClientId(answer);
        assertEquals(Arrays.asList("setAlias atrue", "unsetAlias a", "setTags [t1,t2]", "unsetTags [t1]"), providerCalls);
        // Index 1, because index 0 still holds the empty answer given before the provider was set.
        assertEquals("cid-1", answers.get(1));
    }

    @Test
    public void deviceInfoHoldsTheBuildFields() throws Exception {
        module.getDeviceInfo(answer);
        // The device info comes back as one JSON string in the first answer.
        JSONObject info = new JSONObject((String) answers.get(0));
        for (String key : new String[]{"BRAND", "DEVICE", "MODEL", "TAGS"}) {
            assertTrue(key, info.has(key));
        }
    }

    @Test
    public void pushEventsReachJsOnlyWhileActive() {
        // Each payload bundle shows up under extras in the event data; for example, p1 becomes
        // {extras=p1}.
        MixPushModule.sendThroughEvent(payload("p1"));
        MixPushModule.sendNotifyEvent(payload("p2"));
        MixPushModule.sendOpenEvent(payload("p3"));
        MixPushModule.sendEvent("custom", "text");
        MixPushModule.sendEvent("customMap", JavaOnlyMap.of("k", 1));
        // Once the instance is inactive, the lost payload produces no event, so the list stops at
        // the five events above.
        context.setCatalystInstanceActive(false);
        MixPushModule.sendThroughEvent(payload("lost"));
        assertEquals(Arrays.asList(
                "receiveThroughNotification {extras=p1}",
                "receiveRemoteNotification {extras=p2}",
                "receiveOpenNotification {extras=p3}",
                "custom text",
                "customMap {k=1}"), events);
    }

    @Test
    public void notifyJsDidLoadDeliversTheCaches() {
        MixPushModule.mCacheClientId = "cid-9";
        MixPushModule.mCacheBundle = payload("opened");
        // The first call sends the client id and the cached open payload, while the second sends
        // only the client id. The bundle is therefore delivered once and the id stays cached, and
        // each call answers 0.
        module.notifyJSDidLoad(answer);
        module.notifyJSDidLoad(answer);
        assertEquals(Arrays.asList(
                "receiveClientId cid-9",
                "receiveOpenNotification {extras=opened}",
                "receiveClientId cid-9"), events);
        assertEquals(Arrays.asList((Object) 0, 0), answers);

        context.setCatalystInstanceActive(false);
        // While the instance is inactive no answer comes, so the count stays at two.
        module.notifyJSDidLoad(answer);
        assertEquals(2, answers.size());

        // Destroying the module clears both static caches.
        module.onCatalystInstanceDestroy();
        assertEquals(null, MixPushModule.mCacheClientId);
        assertEquals(null, MixPushModule.mCacheBundle);
    }
}
