/*
 * Builds single SnapView cells through the bridge on a 1080 px wide screen. It checks that the
 * cell height follows the image ratio, that the children and their places differ for another
 * user's post, the viewer's own post and a blocked post, and that the controls send action events
 * with the cell's position.
 */
package com.belmevan.SnapView;

import static com.belmevan.example.Example.post;
import static com.belmevan.example.ReactHost.CALLBACK;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevan.example.ReactHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapViewTest {
    private final ReactHost host = new ReactHost(false);

    /**
     * Creates the view first and gives it data afterwards, unlike the test that passes data at
     * creation.
     */
    private ViewGroup cell(String data) {
        View view = host.createView("SnapView");
        host.setProp(view, "SnapView", "data", data);
        return (ViewGroup) view;
    }

    /**
     * Collects the texts of direct TextView children in child order, skipping icons and nested
     * layouts.
     */
    private static List<String> texts(ViewGroup cell) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) cell.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void anotherUsersPostShowsTheWholeCell() {
        ViewGroup cell = cell(post(0, "ana", false, false));
        // 1080 wide, 1125x1704 image: 1635 high.
        assertEquals(1635, cell.getHeight());
        // 1080 × 1704 / 1125 is 1635.84, kept as 1635; the 18 children include the "more" control
        // that the viewer's own posts lack.
        assertEquals(18, cell.getChildCount());
        assertEquals(List.of("12", "3", "ana"), texts(cell));
        // The column is lifted 80 px to make room for "more" at the bottom.
        assertEquals(1635 - 390 - 80, cell.getChildAt(7).getTop());
        assertEquals(1635 - 95, cell.getChildAt(12).getTop());
    }

    @Test
    public void dataGivenAtCreationSizesTheCellToTheScreen() {
        ViewGroup cell = (ViewGroup) host.createView("SnapView", "data", post(0, "ana", false, false));
        assertEquals(1635, cell.getHeight());
        assertEquals(1635 - 390 - 80, cell.getChildAt(7).getTop());
    }

    @Test
    public void eachCellShowsItsOwnDataAndNewDataReplacesIt() {
        ViewGroup first = (ViewGroup) host.createView("SnapView");
        ViewGroup second = (ViewGroup) host.createView("SnapView");
        host.setProp(first, "SnapView", "data", post(3, "ana", false, false));
        host.setProp(second, "SnapView", "data", post(4, "cy", false, false));
        // Setting the first cell's data again replaces it rather than adding children, so it still
        // shows three texts.
        host.setProp(first, "SnapView", "data", post(3, "ana", false, false));
        assertEquals(List.of("12", "3", "ana"), texts(first));
        assertEquals(List.of("12", "3", "cy"), texts(second));
        // The cells lie on top of each other here, so a click stands for each finger's tap.
        first.getChildAt(11).performClick();
        second.getChildAt(11).performClick();
        // Each event carries the position from its own cell's data, 3 and 4.
        assertEquals(3, host.events.get(0).data.getInt("position"));
        assertEquals(4, host.events.get(1).data.getInt("position"));
    }

    @Test
    public void ownPostDropsMoreAndLowersTheColumn() {
        ViewGroup cell = cell(post(1, "me", true, false));
        // One child fewer than another user's post, and the column drops the 80 px lift: 1635 -
        // 390 = 1245.
        assertEquals(17, cell.getChildCount());
        assertEquals(1635 - 390, cell.getChildAt(7).getTop());
    }

    @Test
    public void blockedPostShowsOnlyTheBlockedLayout() {
        ViewGroup cell = cell(post(2, "bo", false, true));
        assertEquals(3, cell.getChildCount());
        assertEquals(List.of("You hid this post"), texts(cell));
        // 1635 / 2 is 817 in integer division, so the blocked layout's top is 717.
        assertEquals(1635 / 2 - 100, cell.getChildAt(1).getTop());
        // An image_x of 0 still gives the blocked layout, whereas the list skips such a post.
        ViewGroup noWidth = cell(post(2, "bo", false, true).replace("\"image_x\":1125", "\"image_x\":0"));
        assertEquals(List.of("You hid this post"), texts(noWidth));
    }

    @Test
    public void dataWithoutWidthAndHeightLeavesTheCellEmpty() {
        // Only image_x and image_y are given, and the cell builds no children at all.
        assertEquals(0, cell("{\"image_x\": 1125, \"image_y\": 1704}").getChildCount());
    }

    @Test
    public void eachControlSendsItsAction() {
        ViewGroup cell = cell(post(0, "ana", false, false));
        // Children 9 and 10 both send IconComment, and 14 and 15 both send user, so nine taps give
        // nine events.
        for (int i : new int[] {4, 7, 9, 10, 11, 12, 14, 15, 16}) {
            host.tap(cell.getChildAt(i));
        }
        List<String> actions = new ArrayList<>();
        for (ReactHost.Event event : host.events) {
            assertEquals("mSnapScrollView", event.name);
            assertEquals(0, event.data.getInt("position"));
            actions.add(event.data.getString("action"));
        }
        assertEquals(List.of("IconProducts", "IconLiked", "IconComment", "IconComment", "IconShare", "IconMore",
                "user", "user", "IconUserFollow"), actions);
    }

    @Test
    public void updatesAnswerSuccess() {
        // No cell exists in this test, yet each update answers success.
        assertEquals(List.of("success"), host.call("SnapView", "setLiked", 0, 1, CALLBACK));
        assertEquals(List.of("success"), host.call("SnapView", "setFollowed", 0, CALLBACK));
        assertEquals(List.of("success"), host.call("SnapView", "setComment", 4, 0, CALLBACK));
    }
}
