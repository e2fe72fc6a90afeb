/*
 * Drives the SnapScrollView list through the bridge that JavaScript uses: the data prop and the
 * addExtraData or reloadData calls fill rows, other calls update, scroll or configure them, and
 * user gestures come back as events on the host. All tests share one host, one view and the
 * ListView inside it. Rows are about 1635 px high on the 1080 px wide screen, and the scroll
 * distances below rely on that.
 */
package com.belmevan.SnapScrollView;

import static com.belmevan.example.Example.post;
import static com.belmevan.example.ReactHost.CALLBACK;
import static com.belmevan.example.ReactHost.array;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belmevan.example.ReactHost;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapScrollViewTest {
    private final ReactHost host = new ReactHost(false);
    private final View view = host.createView("SnapScrollView");
    private final ListView list = ReactHost.find(view, ListView.class);

    private void show(Object... data) {
        host.setProp(view, "SnapScrollView", "data", array(data));
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position,
     * because the ListView only holds children for rows on screen; a row off screen gives null,
     * which the scrollTo test relies on.
     */
    private ViewGroup row(int position) {
        return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Text 2 of a row is the user name, after the like and comment counts.
     */
    private String user(int position) {
        return ReactHost.text(row(position), 2);
    }

    private void scrollBy(int pixels) {
        list.scrollListBy(pixels);
        host.layout();
    }

    private long count(String action) {
        return host.events.stream().filter(event -> action.equals(event.data.getString("action"))).count();
    }

    @Test
    public void dataFillsOneRowPerValidPostAndSkipsTheRest() {
        // Only two of the six entries are valid: the empty string, the number, the broken JSON and
        // the post whose image_x is 0 give no row. The adapter count includes the footer, so the
        // footer is taken off.
        show("", post(0, "ana", false, false), 42, "{not json", post(5, "zero", false, false).replace("\"image_x\":1125", "\"image_x\":0"),
                post(1, "me", true, false));
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("ana", user(0));
        assertEquals("me", user(1));
    }

    @Test
    public void extraDataAppendsAndReloadReplacesFromTheTop() {
        show(post(0, "ana", false, false), post(1, "me", true, false));
        // The empty string among the extra data is skipped, so two posts plus one gives three.
        host.call("SnapScrollView", "addExtraData", array(post(2, "cy", false, false), ""));
        assertEquals(3, list.getAdapter().getCount() - 1);
        scrollBy(2000);
        host.call("SnapScrollView", "reloadData", array(post(7, "di", false, false)));
        host.idleFor(1000);
        host.layout();
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("di", user(0));
    }

    @Test
    public void pullingDownAsksForAReloadUntilRefreshingIsStopped() {
        show(post(0, "ana", false, false));
        // Dragging down on the list triggers its SwipeRefreshLayout, which sends one reload event
        // and keeps refreshing until JavaScript turns it off.
        host.drag(540, 300, 900);
        assertEquals(1, count("reload"));
        SwipeRefreshLayout refresh = ReactHost.find(view, SwipeRefreshLayout.class);
        assertTrue(refresh.isRefreshing());
        host.call("SnapScrollView", "isRefreshing", false);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void nearingTheEndAsksForMoreOnceUntilNewDataArrives() {
        // Asks once the first visible row plus the offset reaches the number of posts.
        host.call("SnapScrollView", "setReloadOffset", 2);
        show(post(0, "ana", false, false), post(1, "me", true, false), post(2, "bo", false, true));
        // At 800 px row 0 is still first, and 0 + 2 is below the three posts, so nothing is asked.
        scrollBy(800);
        assertEquals(0, count("loadMoreData"));
        // At 1800 px row 1 is first, since row 0 ends at 1635, and 1 + 2 reaches 3, so one request
        // goes out.
        scrollBy(1000);
        assertEquals(1, count("loadMoreData"));
        scrollBy(-1000);
        scrollBy(1000);
        assertEquals(1, count("loadMoreData"));
        // New data makes four posts and allows another request; after two more 1700 px scrolls the
        // first visible row plus 2 is at least 4.
        host.call("SnapScrollView", "addExtraData", array(post(3, "cy", false, false)));
        scrollBy(1700);
        scrollBy(1700);
        assertEquals(2, count("loadMoreData"));
    }

    @Test
    public void likeFollowAndCommentUpdateTheRow() {
        show(post(0, "ana", false, false));
        ViewGroup row = row(0);
        // Children 8 and 17 are the icons that the like and follow calls tint; both start white.
        assertEquals("#FFFFFF", ReactHost.tint(row.getChildAt(8)));
        assertEquals(List.of("success"), host.call("SnapScrollView", "setLiked", 0, 13, CALLBACK));
        assertEquals(List.of("success"), host.call("SnapScrollView", "setFollowed", 0, CALLBACK));
        assertEquals(List.of("success"), host.call("SnapScrollView", "setComment", 0, 4, CALLBACK));
        host.idleFor(500);
        assertEquals("#52C8D8", ReactHost.tint(row.getChildAt(8)));
        assertEquals("#52C8D8", ReactHost.tint(row.getChildAt(17)));
        assertEquals("13", ReactHost.text(row, 0));
        assertEquals("4", ReactHost.text(row, 1));
        // A second call with the count back at 12 and a second follow call return both icons to
        // white.
        host.call("SnapScrollView", "setLiked", 0, 12, CALLBACK);
        host.call("SnapScrollView", "setFollowed", 0, CALLBACK);
        host.idleFor(500);
        assertEquals("#FFFFFF", ReactHost.tint(row.getChildAt(8)));
        assertEquals("#FFFFFF", ReactHost.tint(row.getChildAt(17)));
        assertEquals("12", ReactHost.text(row, 0));
    }

    @Test
    public void updatesBeforeAnyViewStillAnswerSuccess() {
        // This fresh host has created no SnapScrollView, so these updates find no list to change,
        // yet they must still answer and setIsLoadingProduct must not throw.
        ReactHost fresh = new ReactHost(false);
        assertEquals(List.of("success"), fresh.call("SnapScrollView", "setLiked", 0, 1, CALLBACK));
        assertEquals(List.of("success"), fresh.call("SnapScrollView", "setComment", 0, 1, CALLBACK));
        fresh.call("SnapScrollView", "setIsLoadingProduct", 0, true);
    }

    @Test
    public void likingOrFollowingARowWithoutThoseButtonsLeavesItAlone() {
        // A blocked post builds only three children, with no like or follow button to update.
        show(post(0, "bo", false, true));
        // Row 0 is blocked, row 3 is not built.
        for (int index : new int[] {0, 3}) {
            assertEquals(List.of("success"), host.call("SnapScrollView", "setLiked", index, 13, CALLBACK));
            assertEquals(List.of("success"), host.call("SnapScrollView", "setFollowed", index, CALLBACK));
        }
        host.idleFor(500);
        assertEquals(3, row(0).getChildCount());
    }

    @Test
    public void loadingOverlayAndIntroductionShowAndHide() {
        show(post(0, "ana", false, false), post(1, "bo", false, true));
        ViewGroup row = row(0);
        host.call("SnapScrollView", "setIsLoadingProduct", 0, true);
        // Child 1 of a row is the loading overlay; it is hidden with INVISIBLE, so it keeps its
        // space in the row.
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        host.call("SnapScrollView", "setIsLoadingProduct", 0, false);
        assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
        host.call("SnapScrollView", "setIsDisplayIntroduction", true, 1, "Tap to see the products");
        View bubble = row.getChildAt(row.getChildCount() - 1);
        assertEquals("Tap to see the products", ReactHost.find(bubble, TextView.class).getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        host.call("SnapScrollView", "setIsDisplayIntroduction", false, 1, "");
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void preloadedRowsStayInTheirPlace() {
        // The background build is slow: the list asks for row 1 before the preload has built it.
        CountDownLatch slowBuild = new CountDownLatch(1);
        // AsyncTask.execute queues on AsyncTask's serial executor, so this task holds it until the
        // latch opens, and any background row build queued after it must wait.
        AsyncTask.execute(() -> {
            try {
                slowBuild.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        host.call("SnapScrollView", "setPreloadData", 1);
        show(post(0, "ana", false, false), post(1, "me", true, false), post(2, "cy", false, false));
        slowBuild.countDown();
        // Once the latch opens, settling lets the queued build finish and deliver its row; rows 0
        // and 1 must still show their own posts, not each other's.
        host.settle();
        assertEquals("ana", user(0));
        assertEquals("me", user(1));
        scrollBy(3000);
        host.settle();
        assertEquals("cy", user(2));
    }

    @Test
    public void withoutAnimationScrollingLeavesTheIconsOpaque() {
        host.call("SnapScrollView", "setIsAnimated", false);
        show(post(0, "ana", false, false), post(1, "me", true, false), post(2, "cy", false, false));
        // Row 0's share icon (1445 px down the row) leaves the top of the list.
        scrollBy(1500);
        assertEquals(1f, row(0).getChildAt(11).getAlpha(), 0f);
        host.call("SnapScrollView", "setIsAnimated", true);
        // Turning animation on takes effect on the next scroll, which fades the icon that is
        // already past the top to 0.
        scrollBy(10);
        assertEquals(0f, row(0).getChildAt(11).getAlpha(), 0f);
    }

    @Test
    public void scrollToMovesTheList() {
        show(post(0, "ana", false, false), post(1, "me", true, false), post(2, "cy", false, false));
        host.call("SnapScrollView", "scrollTo", 2);
        host.idleFor(2000);
        host.layout();
        // The last visible position is the footer, so the one before it is the last post.
        assertEquals("cy", user(list.getLastVisiblePosition() - 1));
        assertNull(row(0));
    }

    @Test
    public void tappingARowSendsItsPosition() {
        show(post(0, "ana", false, false), post(1, "me", true, false));
        // Scrolling 1700 px puts row 1 at the top, 65 px past its start, so its share icon, child
        // 11, is on screen to tap.
        scrollBy(1700);
        host.tap(row(1).getChildAt(11));
        assertEquals("IconShare", host.events.get(0).data.getString("action"));
        assertEquals(1, host.events.get(0).data.getInt("position"));
    }
}
