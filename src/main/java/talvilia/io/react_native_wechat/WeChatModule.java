/*
 * Forwards WeChat SDK responses to JavaScript. Each instance adds itself to a static list in
 * initialize and removes itself when its catalyst instance is destroyed. The static handleIntent
 * passes an intent to every listed instance's IWXAPI, with that instance as the handler. Each live
 * module then gets onResp and emits a WeChat_Resp event with the error code, error text and type,
 * plus code and state for auth responses.
 */
package talvilia.io.react_native_wechat;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * Brings WeChat's results to JS: WXEntryActivity hands each intent WeChat starts it with to
 * handleIntent, and every live module emits the response as a WeChat_Resp event.
 */
public class WeChatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {
    public static final String EVENT_RESP = "WeChat_Resp";
    /**
     * Registry of live instances; an instance receives intents only between its initialize and
     * onCatalystInstanceDestroy calls.
     */
    private static final ArrayList<WeChatModule> modules = new ArrayList<>();
    private final IWXAPI api;

    public WeChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The app id is registered with WeChat by the app; reading a result needs none.
        api = WXAPIFactory.createWXAPI(reactContext, null);
    }

    @Override
    public String getName() {
        return "RCTWeChat";
    }

    @Override
    public void initialize() {
        super.initialize();
        modules.add(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        modules.remove(this);
    }

    public static void handleIntent(Intent intent) {
        for (WeChatModule module : modules) {
            module.api.handleIntent(intent, module);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WritableMap map = Arguments.createMap();
        map.putInt("errCode", resp.errCode);
        map.putString("errStr", resp.errStr);
        map.putInt("type", resp.getType());
        // Only SendAuth responses carry code and state; any other response sends just the three
        // common fields.
        if (resp instanceof SendAuth.Resp) {
            map.putString("code", ((SendAuth.Resp) resp).code);
            map.putString("state", ((SendAuth.Resp) resp).state);
        }
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_RESP, map);
    }
}
