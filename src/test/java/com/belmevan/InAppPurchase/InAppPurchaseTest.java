/*
 * Checks InAppPurchase through ReactHost. With an activity, init answers true and sends one
 * InAppPurchase event. After leaveActivity it answers and sends nothing, and purchase answers
 * false.
 */
package com.belmevan.InAppPurchase;

import static com.belmevan.example.ReactHost.CALLBACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmevan.example.ReactHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh host with no events;
     * false keeps it silent.
     */
    private final ReactHost host = new ReactHost(false);

    @Test
    public void initQueriesBillingSendsItsAnswerAndAnswersTrue() {
        assertEquals(List.of(true), host.call("InAppPurchase", "init", CALLBACK));
        assertEquals(1, host.events.size());
        assertEquals("InAppPurchase", host.events.get(0).name);
        // Without Google Play the query goes to a client that never connected.
        assertEquals("Service connection is disconnected.", host.events.get(0).data.getString("data"));
    }

    @Test
    public void initWithoutActivityNeitherAnswersNorQueries() {
        // The React context is told its host paused and was destroyed before init is called.
        host.leaveActivity();
        assertEquals(List.of(), host.call("InAppPurchase", "init", CALLBACK));
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void purchaseAnswersFalse() {
        assertEquals(List.of(false), host.call("InAppPurchase", "purchase", "dress_app_liberta", CALLBACK));
    }
}
