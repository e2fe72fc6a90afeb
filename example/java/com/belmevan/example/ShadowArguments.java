package com.belmevan.example;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: React Native's Arguments make JNI maps and arrays, which cannot load on a JVM. Under
 * Robolectric they are React Native's own Java-only ones instead.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    /**
     * The map and array returned here are the same Java-only kinds JavaOnlyMap.of and
     * ReactHost.array build, so both read alike.
     */
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
