/*
 * Checks the SystemBar module's answers and their effect on the activity window's navigation bar:
 * the colour, the light navigation bar flag, the translucent flag, immersive hiding, and the
 * defaults given when no activity is attached. The tests read the decor view's system UI
 * visibility flags directly.
 */
package com.belmevan.SystemBar;

import static com.belmevan.example.ReactHost.CALLBACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.belmevan.example.ReactHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemBarTest {
    private final ReactHost host = new ReactHost(false);

    private int visibility() {
        return host.activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void homeIndicatorIsNeverAutoHidden() {
        // Setting auto-hide to true is accepted, but both calls answer false.
        assertEquals(List.of(false), host.call("SystemBar", "setHomeIndicatorAutoHidden", true, CALLBACK));
        assertEquals(List.of(false), host.call("SystemBar", "prefersHomeIndicatorAutoHidden", CALLBACK));
    }

    @Test
    public void navigationBarColourIsSetAndAnswered() {
        host.call("SystemBar", "setNavigationBarColor", "#FAFAFA");
        // The getter answers the colour as a parsed int, not the string that was set.
        assertEquals(List.of(Color.parseColor("#FAFAFA")), host.call("SystemBar", "getNavigationBarColor", CALLBACK));
        // A malformed or missing colour leaves the bar as it is.
        host.call("SystemBar", "setNavigationBarColor", "grey-ish");
        // The cast passes null as a single argument rather than as a null varargs array.
        host.call("SystemBar", "setNavigationBarColor", (Object) null);
        assertEquals(List.of(Color.parseColor("#FAFAFA")), host.call("SystemBar", "getNavigationBarColor", CALLBACK));
    }

    @Test
    public void lightColourSetsTheLightFlagAndDarkColourClearsItKeepingOtherFlags() {
        host.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        host.call("SystemBar", "setNavigationBarColor", "#FAFAFA");
        // A light colour ORs the light flag into the existing flags, so the LAYOUT_STABLE flag set
        // beforehand survives.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, visibility());
        host.call("SystemBar", "setNavigationBarColor", "#FF0000");
        // A dark colour clears only the light flag.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, visibility());
    }

    @Test
    public void translucentBarTakesTheStyleAsked() {
        host.call("SystemBar", "setNavigationBarToTranslucent", false);
        // With false, the window gets the translucent navigation flag and the visibility is the
        // light flag alone.
        assertTrue((host.activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, visibility());
        host.call("SystemBar", "setNavigationBarToTranslucent", true);
        // With true, the visibility flags are cleared to 0.
        assertEquals(0, visibility());
    }

    @Test
    public void hidingReplacesTheFlagsWithImmersiveSticky() {
        host.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        assertEquals(List.of(true), host.call("SystemBar", "hideNavigationBar", CALLBACK));
        // The light flag set before is gone: hiding sets the flags outright rather than adding to
        // them, and the call answers true.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, visibility());
    }

    @Test
    public void windowWithoutCutoutOrSoftKeysAnswersFalse() {
        assertEquals(List.of(false), host.call("SystemBar", "isNotch", CALLBACK));
        assertEquals(List.of(false), host.call("SystemBar", "hasSoftKeys", CALLBACK));
        assertEquals(List.of(false), host.call("SystemBar", "getNavigationBarStatus", CALLBACK));
    }

    @Test
    public void withoutActivityTheDefaultsAnswer() {
        host.leaveActivity();
        // With no activity the colour comes back as the string #000000, not as an int as it does
        // when an activity is attached.
        assertEquals(List.of("#000000"), host.call("SystemBar", "getNavigationBarColor", CALLBACK));
        assertEquals(List.of(false), host.call("SystemBar", "hasSoftKeys", CALLBACK));
        assertEquals(List.of(false), host.call("SystemBar", "getNavigationBarStatus", CALLBACK));
    }
}
