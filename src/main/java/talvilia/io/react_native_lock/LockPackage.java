/*
 * Supplies React Native with its lock bridge: each createNativeModules call builds a fresh
 * LockModule on the given context and returns it as the only module.
 */
package talvilia.io.react_native_lock;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands React Native the lock module.
 */
public class LockPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LockModule(reactContext));
        return modules;
    }
}
