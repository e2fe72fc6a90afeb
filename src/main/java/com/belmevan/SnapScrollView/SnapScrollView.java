/*
 * A React Native view manager, also registered as a native module, that builds a white,
 * divider-less ListView inside a SwipeRefreshLayout inside a FrameLayout, with a spinning footer,
 * backed by a SnapScrollViewAdapter. Data arrives as arrays of JSON strings through the data prop,
 * addExtraData or reloadData. getStringArray parses these and extends positionList, and the
 * adapter receives both the objects and the list. The view, adapter and offset list live in
 * fields, so every bridge method acts on the most recently created view. A pull-to-refresh gesture
 * sends a reload event to JavaScript.
 */
package com.belmevan.SnapScrollView;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapScrollView extends ViewGroupManager {

    private static final String TAG = "SnapScrollView";
    /**
     * Set by the latest createViewInstance and null before it; every method that uses it checks
     * for null first.
     */
    private ListView mScrollView;
    FrameLayout mSnapScrollView;
    private ThemedReactContext mContext;
    private ReactApplicationContext reactContext;
    /**
     * Bridge calls made before any view exists are dropped, though setLiked, setFollowed and
     * setComment still report success.
     */
    private SnapScrollViewAdapter mSnapScrollViewAdapter;
    /**
     * Cumulative offsets, one per parsed item, built in getStringArray and shared with the
     * adapter. createViewInstance creates it only when null, so it outlives earlier views.
     */
    private ArrayList<Integer> positionList;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Only the application context is kept here; the themed context arrives later in
     * createViewInstance.
     */
    SnapScrollView(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void setLiked(int index, int count, Callback callback) {
        if (mSnapScrollViewAdapter != null) {
            mSnapScrollViewAdapter.setLiked(index, count);
        }
        // Always reports success, whether or not an adapter existed to take the change.
        callback.invoke("success");
    }

    @ReactMethod
    public void setFollowed(int index, Callback callback) {
        if (mSnapScrollViewAdapter != null) {
            mSnapScrollViewAdapter.setFollowed(index);
        }
        callback.invoke("success");
    }

    @ReactMethod
    public void setComment(int index, int count, Callback callback) {
        if (mSnapScrollViewAdapter != null) {
            mSnapScrollViewAdapter.setComment(index, count);
        }
        callback.invoke("success");
    }

    @ReactMethod
    public void setReloadOffset(int offset) {
        if (mSnapScrollViewAdapter != null) {
            mSnapScrollViewAdapter.setReloadOffset(offset);
        }
    }

    @ReactMethod
    public void setIsAnimated(boolean isAnimated) {
        if (mSnapScrollViewAdapter != null) {
            mSnapScrollViewAdapter.setIsAnimated(isAnimated);
        }
    }

    @ReactMethod
    public void scrollTo(int index) {
        // Unlike reloadData, this call is not posted through UiThreadUtil.
        if (mScrollView != null) {
            mScrollView.smoothScrollToPosition(index);
        }
    }

    @Override
    public String getName() {
        // The same name identifies both the view component and the module in JavaScript.
        return TAG;
    }

    @Override
    public View createViewInstance(final ThemedReactContext context) {
        // Overwrites the fields of any earlier view, so bridge calls from now on act on this new
        // list.
        mContext = context;
        mSnapScrollView = new FrameLayout(mContext);

        //Create List View
        mScrollView = new ListView(mContext);
        mScrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollView.setBackgroundColor(Color.rgb(255, 255, 255));
        mScrollView.setDividerHeight(0);

        //Create SwipeRefreshLayout
        mSwipeRefreshLayout = new SwipeRefreshLayout(mContext);
        // A pull emits {action: "reload"} under the event name mSnapScrollView. The spinner is
        // cleared through isRefreshing.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "reload");
            sendEvent("mSnapScrollView", map);
        });

        //Attach the adapter with List View
        if (positionList == null) {
            positionList = new ArrayList<Integer>();
        }
        // The adapter starts with no items; rows come later through setData, addExtraData or
        // reloadData.
        mSnapScrollViewAdapter = new SnapScrollViewAdapter(new JSONObject[0], mContext, positionList, mScrollView, reactContext);
        mScrollView.setAdapter(mSnapScrollViewAdapter);

        mSwipeRefreshLayout.addView(mScrollView);
        mSnapScrollView.addView(mSwipeRefreshLayout);
        // The indeterminate progress bar from createFooterView sits below the last row.
        mScrollView.addFooterView(createFooterView());

        return mSnapScrollView;
    }

    @ReactProp(name = "data")
    public void setData(View view, ReadableArray data) {
        // A data prop update takes the same path as addExtraData: offsets are appended to
        // positionList and nothing is cleared.
        addScrollView(getStringArray(data));
    }

    private void addScrollView(final JSONObject[] products) {
        // The adapter update and invalidateViews run together on the UI thread, where a ListView
        // must be changed.
        UiThreadUtil.runOnUiThread(() -> {
            if (mSnapScrollViewAdapter != null) {
                mSnapScrollViewAdapter.setExtraData(products, positionList);
                mSnapScrollViewAdapter.notifyDataSetChanged();
            }
            if (mScrollView != null) {
                mScrollView.invalidateViews();
            }
        });
    }

    @ReactMethod
    public void addExtraData(ReadableArray data) {
        // Offsets are appended on the UI thread, where the adapter reads them.
        UiThreadUtil.runOnUiThread(() -> addScrollViewExtraData(getStringArray(data)));
    }

    private void addScrollViewExtraData(final JSONObject[] products) {
        UiThreadUtil.runOnUiThread(() -> {
            if (mSnapScrollViewAdapter != null) {
                mSnapScrollViewAdapter.setExtraData(products, positionList);
                mSnapScrollViewAdapter.notifyDataSetChanged();
            }
            if (mScrollView != null) {
                mScrollView.invalidateViews();
            }
        });
    }

    @ReactMethod
    public void reloadData(ReadableArray data) {
        UiThreadUtil.runOnUiThread(() -> setReloadData(data));
    }

    private void setReloadData(ReadableArray data) {
        // Old offsets are dropped before the new data's are appended, so the whole list is
        // replaced.
        if (positionList != null) {
            positionList.clear();
        }
        reloadScrollViewData(getStringArray(data));
    }

    private void reloadScrollViewData(final JSONObject[] products) {
        UiThreadUtil.runOnUiThread(() -> {
            if (mSnapScrollViewAdapter != null) {
                // Uses the adapter's reloadData instead of setExtraData, then returns the list to
                // its first row.
                mSnapScrollViewAdapter.reloadData(products, positionList);
                mSnapScrollViewAdapter.notifyDataSetChanged();
            }
            if (mScrollView != null) {
                mScrollView.invalidateViews();
                mScrollView.smoothScrollToPosition(0);
            }
        });
    }

    @ReactMethod
    public void isRefreshing(final Boolean isRefreshing) {
        // Shows or hides the spinner that the refresh listener in createViewInstance starts; false
        // hides it.
        UiThreadUtil.runOnUiThread(() -> {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    @ReactMethod
    public void setIsLoadingProduct(final int index, final Boolean isLoading) {
        if (mSnapScrollViewAdapter != null) {
            mSnapScrollViewAdapter.setIsLoadingProduct(index, isLoading);
        }
    }

    @ReactMethod
    public void setPreloadData(int offset) {
        if (mSnapScrollViewAdapter != null) {
            // The adapter receives the offset shifted by one.
            mSnapScrollViewAdapter.setPreloadData(offset + 1);
        }
    }

    @ReactMethod
    public void setIsDisplayIntroduction(final Boolean isDisplay, int count, String text) {
        // Posted to the UI thread, unlike the like, follow, comment and loading setters, which
        // call the adapter directly.
        UiThreadUtil.runOnUiThread(() -> {
            if (mSnapScrollViewAdapter != null) {
                mSnapScrollViewAdapter.setIsDisplayIntroduction(isDisplay, count, text);
            }
        });
    }

    /**
     * Turns JSON strings into objects and appends cumulative offsets to positionList. Non-string,
     * null or empty entries are skipped, as are entries that fail to parse or lack an image size.
     * Returns null only for null input.
     */
    private JSONObject[] getStringArray(ReadableArray data) {
        // Null input leaves positionList untouched, and the null goes on to the adapter.
        if (data == null) {
            return null;
        }
        final ArrayList<JSONObject> array = new ArrayList<>();

        // Created here as well, so that data parsed before any view exists still has a list to
        // append to.
        if (positionList == null) {
            positionList = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.getType(i) != ReadableType.String) {
                continue;
            }
            String str = data.getString(i);
            if (str == null || isEmpty(str)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(str);
                // Integer division of height by width, e.g. image_y 1200 and image_x 800 gives a
                // gap of 1. A zero image_x throws ArithmeticException, caught below with the
                // JSONException of a missing size, and the entry is skipped.
                int gap = json.getInt("image_y") / json.getInt("image_x");
                array.add(json);
                // Example with an empty list and ratios 1200/800, 1600/800 and 400/800, giving
                // gaps of 1, 2 and 0: the offsets become 0, 2 and 2. The first item's own gap is
                // ignored. When the list already holds offsets, as with addExtraData, the first
                // new item adds its gap to the last existing offset.
                if (positionList.isEmpty()) {
                    positionList.add(0);
                } else {
                    positionList.add(positionList.get(positionList.size() - 1) + gap);
                }
            } catch (JSONException | ArithmeticException e) {
                // The object is added only once its offset is known, so every entry has one.
                Log.wtf("Error", e.toString());
            }
        }
        // The array length equals the number of offsets this call appended.
        return array.toArray(new JSONObject[array.size()]);
    }

    private boolean isEmpty(final String text) {
        return text.length() == 0;
    }

    private View createFooterView() {
        ProgressBar progress = new ProgressBar(reactContext);
        // Tints the default indeterminate drawable gray with MULTIPLY, so the spinner keeps
        // running under the last row.
        progress.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        progress.setIndeterminate(true);

        return progress;
    }

    private void sendEvent(String eventName, WritableMap params) {
        // Without an application context the event is silently dropped.
        if (reactContext == null) {
            return;
        }
        // The event is delivered to JavaScript listeners registered under eventName through
        // RCTDeviceEventEmitter.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
