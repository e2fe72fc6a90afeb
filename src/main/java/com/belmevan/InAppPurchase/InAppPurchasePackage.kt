/*
 * Registers the InAppPurchase native module with React Native, building a new instance around the
 * given context on each call and providing no view managers.
 */
package com.belmevan.InAppPurchase

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class InAppPurchasePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(InAppPurchase(reactContext))
    }
}
