/*
 * Supplies React Native with its WeChat bridge: each createNativeModules call builds a fresh
 * WeChatModule on the given context and returns it as the only module.
 */
package talvilia.io.react_native_wechat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands React Native the WeChat module.
 */
public class WeChatPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new WeChatModule(reactContext));
        return modules;
    }
}
