// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** How React Native gets the native modules of a library. */
public interface ReactPackage {
    /**
     * React Native's ReactPackage also declares createViewManagers; this one has only
     * createNativeModules.
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
