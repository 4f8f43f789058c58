// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

import java.util.List;

public class Arguments {
    /**
     * Gives a JavaOnlyMap, where React Native's createMap gives a WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray makeNativeArray(List objects) {
        return JavaOnlyArray.from(objects);
    }
}
