// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array. */
public interface ReadableArray {
    /** The elements as plain Java values, nested maps as HashMaps. */
    ArrayList<Object> toArrayList();
}
