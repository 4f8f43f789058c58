/*
 * Shows the push module sitting between the app and JS. The app installs its provider in the
 * static pushManager before the module is created. JS's alias and tag calls are then made, and the
 * provider prints any that reach it. A receiver's message and notification, and the cached data,
 * are handed in through the module's static members.
 */
package examples;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;

import talvilia.io.react_native_mixpush.rnmixpush.MixPushManager;
import talvilia.io.react_native_mixpush.rnmixpush.MixPushModule;
import talvilia.io.react_native_mixpush.rnmixpush.MixPushPackage;

/** React Native loads the push module; the app hands in its push provider; JS calls it. */
public class PushExample extends ExampleBase {
    @Test
    public void run() {
        print("== Push module");
        ReactApplicationContext context = reactHost();
        // The app's role: its push provider (here one that prints what it is asked).
        MixPushModule.pushManager = new MixPushManager() {
            public String getName() { return "example"; }
            public void registerPush(Context c) { }
            public void unRegisterPush(Context c) { }
            public void setAlias(Context c, String alias) { print("provider setAlias " + alias); }
            public void unsetAlias(Context c, String alias) { print("provider unsetAlias " + alias); }
            // Only the first tag is printed; each call here passes a single tag.
            public void setTags(Context c, String... tags) { print("provider setTags " + tags[0]); }
            public void unsetTags(Context c, String... tags) { print("provider unsetTags " + tags[0]); }
            public String getClientId(Context c) { return "client-42"; }
        };
        MixPushModule module = (MixPushModule) new MixPushPackage().createNativeModules(context).get(0);
        Callback js = callback("js");
        module.setAlias("alice");
        module.setTags("vip");
        module.unsetTags("vip");
        module.unsetAlias("alice");
        module.getClientId(js);
        // Any exception from getDeviceInfo is printed, so the remaining steps still run.
        try {
            module.getDeviceInfo(js);
        } catch (Exception e) {
            print("getDeviceInfo failed: " + e);
        }
        // A push receiver delivering a message, a notification and an opened notification.
        Bundle bundle = new Bundle();
        bundle.putString("payload", "{\"door\":\"open\"}");
        MixPushModule.sendThroughEvent(bundle);
        MixPushModule.sendNotifyEvent(bundle);
        // The static client id and bundle caches are filled before notifyJSDidLoad is invoked with
        // the js callback.
        MixPushModule.mCacheClientId = "client-42";
        MixPushModule.mCacheBundle = bundle;
        module.notifyJSDidLoad(js);
        // Tears the module down as React Native does when its instance is destroyed.
        module.onCatalystInstanceDestroy();
    }
}
