/*
 * Builds a native payment form for React Native: a white frame with email and name fields, a
 * multiline card widget, a Pay button and a Google Pay button. A card payment goes from pay to
 * confirmPayment, which pairs the card and billing details with the client secret. A Google Pay
 * payment goes from payWithGoogle through the payment sheet and activityListener to
 * handleGooglePayResult, and then to the same confirmPayment. The "data" prop must be set through
 * setViewData before any payment, because confirmPayment reads clientSecret and the configured
 * publishable key. The result of the Google Pay readiness check is sent to JavaScript as a
 * "StripeView" event.
 */
package com.belmevan.StripeView

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.belmevan.R
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayJsonFactory
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.view.CardMultilineWidget

import org.json.JSONArray
import org.json.JSONObject

class StripeView(reactContext: ReactApplicationContext) : ViewGroupManager<ViewGroup>() {
    /**
     * Set on each createViewInstance, and every child view is built from it.
     */
    lateinit var mContext: ThemedReactContext
    var mReactContext: ReactApplicationContext = reactContext
    /**
     * Each createViewInstance replaces this frame and all the child-view fields, so the fields
     * point at the most recently created instance.
     */
    lateinit var mStripeView: FrameLayout
    private lateinit var userEmail: EditText
    private lateinit var userName: EditText
    private lateinit var cardInputWidget: CardMultilineWidget
    private lateinit var payButton: Button
    private lateinit var googlePayButton: Button
    private var setupPromise: Promise? = null
    private var paymentPromise: Promise? = null
    /**
     * Built lazily by the first confirmPayment call.
     */
    private lateinit var stripe: Stripe
    /**
     * The same code is passed to resolveTask and checked in activityListener, which links the
     * Google Pay result back to this manager.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 5000
    private lateinit var paymentsClient: PaymentsClient
    /**
     * Assigned only by setViewData. Confirming a payment before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clientSecret: String
    /**
     * Registered once per manager; a successful Google Pay result (request code 5000) goes to
     * handleGooglePayResult.
     */
    private val activityListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            // Cancelled or failed Google Pay results, and results for other request codes, are
            // ignored without any event.
            if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                handleGooglePayResult(data)
            }
        }
    }
    init {
        // Runs once per constructed manager, so each StripeView instance adds its own listener.
        mReactContext.addActivityEventListener(activityListener)
    }

    override fun createViewInstance(context: ThemedReactContext): ViewGroup {
        mContext = context
        mStripeView = FrameLayout(mContext)
        mStripeView.setBackgroundColor(Color.WHITE)
        // initView must run before createPayment, because createPayment attaches click listeners
        // to the buttons that initView creates.
        initView()
        createPayment()
        // Creating a client starts a readiness check, so each new view instance emits one
        // readiness event.
        createGooglePay()
        return mStripeView
    }

    @ReactProp(name = "data")
    fun setData(view: View, data: ReadableArray) {
        // The view argument is ignored, so the key and secret are stored on the manager and shared
        // by every instance.
        setViewData(data)
    }
    /**
     * data[0] is the Stripe publishable key and data[1] the payment intent's client secret.
     */
    fun setViewData(data: ReadableArray){
        // Configures the global Stripe publishable key, which confirmPayment and Stripe components
        // read later.
        PaymentConfiguration.init(mReactContext, data.getString(0))
        clientSecret = data.getString(1)
    }
    private fun initView(){
        // One drawable object becomes the background of the email field, the name field and the
        // card widget.
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        background.setColor(Color.WHITE)
        background.setStroke(3, Color.LTGRAY)
        background.cornerRadius = 10f

        userEmail = EditText(mContext)
        userName = EditText(mContext)
        cardInputWidget = CardMultilineWidget(mContext)
        payButton = Button(mContext)
        googlePayButton = Button(mContext)

        // The sizes and margins are raw pixels. The top margins stack the views: email at 100–180,
        // card at 250–450, name at 550–630, Pay at 650–750 and Google Pay at 750–830.
        var layoutParams = RelativeLayout.LayoutParams(500,80)
        layoutParams.leftMargin = 100
        layoutParams.topMargin = 100
        userEmail.layoutParams = layoutParams
        userEmail.background = background

        layoutParams = RelativeLayout.LayoutParams(500,80)
        layoutParams.leftMargin = 100
        layoutParams.topMargin = 550
        userName.layoutParams = layoutParams
        userName.background = background

        layoutParams = RelativeLayout.LayoutParams(500,200)
        layoutParams.leftMargin = 100
        layoutParams.topMargin = 250
        cardInputWidget.layoutParams = layoutParams
        cardInputWidget.setBackgroundColor(Color.WHITE)
        cardInputWidget.background = background
        // The postal code field is neither shown nor required, so a card needs only number, expiry
        // and CVC to be accepted.
        cardInputWidget.usZipCodeRequired = false
        cardInputWidget.setShouldShowPostalCode(false)

        layoutParams = RelativeLayout.LayoutParams(500,100)
        layoutParams.leftMargin = 100
        layoutParams.topMargin = 650
        payButton.layoutParams = layoutParams
        payButton.text = "Pay"
        payButton.setTextColor(Color.WHITE)
        payButton.setBackgroundColor(Color.BLUE)

        googlePayButton.setBackgroundResource(R.drawable.google_pay_buttons)
        layoutParams = RelativeLayout.LayoutParams(500,80)
        layoutParams.leftMargin = 100
        layoutParams.topMargin = 750
        googlePayButton.layoutParams = layoutParams

        // In a FrameLayout, later children draw over earlier ones if they overlap.
        mStripeView.addView(userEmail)
        mStripeView.addView(userName)
        mStripeView.addView(cardInputWidget)
        mStripeView.addView(payButton)
        mStripeView.addView(googlePayButton)


    }
    private fun createPayment(){
        payButton.setOnClickListener { pay() }
        googlePayButton.setOnClickListener { payWithGoogle() }
    }
    private fun createGooglePay(){
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_TEST).build()
        paymentsClient = Wallet.getPaymentsClient(mReactContext, walletOptions)
        isReadyToPay()
    }
    private fun pay() {
        // Accessing cardInputWidget before initView has run throws
        // UninitializedPropertyAccessException.
        // Null when the card input is incomplete or invalid, in which case pay does nothing.
        val paymentMethodCard = cardInputWidget.paymentMethodCard
        val billingDetails = PaymentMethod.BillingDetails.Builder()
            .setEmail(userEmail.text.toString())
            .setName(userName.text.toString())
            .build()
        // A null card gives null params, so nothing is confirmed and JavaScript gets no feedback.
        val params: PaymentMethodCreateParams? = if (paymentMethodCard != null) {
            PaymentMethodCreateParams.create(paymentMethodCard, billingDetails)
        } else {
            null
        }
        if (params != null) {
            confirmPayment(params)
        }
    }
    private fun confirmPayment(params: PaymentMethodCreateParams) {
        val confirmParams = ConfirmPaymentIntentParams
            .createWithPaymentMethodCreateParams(params, clientSecret)
        // The Stripe object is created only once, so a publishable key set later through
        // setViewData does not reach it.
        if(!::stripe.isInitialized) {
            stripe = Stripe(mReactContext, PaymentConfiguration.getInstance(mReactContext).publishableKey)
        }
        // With no foreground activity, confirmation is skipped silently.
        val activity = mReactContext.currentActivity
        activity?.let {
            stripe.confirmPayment(it, confirmParams)
        }
    }
    private fun isReadyToPay() {
        val request = createIsReadyToPayRequest()
        val task = paymentsClient.isReadyToPay(request)
        task.addOnCompleteListener {
            try {
                val params = Arguments.createMap()
                // This reports whether the task finished without error. The task's Boolean
                // readiness result itself is not read.
                if(task.isSuccessful) {
                    params.putString("data", "isSuccessful")
                } else {
                    params.putString("data", "not isSuccessful")
                }
                sendEvent(params)
            } catch (e: ApiException) {
                val params = Arguments.createMap()
                params.putString("data", e.message)
                sendEvent(params)
            }
        }
    }
    private fun createIsReadyToPayRequest(): IsReadyToPayRequest {
        // Asks about Google Pay API version 2.0 with CARD payments, both PAN_ONLY and
        // CRYPTOGRAM_3DS authentication, and the AMEX, DISCOVER, MASTERCARD and VISA networks.
        val json = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put(
                "allowedPaymentMethods",
                JSONArray()
                    .put(
                        JSONObject()
                            .put("type", "CARD")
                            .put(
                                "parameters",
                                JSONObject()
                                    .put(
                                        "allowedAuthMethods",
                                        JSONArray()
                                            .put("PAN_ONLY")
                                            .put("CRYPTOGRAM_3DS")
                                    )
                                    .put(
                                        "allowedCardNetworks",
                                        JSONArray()
                                            .put("AMEX")
                                            .put("DISCOVER")
                                            .put("MASTERCARD")
                                            .put("VISA")
                                    )
                            )
                    )
            )
        return IsReadyToPayRequest.fromJson(json.toString())
    }
    private fun payWithGoogle() {
        // Builds the payment request from Stripe's factory instead of the hand-written JSON used
        // for the readiness check.
        val factory = GooglePayJsonFactory(mReactContext)
        val activity = mReactContext.currentActivity
        activity?.let {
            // The amount is fixed at 100*100 = 10000 in USD, whatever the payment intent holds.
            // Full billing and shipping addresses with phone numbers are required, and shipping is
            // limited to US and DE.
            val params = PaymentDataRequest.fromJson(
                factory.createPaymentDataRequest(
                    GooglePayJsonFactory.TransactionInfo("USD", GooglePayJsonFactory.TransactionInfo.TotalPriceStatus.Final, totalPrice = 100*100),
                    billingAddressParameters = GooglePayJsonFactory.BillingAddressParameters(true, GooglePayJsonFactory.BillingAddressParameters.Format.Full, true),
                    shippingAddressParameters = GooglePayJsonFactory.ShippingAddressParameters(isRequired = true, setOf("US", "DE"), true),
                    merchantInfo = GooglePayJsonFactory.MerchantInfo("Widget Store")
                ).toString()
            )
            val task = paymentsClient.loadPaymentData(params)
            // Shows the Google Pay sheet. The user's choice comes back through onActivityResult
            // with code 5000.
            AutoResolveHelper.resolveTask(task, activity, LOAD_PAYMENT_DATA_REQUEST_CODE)
        }
    }

    private fun handleGooglePayResult(data: Intent) {
        val paymentData = PaymentData.getFromIntent(data)
        // Turns the Google Pay token JSON into Stripe payment-method params, so both payment paths
        // end in the same confirmPayment.
        confirmPayment(PaymentMethodCreateParams.createFromGooglePay(JSONObject(paymentData.toJson())))
    }
    private fun sendEvent(data: WritableMap) {
        mReactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("StripeView", data)
    }

    override fun getName(): String {
        // JavaScript refers to this component by the name "StripeView", so changing it breaks the
        // JavaScript side.
        return "StripeView"
    }
}
