/*
 * Contract a push provider implements to register or unregister a device, set or clear an alias
 * and tags, and report its client id.
 */
package talvilia.io.react_native_mixpush.rnmixpush;

import android.content.Context;

public interface MixPushManager {
    String getName();

    void registerPush(Context context);

    void unRegisterPush(Context context);

    void setAlias(Context context, String alias);

    void unsetAlias(Context context, String alias);

    void setTags(Context context, String... tag);

    void unsetTags(Context context, String... tag);

    String getClientId(Context context);

}
