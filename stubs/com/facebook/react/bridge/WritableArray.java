// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    int size();
}
