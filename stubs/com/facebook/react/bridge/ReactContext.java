// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The context modules share. Its host part stands where React Native's JS runtime would: it holds
 * the current activity, says whether a JS instance is active, and hands each emitted event to the
 * host's listener.
 */
public class ReactContext extends ContextWrapper {
    /** Host part: what JS would receive through a device event. */
    public interface EventListener {
        void onEvent(String eventName, Object data);
    }

    private Activity currentActivity;
    private boolean catalystInstanceActive;
    private EventListener eventListener;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    if (eventListener != null) {
                        eventListener.onEvent(eventName, data);
                    }
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Any interface but the event emitter throws ClassCastException; React Native would give a
     * proxy into JS.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public boolean hasActiveCatalystInstance() {
        return catalystInstanceActive;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setCatalystInstanceActive(boolean active) {
        catalystInstanceActive = active;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }
}
