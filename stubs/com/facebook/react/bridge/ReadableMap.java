// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

/** A JS object; each getter throws when the key is missing or holds another type. */
public interface ReadableMap {
    int getInt(String name);

    String getString(String name);

    boolean getBoolean(String name);
}
