/*
 * Registers SnapScrollView with React Native as both a view manager and a native module, sharing
 * one instance so bridge method calls reach the object that created the view.
 */
package com.belmevan.SnapScrollView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SnapScrollViewPackage implements ReactPackage {
    SnapScrollView mSnapScrollView = null;

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Whichever factory method runs first creates the instance; the other reuses it and
        // ignores its own context.
        if (null == mSnapScrollView) {
            mSnapScrollView = new SnapScrollView(reactContext);
        }
        return Collections.<ViewManager>singletonList(mSnapScrollView);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        if (null == mSnapScrollView) {
            mSnapScrollView = new SnapScrollView(reactContext);
        }
        modules.add(mSnapScrollView);
        return modules;
    }
}
