package com.belmevan.StripeView

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Whichever factory method runs first builds the StripeView and the other reuses it, so the view
 * manager and native module are one instance with one activity listener, and a Google Pay result
 * reaches the instance that holds the payment.
 */
class StripeViewPackage() : ReactPackage {
    lateinit var mStripeView: StripeView
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<StripeView> {
        if (!::mStripeView.isInitialized) mStripeView = StripeView(reactContext)
        return mutableListOf(mStripeView)
    }

    /**
     * Returning the view manager as a native module too means React sees the name "StripeView" in
     * both registries.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        if (!::mStripeView.isInitialized) mStripeView = StripeView(reactContext)
        return mutableListOf(mStripeView)
    }
}
