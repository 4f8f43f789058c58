/*
 * Bridges a push provider to React Native JavaScript. Static helpers emit device events through
 * the most recently stored ReactApplicationContext, and bridge methods forward alias and tag calls
 * to a static MixPushManager. Events sent while no Catalyst instance is active are dropped, so a
 * client id and an opened notification can be held in static caches that notifyJSDidLoad replays
 * once JS calls it. Destroying the Catalyst instance clears both caches.
 */
package talvilia.io.react_native_mixpush.rnmixpush;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPushModule extends ReactContextBaseJavaModule {
    /**
     * Event names JS subscribes to; the notification events carry a map whose "extras" key holds
     * the bundle's "payload" string.
     */
    public static final String EVENT_RECEIVE_CLIENTID = "receiveClientId";
    public static final String EVENT_RECEIVE_Through_NOTIFICATION = "receiveThroughNotification";
    public static final String EVENT_OPEN_REMOTE_NOTIFICATION = "receiveOpenNotification";
    public static final String EVENT_RECEIVE_REMOTE_NOTIFICATION = "receiveRemoteNotification";
    /**
     * Client id kept for replay by notifyJSDidLoad; replay does not clear it, only Catalyst
     * destruction does.
     */
    public static String mCacheClientId;
    /**
     * Opened-notification bundle waiting for JS; it is replayed once and then set to null.
     */
    public static Bundle mCacheBundle;
    /**
     * Provider the bridge methods delegate to; while it is null, alias and tag calls do nothing
     * and getClientId returns an empty string.
     */
    public static MixPushManager pushManager;
    /**
     * Static so the static senders can reach JS; each new module instance replaces it with its own
     * context.
     */
    private static ReactApplicationContext mRAC;

    public MixPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mRAC = reactContext;
    }

    /**
     * Does nothing when no module has been constructed yet or the JS instance is not active.
     */
    public static void sendEvent(String eventName, @Nullable WritableMap params) {
        if (mRAC != null && mRAC.hasActiveCatalystInstance())
            mRAC
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit(eventName, params);
    }


    /**
     * Same guard as the map overload, but emits a plain string payload.
     */
    public static void sendEvent(String eventName, @Nullable String params) {
        if (mRAC != null && mRAC.hasActiveCatalystInstance())
            mRAC
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit(eventName, params);
    }

    /**
     * If the bundle has no "payload" key, getString returns null and "extras" is sent as null; the
     * bundle itself must be non-null once the guard passes.
     */
    public static void sendThroughEvent(Bundle bundle) {
        if (mRAC != null && mRAC.hasActiveCatalystInstance()) {
            WritableMap map = Arguments.createMap();
            map.putString("extras", bundle.getString("payload"));
            mRAC
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit(EVENT_RECEIVE_Through_NOTIFICATION, map);
        }
    }

    /**
     * Same payload shape as sendThroughEvent, emitted under the remote-notification event name.
     */
    public static void sendNotifyEvent(Bundle bundle) {
        if (mRAC != null && mRAC.hasActiveCatalystInstance()) {
            WritableMap map = Arguments.createMap();
            map.putString("extras", bundle.getString("payload"));
            mRAC
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit(EVENT_RECEIVE_REMOTE_NOTIFICATION, map);
        }
    }

    /**
     * Same payload shape, emitted under the open-notification event name.
     */
    public static void sendOpenEvent(Bundle bundle) {
        if (mRAC != null && mRAC.hasActiveCatalystInstance()) {
            WritableMap map = Arguments.createMap();
            map.putString("extras",bundle.getString("payload"));
            mRAC
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit(EVENT_OPEN_REMOTE_NOTIFICATION, map);
        }
    }


    // Delivers the client id and opened notification cached before JS was ready.
    @ReactMethod
    public void notifyJSDidLoad(Callback callback) {
        // When JS is not active, nothing is emitted and the callback is never invoked, so the
        // caches stay intact for a later call.
        if (getReactApplicationContext().hasActiveCatalystInstance()) {
            if (!TextUtils.isEmpty(mCacheClientId)) {
                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_RECEIVE_CLIENTID,mCacheClientId);
            }
            if (mCacheBundle != null) {
                WritableMap map = Arguments.createMap();
                map.putString("extras", mCacheBundle.getString("payload"));
                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit(EVENT_OPEN_REMOTE_NOTIFICATION, map);
                // Clearing stops the same opened notification from being delivered again on a
                // later notifyJSDidLoad.
                mCacheBundle = null;
            }
            // Invoked with 0 only after any cached events were emitted.
            callback.invoke(0);
        }
    }

    /**
     * Returns false until a module instance exists, which lets outside code choose between
     * emitting now and caching.
     */
    public static boolean hasJSDidLoad() {
        if (mRAC != null)
            return mRAC.hasActiveCatalystInstance();
        return false;
    }


    @Override
    public boolean canOverrideExistingModule() {
        // Allows this module to replace an already registered native module of the same name.
        return true;
    }

    @Override
    public String getName() {
        return "MixPushModule";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Clearing keeps a reloaded JS instance from receiving stale values; mRAC keeps the old
        // context until a new module is constructed.
        mCacheClientId = null;
        mCacheBundle = null;
    }

    @ReactMethod
    public void setAlias(String alias) {
        if (pushManager != null) {
            // Uses the static context, which is the same object as getReactApplicationContext
            // unless another module instance was built since.
            pushManager.setAlias(mRAC, alias);
        }
    }

    @ReactMethod
    public void unsetAlias(String alias) {
        if (pushManager != null) {
            pushManager.unsetAlias(mRAC, alias);
        }
    }

    @ReactMethod
    public void setTags(String tags) {
        if (pushManager != null) {
            // The single string is passed as a one-element varargs array, so a comma-separated
            // list is not split here.
            pushManager.setTags(mRAC, tags);
        }
    }

    @ReactMethod
    public void unsetTags(String tags) {
        if (pushManager != null) {
            pushManager.unsetTags(mRAC, tags);
        }
    }

    @ReactMethod
    public void getClientId(Callback callback){
        // Sends an empty string instead of null when no provider is set.
        String clientId=pushManager!=null?pushManager.getClientId(mRAC):"";
        callback.invoke(clientId);
    }

    @ReactMethod
    public void getDeviceInfo(Callback callback) throws JSONException {
        // The fields are sent as one JSON string that JS must parse; a JSONException from put
        // propagates out of the method.
        JSONObject object = new JSONObject();
        object.put("BRAND",Build.BRAND);
        object.put("DEVICE",Build.DEVICE);
        object.put("MODEL",Build.MODEL);
        object.put("TAGS",Build.TAGS);
        callback.invoke(object.toString());
    }
}
