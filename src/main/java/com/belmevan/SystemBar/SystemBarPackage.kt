/*
 * Registers the SystemBar native module with React Native, adding one module and no view managers.
 */
package com.belmevan.SystemBar

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.ArrayList

class SystemBarPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<out View, out ReactShadowNode<*>>> {
        // The package adds no native views.
        return ArrayList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // A new SystemBar is built for each React context the host passes in.
        return mutableListOf(SystemBar(reactContext));
    }
}
