/*
 * Checks that JavaScript asking InitModules for the notification info gets an empty string before
 * any message is stored, then the text last given to the static setter.
 */
package com.belmevan.InitModules;

import static com.belmevan.example.ReactHost.CALLBACK;
import static org.junit.Assert.assertEquals;

import com.belmevan.example.ReactHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitModulesTest {
    @Test
    public void javaScriptReadsTheStoredMessageAndEmptyBeforeAny() {
        ReactHost host = new ReactHost(false);
        assertEquals(List.of(""), host.call("InitModules", "getNotificationInfo", CALLBACK));
        // Stored statically, with no view or instance involved.
        InitModules.setMessageData("New follower: ana");
        assertEquals(List.of("New follower: ana"), host.call("InitModules", "getNotificationInfo", CALLBACK));
    }
}
