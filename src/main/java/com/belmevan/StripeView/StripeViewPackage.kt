package com.belmevan.StripeView

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Both factory methods build a separate StripeView, so the view manager and native module are
 * distinct instances, each adding its own activity listener.
 */
class StripeViewPackage() : ReactPackage {
    lateinit var mStripeView: StripeView
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<StripeView> {
        mStripeView = StripeView(reactContext)
        return mutableListOf(mStripeView)
    }

    /**
     * Returning the view manager as a native module too means React sees the name "StripeView" in
     * both registries.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        mStripeView = StripeView(reactContext)
        return mutableListOf(mStripeView)
    }
}
