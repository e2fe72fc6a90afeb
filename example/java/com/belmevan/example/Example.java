/*
 * Drives every app package through one ReactHost inside a single Robolectric test, logging each
 * call, prop, tap and view tree. run makes the host and hands it to the job methods in a fixed
 * order. Whatever one job leaves behind is still there for the next: window flags, the stored
 * notification message, and views added to the host's root. post builds the JSON string that the
 * SnapView and SnapScrollView props take. withoutActivity runs last because it pauses and destroys
 * the React context's host.
 */
package com.belmevan.example;

import static com.belmevan.example.ReactHost.CALLBACK;
import static com.belmevan.example.ReactHost.array;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevan.InitModules.InitModules;
import com.belmevan.SnapScrollView.ImageButtonView;
import com.google.android.gms.wallet.PaymentData;
import com.stripe.android.view.CardMultilineWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: React Native's part, run under Robolectric, doing every job of shared/JOBS.md from
 * the packages and printing what each call was given and what came back. It asserts nothing.
 * Run it with: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** A post as the app's server sends it; own and blocked posts differ only in their flags. */
    public static String post(int index, String user, boolean isSelf, boolean isBlock) {
        try {
            // Width and height equal image_x and image_y (1125 by 1704), and an own post gets an
            // empty user_propic. n_favourite 12 and n_comment 3 are the counts the SnapScrollView
            // job later changes.
            return new JSONObject()
                    .put("index", index).put("width", 1125).put("height", 1704)
                    .put("image_x", 1125).put("image_y", 1704)
                    .put("thumbnail_path", "https://cdn.example.com/posts/" + index + ".jpg")
                    .put("user_propic", isSelf ? "" : "https://cdn.example.com/users/" + user + ".jpg")
                    .put("username", user).put("isSelf", isSelf).put("isBlock", isBlock)
                    .put("blockText", "You hid this post").put("allow_product_search", "true")
                    .put("is_favourite", false).put("is_following", false)
                    .put("n_favourite", 12).put("n_comment", 3).toString();
        } catch (org.json.JSONException e) {
            // JSONObject.put declares the checked JSONException, so it is wrapped unchecked and
            // callers can use post inside expressions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * One test method carries every job, because JUnit fixes no order between methods and each
     * method would get a new host.
     */
    @Test
    public void run() throws Exception {
        // true makes log print, so the output is the whole record of the run.
        ReactHost host = new ReactHost(true);
        systemBar(host);
        initModules(host);
        inAppPurchase(host);
        snapView(host);
        snapScrollView(host);
        stripeView(host);
        imageButtonView(host);
        // Last, because leaveActivity tells the context its host was paused and destroyed, and
        // nothing in run restores it.
        withoutActivity(host);
    }

    private static void job(ReactHost host, String title) {
        host.log("\n== " + title);
    }

    /**
     * The decor view's light-navigation bit is read after #FAFAFA and again after #202020, so the
     * log shows how the flag follows each colour.
     */
    private void systemBar(ReactHost host) {
        job(host, "Jobs 1-8: SystemBar");
        host.call("SystemBar", "setHomeIndicatorAutoHidden", true, CALLBACK);
        host.call("SystemBar", "prefersHomeIndicatorAutoHidden", CALLBACK);
        host.call("SystemBar", "setNavigationBarColor", "#FAFAFA");
        host.log("  light-navigation flag: " + lightNavigation(host));
        host.call("SystemBar", "getNavigationBarColor", CALLBACK);
        host.call("SystemBar", "setNavigationBarColor", "#202020");
        host.log("  light-navigation flag: " + lightNavigation(host));
        host.call("SystemBar", "setNavigationBarToTranslucent", false);
        host.log("  translucent: " + ((host.activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0)
                + ", light-navigation flag: " + lightNavigation(host));
        host.call("SystemBar", "hideNavigationBar", CALLBACK);
        // Prints the whole systemUiVisibility in hex rather than one flag, so every bit
        // hideNavigationBar left on is visible.
        host.log("  systemUiVisibility: 0x" + Integer.toHexString(
                host.activity.getWindow().getDecorView().getSystemUiVisibility()));
        host.call("SystemBar", "isNotch", CALLBACK);
        host.call("SystemBar", "hasSoftKeys", CALLBACK);
        host.call("SystemBar", "getNavigationBarStatus", CALLBACK);
    }

    /**
     * True only when SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR is among the decor view's bits; all other
     * bits are masked off.
     */
    private static boolean lightNavigation(ReactHost host) {
        return (host.activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
    }

    private void initModules(ReactHost host) {
        job(host, "Job 9: InitModules");
        host.call("InitModules", "getNotificationInfo", CALLBACK);
        // setMessageData is static and is called on the class, not through host.call, so nothing
        // logs it unless this line does.
        host.log("(the app stores a message) InitModules.setMessageData(\"New follower: ana\")");
        InitModules.setMessageData("New follower: ana");
        host.call("InitModules", "getNotificationInfo", CALLBACK);
    }

    private void inAppPurchase(ReactHost host) {
        job(host, "Jobs 10-11: InAppPurchase");
        host.call("InAppPurchase", "init", CALLBACK);
        // idleFor steps 16 ms and draws a frame per step: for 1000 it steps at 0, 16, … 992, which
        // is 63 steps or 1008 ms, before purchase.
        host.idleFor(1000);
        host.call("InAppPurchase", "purchase", "dress_app_liberta", CALLBACK);
    }

    /**
     * Four cells: a post set after creation, an own post given at creation, a blocked post, and
     * data holding nothing but the image size. Only the first is also tapped.
     */
    private void snapView(ReactHost host) {
        job(host, "Jobs 12-14: SnapView");
        View other = host.createView("SnapView");
        host.setProp(other, "SnapView", "data", post(0, "ana", false, false));
        host.log(ReactHost.tree(other));
        tapEachControl(host, (ViewGroup) other, "tap ");
        // React Native gives a view its first props as it creates it, before any layout.
        View own = host.createView("SnapView", "data", post(1, "me", true, false));
        host.log(ReactHost.tree(own));
        View blocked = host.createView("SnapView");
        host.setProp(blocked, "SnapView", "data", post(2, "bo", false, true));
        host.log(ReactHost.tree(blocked));
        View empty = host.createView("SnapView");
        // Only image_x and image_y, so the tree shows the cell with every other field absent.
        host.setProp(empty, "SnapView", "data", "{\"image_x\": 1125, \"image_y\": 1704}");
        host.log(ReactHost.tree(empty));
        host.call("SnapView", "setLiked", 0, 1, CALLBACK);
        host.call("SnapView", "setFollowed", 0, CALLBACK);
        host.call("SnapView", "setComment", 4, 0, CALLBACK);
    }

    private void snapScrollView(ReactHost host) {
        job(host, "Jobs 15-21: SnapScrollView");
        View view = host.createView("SnapScrollView");
        ListView list = host.find(view, ListView.class);
        host.call("SnapScrollView", "setReloadOffset", 2);
        // Three good posts are mixed with 42, an empty string and broken JSON. The next label
        // reads the count as those three plus a footer spinner.
        host.setProp(view, "SnapScrollView", "data", array(post(0, "ana", false, false), 42, "",
                "{not json", post(1, "me", true, false), post(2, "bo", false, true)));
        host.log("rows: " + list.getAdapter().getCount() + " (3 posts and the footer spinner)");
        host.log(ReactHost.tree(view));

        host.log("finger pulls the list down");
        // Press at x 540 (half of WIDTH) and y 300, then ten moves of 90 px (390, 480, … 1200), a
        // lift at 1200, and 1000 ms of frames.
        host.drag(540, 300, 900);
        host.call("SnapScrollView", "isRefreshing", false);
        host.log("  refreshing: " + host.find(view, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class).isRefreshing());

        // Child indices here are fixed cell positions: 8 is read as the heart, 1 as the loading
        // overlay and 11 as share. They must follow any change to the cell's child order.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // text counts only TextView children, so 0 and 1 are the first and second text views
        // whatever their indices. tint gives #RRGGBB or null.
        host.log("row 0 before: likes \"" + host.text(row, 0) + "\", comments \"" + host.text(row, 1) + "\", heart " + ReactHost.tint(row.getChildAt(8)));
        // 13 is one more than the post's n_favourite of 12, and 4 is one more than n_comment 3.
        // Each 500 ms wait is 32 frames, letting animations end before reading back.
        host.call("SnapScrollView", "setLiked", 0, 13, CALLBACK);
        host.idleFor(500);
        host.call("SnapScrollView", "setComment", 0, 4, CALLBACK);
        host.call("SnapScrollView", "setFollowed", 0, CALLBACK);
        host.idleFor(500);
        host.log("row 0 after: likes \"" + host.text(row, 0) + "\", comments \"" + host.text(row, 1) + "\", heart " + ReactHost.tint(row.getChildAt(8)));
        host.call("SnapScrollView", "setLiked", 0, 12, CALLBACK);
        host.idleFor(500);
        host.log("row 0 liked again: likes \"" + host.text(row, 0) + "\", heart " + ReactHost.tint(row.getChildAt(8)));

        host.call("SnapScrollView", "setIsLoadingProduct", 0, true);
        host.log("  loading overlay: " + (row.getChildAt(1).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        host.call("SnapScrollView", "setIsLoadingProduct", 0, false);
        host.log("  loading overlay: " + (row.getChildAt(1).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // layout runs before the tree is printed, so the last child's size and position are set in
        // the log.
        host.call("SnapScrollView", "setIsDisplayIntroduction", true, 1, "Tap to see the products");
        host.layout();
        host.log(ReactHost.tree(row.getChildAt(row.getChildCount() - 1)));
        host.call("SnapScrollView", "setIsDisplayIntroduction", false, 1, "Tap to see the products");

        tapEachControl(host, row, "tap row 0 ");

        host.log("finger scrolls the list towards its end");
        // Four 800 px scrolls, 3200 px in all. Each is followed by layout so rows rebind and
        // getFirstVisiblePosition is current when logged.
        for (int step = 0; step < 4; step++) {
            list.scrollListBy(800);
            host.layout();
            host.log("  first visible row: " + list.getFirstVisiblePosition());
        }
        // Child 0 is now whichever row is first on screen, so the logged row number comes from the
        // list.
        ViewGroup second = (ViewGroup) list.getChildAt(0);
        host.log("tap row " + list.getFirstVisiblePosition() + " share");
        host.tap(second.getChildAt(11));

        host.call("SnapScrollView", "addExtraData", array(post(3, "cy", false, false), "{\"broken\""));
        host.log("rows: " + list.getAdapter().getCount());
        list.scrollListBy(1700);
        host.layout();
        host.log("  first visible row: " + list.getFirstVisiblePosition());

        host.call("SnapScrollView", "setIsAnimated", false);
        host.call("SnapScrollView", "setPreloadData", 1);
        host.call("SnapScrollView", "scrollTo", 0);
        // Animation is off and preload is set before scrollTo 0. 2000 ms is 125 frames of 16 ms,
        // so the scroll can end before the row is read.
        host.idleFor(2000);
        host.layout();
        host.log("  first visible row: " + list.getFirstVisiblePosition());

        host.call("SnapScrollView", "reloadData", array(post(7, "di", false, false), post(8, "me", true, false)));
        host.idleFor(2000);
        host.layout();
        // settle sleeps 300 ms in real time, since rows built on a background thread are not run
        // by the main looper's idle.
        host.settle();
        host.log("rows: " + list.getAdapter().getCount() + ", first visible row: " + list.getFirstVisiblePosition());
        host.log(ReactHost.tree(view));
    }

    /** A finger taps each visible control of a post cell in turn. */
    private static void tapEachControl(ReactHost host, ViewGroup cell, String label) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child.hasOnClickListeners() && child.getVisibility() == View.VISIBLE) {
                host.log(label + child.getClass().getSimpleName() + " at " + child.getLeft() + "," + child.getTop());
                host.tap(child);
            }
        }
    }

    private void stripeView(ReactHost host) throws Exception {
        job(host, "Jobs 22-24: StripeView");
        ViewGroup form = (ViewGroup) host.createView("StripeView");
        // tree indents two spaces per level starting at two, so lines with exactly four leading
        // spaces are the form's direct children. The reduce seed heads the output in place of the
        // root's line, which the filter drops.
        host.log(ReactHost.tree(form).lines().filter(line -> line.startsWith("    ") && !line.startsWith("      "))
                .reduce("  FrameLayout", (all, line) -> all + "\n" + line));
        host.setProp(form, "StripeView", "data", array(PUBLISHABLE_KEY, CLIENT_SECRET));
        ((EditText) form.getChildAt(0)).setText("ana@example.com");
        ((EditText) form.getChildAt(1)).setText("Ana Lima");
        // By position: 0 and 1 are the text fields, 2 is the card widget, 3 is Pay and 4 is Google
        // Pay, as the log labels read them.
        CardMultilineWidget card = (CardMultilineWidget) form.getChildAt(2);

        host.log("card: number only, tap Pay");
        // Only the number is set, with no expiry or CVC, so the first Pay tap sees an incomplete
        // card.
        card.setCardNumber("4242424242424242");
        host.tap(form.getChildAt(3));
        host.log("  sent to Stripe: " + stripeRequest(host));

        host.log("card: complete, tap Pay");
        card.setExpiryDate(12, 2034);
        card.setCvcCode("123");
        host.tap(form.getChildAt(3));
        host.log("  sent to Stripe: " + stripeRequest(host));

        host.log("tap Google Pay");
        host.tap(form.getChildAt(4));
        host.log("  sent to Stripe: " + stripeRequest(host));

        host.log("Google Pay's result comes back to the activity (request 5000, RESULT_OK)");
        Intent result = new Intent();
        PaymentData.fromJson(GOOGLE_PAY_RESULT).putIntoIntent(result);
        // Robolectric delivers this to HostActivity.onActivityResult, which logs it and forwards
        // the same request code and Intent to the React context.
        shadowOf(host.activity).callOnActivityResult(5000, Activity.RESULT_OK, result);
        host.log("  sent to Stripe: " + stripeRequest(host));
    }

    public static final String PUBLISHABLE_KEY = "pk_test_51HbelmevanExample";
    public static final String CLIENT_SECRET = "pi_3Kexample_secret_4Lexample";
    /**
     * JSON that PaymentData.fromJson parses; the token is itself a JSON string, escaped inside
     * tokenizationData.
     */
    public static final String GOOGLE_PAY_RESULT = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"email\":\"ana@example.com\","
            + "\"paymentMethodData\":{\"type\":\"CARD\",\"description\":\"Visa 1111\","
            + "\"info\":{\"cardNetwork\":\"VISA\",\"cardDetails\":\"1111\"},"
            + "\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"{\\\"id\\\":\\\"tok_1Example\\\","
            + "\\\"object\\\":\\\"token\\\",\\\"type\\\":\\\"card\\\",\\\"created\\\":1700000000,"
            + "\\\"livemode\\\":false,\\\"used\\\":false}\"}}}";

    /**
     * What Stripe's library did with the payment, as the activity sees it: with no network here
     * its confirmation fails, and Stripe hands the error back through its relay activity.
     */
    public static String stripeRequest(ReactHost host) throws InterruptedException {
        // Up to 100 rounds of idle plus a 50 ms real sleep, about five seconds, since Stripe's
        // work can finish off the main looper. getNextStartedActivity takes each intent off the
        // queue, so every call reports a new start or "nothing".
        for (int wait = 0; wait < 100; wait++) {
            host.idle();
            Intent started = shadowOf(host.activity).getNextStartedActivity();
            if (started != null) {
                String request = started.getComponent().getShortClassName() + " " + started.getExtras();
                // With no " Please check" indexOf gives -1 and the whole string is kept; otherwise
                // the error text's tail is cut.
                int end = request.indexOf(" Please check");
                return end < 0 ? request : request.substring(0, end);
            }
            Thread.sleep(50);
        }
        return "nothing";
    }

    private void withoutActivity(ReactHost host) {
        job(host, "Jobs 2, 8 and 10 with no activity");
        host.leaveActivity();
        host.call("SystemBar", "getNavigationBarColor", CALLBACK);
        host.call("SystemBar", "hasSoftKeys", CALLBACK);
        host.call("SystemBar", "getNavigationBarStatus", CALLBACK);
        host.call("InAppPurchase", "init", CALLBACK);
    }

    private void imageButtonView(ReactHost host) {
        job(host, "Job 25: ImageButtonView");
        ImageButtonView fromCode = new ImageButtonView(host.activity);
        fromCode.setImageResource(com.belmevan.R.drawable.share);
        ImageButtonView fromXml = new ImageButtonView(host.activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/like").build());
        ImageButtonView styled = new ImageButtonView(host.activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/comment").build(), android.R.attr.imageButtonStyle);
        for (ImageButtonView button : new ImageButtonView[] {fromCode, fromXml, styled}) {
            // measure(0, 0) passes UNSPECIFIED with size 0 both ways, so the measured size is what
            // the button asks for itself.
            button.measure(0, 0);
            host.log("  ImageButtonView " + button.getMeasuredWidth() + "x" + button.getMeasuredHeight()
                    + ", image " + button.getDrawable().getIntrinsicWidth() + "x" + button.getDrawable().getIntrinsicHeight()
                    + ", clickable " + button.isClickable());
        }
    }
}
