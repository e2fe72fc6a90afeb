/*
 * Hands React Native one InitModules module built on the given context, and no view managers.
 */
package com.belmevan.InitModules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers InitModules with React Native, so JavaScript can read the stored notification message.
 */
public class InitModulesPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list and module on every call, each holding the context it was given.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new InitModules(reactContext));
        return modules;
    }
}
