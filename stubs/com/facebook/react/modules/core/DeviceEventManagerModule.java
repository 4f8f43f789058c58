// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** The JS module that delivers device events to their JS listeners. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
