/*
 * Exposes Google Play Billing to JavaScript as a React Native module. init builds a BillingClient
 * on the current activity and starts its connection. Once setup finishes, querySkuDetails asks for
 * one in-app product and emits the result's debug message as an "InAppPurchase" event. If a
 * product detail came back, it then opens the purchase flow. billingClient is set only inside
 * init, so querySkuDetails can run only after init has found an activity.
 */
package com.belmevan.InAppPurchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class InAppPurchase(reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext!!) {

    val mReactContext: ReactApplicationContext? = reactContext
    private lateinit var purchasesUpdateListener: PurchasesUpdatedListener
    /**
     * lateinit: reading this before init has built it throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    override fun getName(): String {
        // JavaScript reaches this module under the same "InAppPurchase" string that sendEvent uses
        // as its event name.
        return TAG
    }

    companion object {
        private const val TAG = "InAppPurchase"
    }

    @ReactMethod
    fun init(callback: Callback) {
        purchasesUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        }
        // Without a current activity, nothing is built and the callback is never called, so
        // JavaScript gets no answer.
        if (mReactContext != null && mReactContext.currentActivity != null) {
            billingClient =
                BillingClient.newBuilder(mReactContext.currentActivity!!).setListener(
                    purchasesUpdateListener
                ).enablePendingPurchases().build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Queries whatever the setup's result, so every answer reaches JavaScript.
                    runBlocking { querySkuDetails() }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
            // Reports true once the connection has been started, before billing setup has finished.
            callback(true)
        }
    }


    /**
     * With a null context nothing is emitted; listeners read the payload from the map's "data"
     * key.
     */
    private fun sendEvent(params: WritableMap?) {
        mReactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("InAppPurchase", params);
    }

    @ReactMethod
    fun purchase(productIdentifier: String, callback: Callback) {
        callback(false)
    }


    private suspend fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("dress_app_liberta")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // The async call only enqueues the query, so the runBlocking caller is released as soon as
        // the request starts, before any answer arrives.
        withContext(Dispatchers.IO) {
            billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                // Process the result.
                val map = Arguments.createMap()
                map.putString("data", billingResult.debugMessage)
                sendEvent(map)
                // Only the first detail is used; a null or empty list leaves billingFlowParams
                // null, so no flow is launched.
                val skuDetail = skuDetailsList?.firstOrNull()
                var billingFlowParams: BillingFlowParams? = null
                if (skuDetail != null) {
                    billingFlowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build()
                }
                // The activity is checked again because it may have changed or gone since init
                // ran.
                if (mReactContext != null && mReactContext.currentActivity != null && billingFlowParams != null) {
                    var billingResult = billingClient.launchBillingFlow(
                        mReactContext.currentActivity!!, billingFlowParams
                    )
                    val responseCode = billingResult.responseCode
                }
            }
        }
    }
}
