/*
 * Registers one SnapView with React Native as both its view manager and its native module;
 * whichever factory method runs first creates it, and the other reuses it.
 */
package com.belmevan.SnapView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SnapViewPackage implements ReactPackage {
    /**
     * Created from the first context passed in; later contexts are ignored.
     */
    SnapView mSnapView = null;

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext
    ) {
        if (mSnapView == null) {
            mSnapView = new SnapView(reactContext);
        }

        // The returned single-element list is immutable.
        return Collections.<ViewManager>singletonList(
                mSnapView
        );
    }

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext
    ) {
        List<NativeModule> modules = new ArrayList<NativeModule>();

        if (mSnapView == null) {
            mSnapView = new SnapView(reactContext);
        }

        // The same object returned by createViewManagers, so view and module share state.
        modules.add(mSnapView);

        return modules;
    }
}
