// Stand-in for React Native (not served as a Java library here): only the members this project and its host part use.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array built in Java, as JS values arrive in a native method or leave in an event. */
public class JavaOnlyArray implements WritableArray {
    private final List<Object> values;

    private JavaOnlyArray(List<?> values) {
        this.values = new ArrayList<Object>(values);
    }

    public static JavaOnlyArray from(List<?> values) {
        return new JavaOnlyArray(values);
    }

    static Object plain(Object value) {
        if (value instanceof JavaOnlyMap) return ((JavaOnlyMap) value).toHashMap();
        if (value instanceof JavaOnlyArray) return ((JavaOnlyArray) value).toArrayList();
        return value;
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(plain(value));
        }
        return list;
    }

    /** Host part: one element, as JS reads it. */
    public Object get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
