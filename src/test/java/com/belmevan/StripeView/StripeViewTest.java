/*
 * Checks the StripeView payment form built through the bridge. It checks the form's five children,
 * that paying with a complete card makes Stripe's library try to confirm the payment intent named
 * by the client secret, and that the Google Pay path reports readiness and confirms only from its
 * matching activity result. Each payment test first gives the form its publishable key and client
 * secret as the data prop.
 */
package com.belmevan.StripeView;

import static com.belmevan.example.Example.CLIENT_SECRET;
import static com.belmevan.example.Example.GOOGLE_PAY_RESULT;
import static com.belmevan.example.Example.PUBLISHABLE_KEY;
import static com.belmevan.example.Example.stripeRequest;
import static com.belmevan.example.ReactHost.array;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belmevan.example.ReactHost;
import com.google.android.gms.wallet.PaymentData;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.view.CardMultilineWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StripeViewTest {
    private final ReactHost host = new ReactHost(false);
    private final ViewGroup form = (ViewGroup) host.createView("StripeView");

    private void fillForm(boolean completeCard) {
        // The data array holds the publishable key, then the client secret.
        host.setProp(form, "StripeView", "data", array(PUBLISHABLE_KEY, CLIENT_SECRET));
        ((EditText) form.getChildAt(0)).setText("ana@example.com");
        ((EditText) form.getChildAt(1)).setText("Ana Lima");
        CardMultilineWidget card = (CardMultilineWidget) form.getChildAt(2);
        card.setCardNumber("4242424242424242");
        // Without an expiry date and CVC the card stays incomplete, and the Pay button then starts
        // no request.
        if (completeCard) {
            card.setExpiryDate(12, 2034);
            card.setCvcCode("123");
        }
    }

    private static void assertConfirmed(String request) {
        // Stripe's library tried to confirm the intent named by the client secret; with no network
        // here it fails, and hands the error back through its relay activity.
        assertTrue(request, request.startsWith("com.stripe.android.view.PaymentRelayActivity"));
        assertTrue(request, request.contains("/v1/payment_intents/pi_3Kexample/confirm"));
    }

    @Test
    public void formShowsEmailCardNameAndBothButtons() {
        assertEquals(5, form.getChildCount());
        assertTrue(form.getChildAt(0) instanceof EditText);
        assertTrue(form.getChildAt(1) instanceof EditText);
        assertTrue(form.getChildAt(2) instanceof CardMultilineWidget);
        assertEquals("Pay", ((Button) form.getChildAt(3)).getText().toString());
        assertNotNull(form.getChildAt(4).getBackground());
        // Child 4, the Google Pay button, carries a background and sits 750 px down the form.
        assertEquals(750, form.getChildAt(4).getTop());
    }

    @Test
    public void payWithACompleteCardConfirmsThePaymentIntent() throws Exception {
        fillForm(true);
        host.tap(form.getChildAt(3));
        // Tapping Pay installs the publishable key from the data into Stripe's
        // PaymentConfiguration.
        assertEquals(PUBLISHABLE_KEY, PaymentConfiguration.getInstance(host.context).getPublishableKey());
        assertConfirmed(stripeRequest(host));
    }

    @Test
    public void payWithAnIncompleteCardSendsNothing() throws Exception {
        fillForm(false);
        host.tap(form.getChildAt(3));
        // stripeRequest gives "nothing" when no request was started.
        assertEquals("nothing", stripeRequest(host));
    }

    @Test
    public void googlePayReadinessIsReportedAndItsButtonGetsNoPaymentDataHere() throws Exception {
        // isReadyToPay here completes successfully with false, and the first event, sent while the
        // form is built, reports "isSuccessful".
        assertEquals("StripeView", host.events.get(0).name);
        assertEquals("isSuccessful", host.events.get(0).data.getString("data"));
        fillForm(true);
        // loadPaymentData here fails with an ApiException, so the button starts no confirmation.
        host.tap(form.getChildAt(4));
        assertEquals("nothing", stripeRequest(host));
    }

    @Test
    public void googlePayResultConfirmsThePaymentIntent() throws Exception {
        // The card is left incomplete to show that the Google Pay result confirms without it.
        fillForm(false);
        Intent result = new Intent();
        PaymentData.fromJson(GOOGLE_PAY_RESULT).putIntoIntent(result);
        // Only a result for request code 5000 with RESULT_OK confirms; a cancelled result, or one
        // for another request code, is ignored.
        shadowOf(host.activity).callOnActivityResult(5000, Activity.RESULT_CANCELED, result);
        shadowOf(host.activity).callOnActivityResult(4000, Activity.RESULT_OK, result);
        assertEquals("nothing", stripeRequest(host));
        shadowOf(host.activity).callOnActivityResult(5000, Activity.RESULT_OK, result);
        assertConfirmed(stripeRequest(host));
    }
}
