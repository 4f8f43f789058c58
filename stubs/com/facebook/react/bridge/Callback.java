// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

/** A JS function handed to a native method; invoking it answers the JS caller. */
public interface Callback {
    void invoke(Object... args);
}
