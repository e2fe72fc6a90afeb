/*
 * Feeds a ListView with full-width rows that it builds in code from JSON items. Each row is a
 * FrameLayout holding the item's image, loaded with Glide, and, unless the item is blocked, an
 * overlay of tap targets, counts, the user's picture and name, and a follow button. getView builds
 * rows in strict index order, optionally building the next few on a background thread, and keeps
 * every row's holder in a list indexed by data position. setLiked, setFollowed, setComment and
 * setIsLoadingProduct later look rows up in that list to update them in place. A scroll listener
 * fades overlay views by their on-screen height and, near the end of the data, emits a load
 * request; the JavaScript side answers through setExtraData or reloadData, which clear the pending
 * flag.
 */
package com.belmevan.SnapScrollView;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belmevan.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapScrollViewAdapter extends BaseAdapter {
    /**
     * Items in display order, so a row's position is its index here. setExtraData appends to it
     * and reloadData replaces it. Each item is read for the keys image_x, image_y, isBlock,
     * thumbnail_path, isSelf, blockText, is_favourite, is_following, n_favourite, n_comment,
     * user_propic and username.
     */
    private ArrayList<JSONObject> mDataset;
    private final ReactApplicationContext mReactContext;
    private final Context mContext;
    /**
     * Per-position values that renderView multiplies by the list width into positionInList. A
     * position past the end of this list keeps 0. setExtraData and reloadData swap in a new list
     * by reference.
     */
    private ArrayList<Integer> mPositionList;
    private final ListView mScrollView;
    /**
     * Base icon edge in raw pixels, passed straight into layout params with no density scaling.
     * Other sizes derive from it: 162 px for the blocked icon, 48 px for the heart overlay and 75
     * px for the follow overlay.
     */
    private final int iconSize = 65;
    /**
     * Holder of every row built so far, kept so that index equals data position. That only holds
     * because renderView appends under a lock and only when the list is empty or its size equals
     * the position being built. reloadData clears it.
     */
    private final ArrayList<SnapScrollViewHolder> mSnapScrollViewHolderList;
    /**
     * How many rows before the end of the data the load request fires. With 20 items and an offset
     * of 3, the request fires once the first visible row reaches index 17.
     */
    private int reloadOffset = 0;
    /**
     * Set by loadMoreData and cleared by setExtraData or reloadData, so that only one load request
     * is outstanding at a time.
     */
    private boolean isReloading = false;
    /**
     * When false, setPosition does nothing, and overlay views keep whatever alpha they last had.
     */
    private boolean isAnimated = true;
    /**
     * Alpha applied to a pressed icon and its partner views. Touch listeners read this field at
     * press time, so a new value also applies to rows that are already built.
     */
    private float activeOpacity = 0.2f;
    private boolean isDisplayIntroduction = false;
    /**
     * Number of consecutive positions getView covers, starting at the requested one. With 1, only
     * the requested row is built. With 3, the two rows after it are built on a background thread.
     */
    int preloadDataOffset = 1;

    /**
     * Copies the array into a new list so that later appends never touch the caller's array, while
     * the position list is kept by reference. Registering the listener here replaces any scroll
     * listener already set on that ListView.
     */
    public SnapScrollViewAdapter(JSONObject[] myDataset, Context context, ArrayList<Integer> positionList, ListView scrollView, ReactApplicationContext reactContext) {
        mDataset = new ArrayList<>();
        mDataset.addAll(Arrays.asList(myDataset));
        mContext = context;
        mPositionList = positionList;
        mScrollView = scrollView;
        mReactContext = reactContext;
        mSnapScrollViewHolderList = new ArrayList<>();

        mScrollView.setOnScrollListener(new ScrollListener());
    }

    /**
     * Toggles a row's displayed favourite state and shows the new count. The animation direction
     * comes from the holder's current isFavourited before it is flipped, so each call reverses the
     * previous one. The work is posted to the main looper so that the views are touched on the UI
     * thread whichever thread calls it.
     */
    public void setLiked(int position, int count) {
        try {
            ValueAnimator colorAnimation = new ValueAnimator();
            new Handler(Looper.getMainLooper()).post(() -> {
                // A row not built yet, or a blocked row without a heart, is left as it is.
                if(position >= mSnapScrollViewHolderList.size() || mSnapScrollViewHolderList.get(position).IconLikedAnimated == null)
                    return;
                // Already favourited means this call removes the favourite, so the tint fades from
                // the coloured state back to white. Otherwise it fades from white to the colour.
                if(mSnapScrollViewHolderList.get(position).isFavourited) {
                    colorAnimation.setIntValues(Color.parseColor("#52C8D8"), Color.parseColor("#FFFFFF"));
                } else {
                    colorAnimation.setIntValues(Color.parseColor("#FFFFFF"), Color.parseColor("#52C8D8"));

                }
                colorAnimation.setEvaluator(new ArgbEvaluator());
                // On each frame, applies the ARGB value interpolated by ArgbEvaluator as a colour
                // filter on the heart overlay. The heart image underneath keeps its own colours.
                colorAnimation.addUpdateListener(animator -> mSnapScrollViewHolderList.get(position).IconLikedAnimated.setColorFilter((int)animator.getAnimatedValue()));
                colorAnimation.setDuration(200);
                colorAnimation.start();

                if(mSnapScrollViewHolderList.get(position).IconLikedText != null)
                    mSnapScrollViewHolderList.get(position).IconLikedText.setText(String.valueOf(count));

                if(!mSnapScrollViewHolderList.get(position).isFavourited) {//true -> favourite / false -> non-favorite
                    // The pop plays only when the row becomes favourited: it scales to 1.3 over
                    // 100 ms, then 200 ms later scales back to 1 over 100 ms. The bare Handler is
                    // created inside a runnable on the main thread, so it also posts to the main
                    // looper.
                    mSnapScrollViewHolderList.get(position).IconLikedAnimated.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).start();
                    new Handler().postDelayed(() -> mSnapScrollViewHolderList.get(position).IconLikedAnimated.animate().scaleX(1f).scaleY(1f).setDuration(100).start(), 200);
                }
                // Flipped last, after the direction has been chosen from the old value. The next
                // call then animates the other way.
                mSnapScrollViewHolderList.get(position).isFavourited = !mSnapScrollViewHolderList.get(position).isFavourited;
            });
        } catch (Exception e) {
            Log.e("setLiked", e.toString());
        }
    }

    /**
     * Same toggle pattern as setLiked, posted twice to the main looper so it runs after pending UI
     * work; a row not built yet, or a blocked row without follow buttons, is left as it is.
     */
    public void setFollowed(int position) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ValueAnimator colorAnimation = new ValueAnimator();
            new Handler(Looper.getMainLooper()).post(() -> {
                if(position >= mSnapScrollViewHolderList.size() || mSnapScrollViewHolderList.get(position).UserFollow == null)
                    return;
                if(mSnapScrollViewHolderList.get(position).isFollowing) {
                    colorAnimation.setIntValues(Color.parseColor("#52C8D8"), Color.parseColor("#FFFFFF"));
                } else {
                    colorAnimation.setIntValues(Color.parseColor("#FFFFFF"), Color.parseColor("#52C8D8"));

                }
                colorAnimation.setEvaluator(new ArgbEvaluator());
                // The tint goes on UserFollowAnimated while the null check above tests UserFollow.
                // addIcon creates both views in the same block, so either both exist or neither
                // does.
                colorAnimation.addUpdateListener(animator -> mSnapScrollViewHolderList.get(position).UserFollowAnimated.setColorFilter((int)animator.getAnimatedValue()));
                colorAnimation.setDuration(200);
                colorAnimation.start();

                // On becoming followed, both the button and its overlay pop to 1.3 and back, on
                // the same 100 ms and 200 ms timing that setLiked uses.
                if(!mSnapScrollViewHolderList.get(position).isFollowing) {//true -> followed / false -> non-follow
                    mSnapScrollViewHolderList.get(position).UserFollow.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).start();
                    new Handler().postDelayed(() -> mSnapScrollViewHolderList.get(position).UserFollow.animate().scaleX(1f).scaleY(1f).setDuration(100).start(), 200);
                    mSnapScrollViewHolderList.get(position).UserFollowAnimated.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).start();
                    new Handler().postDelayed(() -> mSnapScrollViewHolderList.get(position).UserFollowAnimated.animate().scaleX(1f).scaleY(1f).setDuration(100).start(), 200);
                }
                mSnapScrollViewHolderList.get(position).isFollowing = !mSnapScrollViewHolderList.get(position).isFollowing;
            });
        });
    }

    /**
     * Sets the comment count text directly without posting, so it must be called on the UI thread.
     * Rows not built yet, and blocked rows, which have no comment text, are skipped.
     */
    public void setComment(int position, int count) {
        if(position < mSnapScrollViewHolderList.size() && mSnapScrollViewHolderList.get(position).IconCommentText != null)
            mSnapScrollViewHolderList.get(position).IconCommentText.setText(String.valueOf(count));
    }

    /**
     * Changes the pressed alpha for every row, because the touch listeners read the field each
     * time they are pressed.
     */
    public void activeOpacity(float mActiveOpacity) {
        this.activeOpacity = mActiveOpacity;
    }

    /**
     * Per-row state: the row's frame, every view addIcon may create, and the flags those views
     * show. A blocked row fills only SnapImage, BlockIcon and BlockText and leaves the rest null,
     * which is why callers null-check each field. isFavourited and isFollowing hold the state
     * currently drawn and are toggled by setLiked and setFollowed.
     */
    public class SnapScrollViewHolder {
        public FrameLayout snapView;
        public ImageView SnapImage;
        public ImageView UserIcon;
        public ImageView UserIconRound;
        public TextView UserName;
        public ImageView UserFollow;
        public ImageView UserFollowAnimated;
        public ImageView IconProducts;
        public ImageView IconProductsAnimation;
        public View IconProductsTop;
        public View IconProductsLeft;
        public ImageView IconProductsLine;
        public ImageView IconCommentIcon;
        public TextView IconCommentText;
        public ImageView IconShare;
        public ImageView IconLiked;
        public ImageView IconLikedAnimated;
        public TextView IconLikedText;
        public ImageView IconMore;
        public ImageView BlockIcon;
        public TextView BlockText;
        public FrameLayout IntroductionView;

        public boolean isSelf = false;
        public boolean isFavourited;
        public boolean isFollowing;
        public boolean isBlock = false;
        /**
         * position is the data index. positionInList is the mPositionList entry times the list
         * width. height is the row height derived from the image's aspect ratio. viewHeight is the
         * ListView height, used by the bottom fade band.
         */
        public int position = 0;
        public int positionInList = 0;
        public int height = 0;
        public int viewHeight = 0;
        /**
         * Fade bands in pixels from the list top. Entries 0 and 1 give a top band from 70 to 130.
         * Entries 2 and 3 are offsets from viewHeight, giving a bottom band from viewHeight-220 to
         * viewHeight-170.
         */
        final int[] animationLocation = {70,130,-220,-170};

        public SnapScrollViewHolder (FrameLayout mItemView) {
            snapView = mItemView;
        }

        /**
         * Recomputes the alpha of each overlay view from where it sits on screen. The second
         * argument is subtracted from the view's y, so a larger value makes that view behave as if
         * it were higher. A value of 50 on the like count makes it fade as if 50 px above its real
         * place. onScroll calls this for every visible row.
         */
        public void setPosition() {
            if(snapView != null && isAnimated) {
                setAlpha(IconProducts, 0);
                setAlpha(IconProductsLine, 0);
                setAlpha(IconLikedAnimated, 0);
                setAlpha(IconLiked, 0);
                setAlpha(IconLikedText, 50);
                setAlpha(IconCommentIcon, 0);
                setAlpha(IconCommentText, 70);
                setAlpha(IconShare, 0);
                setAlpha(IconMore, 0);
                setAlpha(UserIcon, 0);
                setAlpha(UserIconRound, -2);
                setAlpha(UserName, 10);
                setAlpha(UserFollow, 5);
                setAlpha(UserFollowAnimated, 5);
            }
        }

        // fades the view in near the top of the list and out near the bottom
        private void setAlpha (View view, int top) {
            if(view != null) {
                // The row's top within the ListView plus the view's top within the row gives the
                // view's top edge relative to the list, less the per-view shift.
                int y = snapView.getTop()+view.getTop()-top;
                if((y)<=animationLocation[1]&&(y)>=animationLocation[0]) {
                    // Fades in across the top band. For example, y = 100 gives (100 - 70) / (130 -
                    // 70) = 0.5.
                    view.setAlpha((y*1f-animationLocation[0])/(animationLocation[1]-animationLocation[0]));
                } else if ((y)<=viewHeight+animationLocation[3]&&(y)>=viewHeight+animationLocation[2]) {
                    // Fades out across the bottom band. With viewHeight 1000 the band is 780 to
                    // 830, and y = 805 gives 1 - (805 - 1000 + 220) / 50 = 0.5.
                    view.setAlpha(1f-(y-viewHeight*1f-animationLocation[2])/(animationLocation[3]-animationLocation[2]));
                } else if ((y)>=animationLocation[0]&&(y)<=viewHeight+animationLocation[3]) {
                    if(view.getAlpha()!=1f)
                        view.setAlpha(1f);
                } else {
                    // Above the top band or below the bottom band, the view is hidden.
                    if(view.getAlpha()!=0f)
                        view.setAlpha(0f);
                }
            }
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        int pos, prevIndex, prevViewPos, prevViewHeight;
        long time = 0;
        /**
         * Holder count at the time of the last load request. A new request fires only once a
         * different number of rows has been built, so reaching the same end again does not send a
         * second request after isReloading clears.
         */
        int reloadedPosition = 0;

        public ScrollListener() {

        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                Date date = new Date();
                if ((date.getTime()-time) > 100 || pos == 0) {
                    time = date.getTime();
                    Log.wtf("i", firstVisibleItem+" ,reloadOffset: "+reloadOffset+" ,size: "+mDataset.size()+" ,isReloading: "+isReloading);
                    // Fires when the first visible index plus the offset reaches the item count,
                    // with no request pending and with more rows built than at the last request.
                    // With an offset of 3 and 20 items, index 17 gives 20 >= 20.
                    if(reloadOffset+firstVisibleItem>=mDataset.size() && !isReloading && mSnapScrollViewHolderList.size() != reloadedPosition) {
                        // Recorded before sending, so repeated scroll callbacks at this end are
                        // ignored even after a reply arrives, until another row is built.
                        reloadedPosition = mSnapScrollViewHolderList.size();
                        loadMoreData();
                    }
                    // Updates fades only for the visible rows that already have a holder. Indices
                    // the holder list does not reach yet are skipped.
                    for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                        try {
                            if(i<mSnapScrollViewHolderList.size() && mSnapScrollViewHolderList.get(i) != null)
                                mSnapScrollViewHolderList.get(i).setPosition();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onScrollPositionChanged(pos);
            }
        }

        public void onScrollPositionChanged(int position) {

        }
    }

    @Override
    public int getCount() {
        // The count is the number of data items only, so the ListView never asks for a position at
        // or past the data size.
        return mDataset != null ? mDataset.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not kept across reloadData.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A one-element array lets the background lambda write a view back, since a lambda can
        // only capture an effectively final local. It starts as a blank View, so the fallback
        // result is never null.
        final View[] v = {new View(mContext)};
        for(int i = position; i<position+preloadDataOffset;i++) {
            // Rows are built strictly in order: an index is built only when the holder list is
            // empty or the index is exactly the next one missing, and it lies within the data. For
            // example, with 5 rows built and position 5, index 5 is built and the list grows to 6,
            // so index 6 then qualifies too.
            if(mSnapScrollViewHolderList.size() == 0 || (mSnapScrollViewHolderList.size() == i && i < mDataset.size())) {
                // Rows after the requested one are only preloaded. AsyncTask.execute runs them on
                // the serial executor, one at a time and in submission order, and views are
                // attached through UI-thread posts.
                if (position < i) {
                    int index = i;
                    AsyncTask.execute(() -> {
                        View iv = renderView(index, false);
                        UiThreadUtil.runOnUiThread(() -> v[0] = iv);
                    });
                } else {
                    // The requested row is built synchronously on the calling UI thread, with
                    // views added directly.
                    View iv = renderView(i, true);
                    v[0] = iv;
                }

            } else if(i == mDataset.size())
                v[0] = createFooterView();
            else if(i < mSnapScrollViewHolderList.size()) {
                // An already built row is reused as it is. The recycled view argument is ignored,
                // and every row stays in memory through its holder.
                v[0] = mSnapScrollViewHolderList.get(i).snapView;
            }
        }
        // Rows ahead of position were only preloaded: the row at position is the one returned. If
        // no branch matched, a blank placeholder View is returned rather than null.
        return position < mSnapScrollViewHolderList.size() ? mSnapScrollViewHolderList.get(position).snapView : v[0];
    }

    /**
     * Builds one row. The flag says whether the caller is already on the UI thread; when it is
     * false, Glide loads and most view additions are posted to the UI thread. An empty frame is
     * returned when the slot for this position is already taken or cannot be taken yet.
     */
    private FrameLayout renderView (int position, boolean runOnUiThread) {
        FrameLayout frame = new FrameLayout(mContext);
        try {
            // Both sizes come from the ListView as currently laid out. image_x must be non-zero,
            // because every row and image height below divides by it.
            int width = mScrollView.getWidth();
            int scrollHeight = mScrollView.getHeight();
            int image_x = mDataset.get(position).getInt("image_x");
            int image_y = mDataset.get(position).getInt("image_y");

            SnapScrollViewHolder viewHolder = new SnapScrollViewHolder(frame);
            // Added before any JSON reads that might throw, so a malformed item still occupies its
            // slot and later indices stay aligned. The UI thread and a preloading background
            // thread check and add under one lock, so a row that the other built meanwhile is not
            // added twice or out of place.
            synchronized (mSnapScrollViewHolderList) {
                // Refusing any position other than the next index keeps holders aligned with data.
                // A row built meanwhile by the other thread makes the size differ, and this call
                // returns an unused frame. An empty list accepts any position as its first entry.
                if (mSnapScrollViewHolderList.size() != 0 && mSnapScrollViewHolderList.size() != position)
                    return frame;
                mSnapScrollViewHolderList.add(viewHolder);
            }


            // Row height keeps the image aspect ratio in integer pixels. A 1080 px wide list and a
            // 1125x1704 image give 1080 * 1704 / 1125 = 1635.84, truncated to 1635.
            frame.setLayoutParams(new FrameLayout.LayoutParams(width, width *image_y/image_x));
            viewHolder.snapView = frame;
            viewHolder.position = position;
            if(position < mPositionList.size())
                viewHolder.positionInList = mPositionList.get(position)*width;
            viewHolder.height = width *image_y/image_x;
            // Stored for setAlpha, whose bottom fade band is measured from this height.
            viewHolder.viewHeight = scrollHeight;

            boolean isBlock = mDataset.get(position).getBoolean("isBlock");


            RequestOptions options = new RequestOptions()
                    .centerCrop();

            final String thumbnail_path = mDataset.get(position).getString("thumbnail_path");

            if(viewHolder.SnapImage == null) {
                viewHolder.SnapImage = new ImageView(mContext);

                // The image is loaded only for a non-empty path on a row that is not blocked.
                // IconProductsAnimation is created only here, so it stays null on other rows, and
                // setIsLoadingProduct skips them.
                if(!thumbnail_path.equals("") && !isBlock) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width*image_y /image_x);
                    lp.leftMargin  = 0;
                    viewHolder.SnapImage.setLayoutParams(lp);

                    viewHolder.IconProductsAnimation = new ImageView(mContext);
                    viewHolder.IconProductsAnimation.setLayoutParams(lp);
                    viewHolder.IconProductsAnimation.setVisibility(View.INVISIBLE);

                    // Two separate requests load the same path at the row's size. One fills the
                    // visible image; the other fills a hidden copy that setIsLoadingProduct shows
                    // and hides.
                    RequestBuilder<Drawable> requestBuilderThumbnail = Glide.with(mContext)
                                .load(thumbnail_path)
                                .override(width, width *image_y /image_x);

                    RequestBuilder<Drawable> requestBuilderIconProductsAnimation = Glide.with(mContext)
                            .load(thumbnail_path)
                            .override(width, width *image_y /image_x);

                    // Glide's into must run on the main thread, so a background build posts both
                    // loads to the UI thread.
                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            requestBuilderThumbnail.into(viewHolder.SnapImage);
                            requestBuilderIconProductsAnimation.into(viewHolder.IconProductsAnimation);
                        });
                    else {
                        requestBuilderThumbnail.into(viewHolder.SnapImage);
                        requestBuilderIconProductsAnimation.into(viewHolder.IconProductsAnimation);
                    }
                }
                if(isBlock) {
                    // The blocked background has a fixed 1125:1704 shape and is bottom-aligned by
                    // a top margin of row height minus background height. With a 1080 px wide list
                    // and a square row, that margin is 1080 - 1635 = -555, so the background
                    // starts above the row's top.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width*1704/1125);
                    lp.leftMargin  = 0;
                    lp.topMargin = width*image_y /image_x-width*1704/1125;
                    viewHolder.SnapImage.setLayoutParams(lp);
                    viewHolder.SnapImage.setImageResource(R.drawable.blocked_bg);
                    viewHolder.SnapImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                viewHolder.snapView.addView(viewHolder.SnapImage);

                if(!thumbnail_path.equals("") && !isBlock)
                    viewHolder.snapView.addView(viewHolder.IconProductsAnimation);
            }

            // Icons are added after the image, and a FrameLayout draws later children on top, so
            // the overlay sits above the picture.
            addIcon(viewHolder, position, runOnUiThread);

        } catch (JSONException e) {
            // A missing or mistyped key ends the build at that point. The holder stays in the list
            // and the frame is returned with whatever was added so far.
            e.printStackTrace();
        }
        return frame;
    }


    /**
     * Indeterminate spinner tinted gray by a MULTIPLY colour filter, created with the React
     * application context.
     */
    private View createFooterView() {
        ProgressBar progressBar = new ProgressBar(mReactContext);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        progressBar.setIndeterminate(true);

        return progressBar;
    }


    /**
     * Creates the overlay views for one holder. Each block runs only when its field is still null,
     * so calling again adds only the missing pieces. Views are positioned by left and top margins
     * in pixels, and the last argument decides whether additions are posted to the UI thread.
     */
    private void addIcon ( SnapScrollViewHolder v, int position, boolean runOnUiThread) {
        try {
            // Read in their own try, so that if a flag is missing the earlier defaults stay and
            // the row is drawn normally.
            v.isSelf = mDataset.get(position).getBoolean("isSelf");
            v.isBlock = mDataset.get(position).getBoolean("isBlock");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            //check if we need to render block layout ? if not, render normal layout
            if(v.isBlock) {
                if (v.BlockIcon == null) {
                    v.BlockIcon = new ImageView(mContext);
                    v.BlockIcon.setImageResource(R.drawable.icon_view_hidden);

                    // The icon is 65 * 5 / 2 = 162 px, centred horizontally: with a 1080 px list,
                    // (1080 - 162) / 2 = 459. It sits 100 px above the row's vertical middle.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize*5/2, iconSize*5/2);
                    lp.leftMargin  = (mScrollView.getWidth()-iconSize*5/2)/2;
                    lp.topMargin = v.height/2-100;
                    v.BlockIcon.setScaleType(ImageView.ScaleType.FIT_END);
                    v.BlockIcon.setLayoutParams(lp);

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.BlockIcon);
                        });
                    else v.snapView.addView(v.BlockIcon);

                }

                if (v.BlockText == null) {
                    v.BlockText = new TextView(mContext);
                    v.BlockText.setText(mDataset.get(position).getString("blockText"));

                    // Spans the list width less 25 px on each side, and sits 100 px below the
                    // row's vertical middle.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScrollView.getWidth()-50, 100);
                    lp.leftMargin  = 25;
                    lp.topMargin = (v.height)/2+100;
                    v.BlockText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
                    v.BlockText.setGravity(Gravity.CENTER);
                    v.BlockText.setLayoutParams(lp);
                    v.BlockText.setTextColor(Color.WHITE);
                    v.BlockText.setTextSize(20);


                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.BlockText);
                        });
                    else v.snapView.addView(v.BlockText);
                }
            } else {
                // A missing is_favourite or is_following key throws before any overlay view is
                // created, leaving the row with only its image.
                v.isFavourited = mDataset.get(position).getBoolean("is_favourite");
                v.isFollowing = mDataset.get(position).getBoolean("is_following");
                // Rows by other users get an extra 80 px that lifts the right-hand icon stack
                // clear of the IconMore button. The user's own rows have no such button.
                int marginRight;
                if(v.isSelf) {
                    marginRight = 0;
                } else {
                    marginRight = 80;
                }

                // An imageless tap area covering the row except a 110 px strip on the right and
                // 120 px at the bottom. Tapping it reports the same IconProducts action as the
                // product icon.
                if(v.IconProductsLeft == null) {
                    v.IconProductsLeft = new ImageView(mContext);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScrollView.getWidth()-110,v.height-120);
                    lp.leftMargin  = 0;
                    lp.topMargin = 0;
                    v.IconProductsLeft.setLayoutParams(lp);

                    v.IconProductsLeft.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconProducts");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconProductsLeft);
                        });
                    else v.snapView.addView(v.IconProductsLeft);
                }

                if(v.IconProductsTop == null) {
                    v.IconProductsTop = new ImageView(mContext);

                    // A tap strip 110 px wide on the right, from the top down to 550 px plus the
                    // shift above the row bottom. When the row is too short for a positive height,
                    // no params are set and the frame's default layout params apply.
                    if(v.height-550-marginRight>0) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(110,v.height-550-marginRight);
                        lp.leftMargin = mScrollView.getWidth()-110;
                        lp.topMargin = 0;
                        v.IconProductsTop.setLayoutParams(lp);
                    }

                    v.IconProductsTop.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconProducts");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconProductsTop);
                        });
                    else v.snapView.addView(v.IconProductsTop);
                }

                //product tag
                if (v.IconProducts == null) {
                    v.IconProducts = new ImageView(mContext);
                    // A second, imageless view that shares the product icon's layout params and so
                    // sits exactly on it. It dims with the icon on touch and fades with it in
                    // setPosition.
                    v.IconProductsLine = new ImageView(mContext);
                    v.IconProducts.setImageResource(R.drawable.icon_scan_animated_bg);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(68,68);

                    v.IconProducts.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconProducts");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });

                    final ImageView thisIconProducts = v.IconProducts;
                    final ImageView thisIconProductsLine = v.IconProductsLine;
                    // The touch listener dims the icon on press and restores it on release or
                    // cancel. It returns false so the event still reaches the click listener. The
                    // same pattern is repeated for every icon below, each dimming its partner
                    // views too.
                    v.IconProducts.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                if(thisIconProductsLine != null)
                                    thisIconProductsLine.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                if(thisIconProductsLine != null)
                                    thisIconProductsLine.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                       return false;
                    });

                    // The right-hand stack shares left margin width - 95 and hangs from the row
                    // bottom. For a 1635 px row by another user: products 1055, heart 1165, like
                    // count 1235, comment 1305, comment count 1375, share 1445, more 1540.
                    lp.leftMargin  = mScrollView.getWidth()-95;
                    lp.topMargin = v.height-500-marginRight;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconProducts.setLayoutParams(lp);
                    v.IconProductsLine.setLayoutParams(lp);

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconProducts);
                            v.snapView.addView(v.IconProductsLine);
                        });
                    else {
                        v.snapView.addView(v.IconProducts);
                        v.snapView.addView(v.IconProductsLine);
                    }
                }

                //favorite
                if(v.IconLiked == null) {

                    v.IconLiked = new ImageView(mContext);
                    v.IconLikedAnimated = new ImageView(mContext);
                    v.IconLikedText = new TextView(mContext);
                    v.IconLiked.setImageResource(R.drawable.like);
                    v.IconLikedAnimated.setImageResource(R.drawable.icon_like_items);


                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize,iconSize);
                    RelativeLayout.LayoutParams lpa, lpb;
                    // The like count is half an icon tall and sits in the gap between the heart
                    // and the comment icon.
                    lpb = new RelativeLayout.LayoutParams(iconSize, iconSize/2);

                    lpb.leftMargin  = mScrollView.getWidth()-95;
                    lpb.topMargin = v.height-320-marginRight;

                    lpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconLikedText.setLayoutParams(lpb);
                    v.IconLikedText.setGravity(Gravity.CENTER);
                    v.IconLikedText.setTextColor(Color.WHITE);
                    v.IconLikedText.setShadowLayer(4, 0, 0, Color.argb(128, 0, 0, 0));
                    v.IconLikedText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
                    v.IconLikedText.setText(mDataset.get(position).getString("n_favourite"));

                    v.IconLiked.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconLiked");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });

                    v.IconLiked.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                if(v.IconLikedText != null)
                                    v.IconLikedAnimated.animate().alpha(activeOpacity).setDuration(100).start();
                                if(v.IconLikedText != null)
                                    v.IconLikedText.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                if(v.IconLikedText != null)
                                    v.IconLikedAnimated.animate().alpha(1f).setDuration(100).start();
                                if(v.IconLikedText != null)
                                    v.IconLikedText.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });

                    lp.leftMargin  = mScrollView.getWidth()-95;
                    lp.topMargin = v.height-390-marginRight;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconLiked.setLayoutParams(lp);

                    // The overlay is 65 * 3 / 4 = 48 px, offset 8 px right and 9 px down from the
                    // 65 px heart, which places it over the heart's middle.
                    lpa = new RelativeLayout.LayoutParams(iconSize*3/4,iconSize*3/4);
                    lpa.leftMargin  = mScrollView.getWidth()-87;
                    lpa.topMargin = v.height-381-marginRight;
                    v.IconLikedAnimated.setLayoutParams(lpa);

                    // The holder at this position is the one being built, so this reads the
                    // is_favourite value loaded a few steps earlier and draws the initial tint to
                    // match it.
                    if(position<mSnapScrollViewHolderList.size()&&mSnapScrollViewHolderList.get(position).isFavourited) {//true -> favourite / false -> non-favorite
                        v.IconLikedAnimated.setColorFilter(Color.parseColor("#52C8D8"));
                    } else {
                        v.IconLikedAnimated.setColorFilter(Color.parseColor("#FFFFFF"));

                    }

                    // Added as text, heart, then overlay, so the tinted overlay is drawn above the
                    // heart.
                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconLikedText);
                            v.snapView.addView(v.IconLiked);
                            v.snapView.addView(v.IconLikedAnimated);
                        });
                    else {
                        v.snapView.addView(v.IconLikedText);
                        v.snapView.addView(v.IconLiked);
                        v.snapView.addView(v.IconLikedAnimated);
                    }
                }

                //comment
                if( v.IconCommentIcon == null || v.IconCommentText == null) {

                    v.IconCommentIcon = new ImageView(mContext);
                    v.IconCommentText = new TextView(mContext);
                    v.IconCommentIcon.setImageResource(R.drawable.comment);
                    RelativeLayout.LayoutParams lp, lpb;
                    lp = new RelativeLayout.LayoutParams(iconSize,iconSize);


                    lp.leftMargin  = mScrollView.getWidth()-95;
                    lp.topMargin = v.height-250-marginRight;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconCommentIcon.setLayoutParams(lp);


                    lpb = new RelativeLayout.LayoutParams(iconSize, iconSize/2);
                    lpb.leftMargin  = mScrollView.getWidth()-95;
                    lpb.topMargin = v.height-180-marginRight;
                    lpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconCommentText.setLayoutParams(lpb);
                    v.IconCommentText.setGravity(Gravity.CENTER);
                    v.IconCommentText.setTextColor(Color.WHITE);
                    v.IconCommentText.setShadowLayer(4, 0, 0, Color.argb(128, 0, 0, 0));
                    v.IconCommentText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
                    v.IconCommentText.setText(mDataset.get(position).getString("n_comment"));

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconCommentIcon);
                            v.snapView.addView(v.IconCommentText);
                        });
                    else {
                        v.snapView.addView(v.IconCommentIcon);
                        v.snapView.addView(v.IconCommentText);
                    }

                    v.IconCommentIcon.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconComment");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });
                    final TextView thisIconCommentText = v.IconCommentText;
                    final ImageView thisIconCommentIcon = v.IconCommentIcon;

                    // The comment icon and its count dim each other when pressed, and both report
                    // the same IconComment action when tapped.
                    v.IconCommentIcon.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                if(thisIconCommentText != null)
                                    thisIconCommentText.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                if(thisIconCommentText != null)
                                    thisIconCommentText.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });

                    v.IconCommentText.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconComment");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });

                    v.IconCommentText.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                if(thisIconCommentIcon != null)
                                    thisIconCommentIcon.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                if(thisIconCommentIcon != null)
                                    thisIconCommentIcon.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });
                }

                //share
                if(v.IconShare == null) {
                    v.IconShare = new ImageView(mContext);
                    v.IconShare.setImageResource(R.drawable.share);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize,iconSize);

                    v.IconShare.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconShare");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });
                    v.IconShare.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });

                    lp.leftMargin  = mScrollView.getWidth()-95;
                    lp.topMargin = v.height-110-marginRight;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconShare.setLayoutParams(lp);

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconShare);
                        });
                    else v.snapView.addView(v.IconShare);
                }

                //more
                if(v.IconMore == null && !v.isSelf) {
                    v.IconMore = new ImageView(mContext);
                    v.IconMore.setImageResource(R.drawable.more);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize,iconSize);

                    v.IconMore.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconMore");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });
                    v.IconMore.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });

                    lp.leftMargin  = mScrollView.getWidth()-95;
                    // Its top margin ignores the stack shift, which puts it on the bottom line
                    // level with the user's picture.
                    lp.topMargin = v.height-95;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.IconMore.setLayoutParams(lp);

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.IconMore);
                        });
                    else v.snapView.addView(v.IconMore);
                }

                //profile
                if(v.UserIcon == null) {
                    v.UserIcon = new ImageView(mContext);
                    v.UserIconRound = new ImageView(mContext); //for round edge
                    String user_propic = mDataset.get(position).getString("user_propic");
                    RelativeLayout.LayoutParams lp, lpb;
                    lp = new RelativeLayout.LayoutParams(iconSize,iconSize);
                    // A white rounded square 4 px larger than the avatar, placed 2 px up and left
                    // of it, which leaves a 2 px ring around the picture.
                    lpb = new RelativeLayout.LayoutParams(iconSize+4,iconSize+4);


                    Bitmap bitmapb = Bitmap.createBitmap(lpb.width, lpb.height, Bitmap.Config.ARGB_8888);
                    bitmapb.eraseColor(Color.WHITE);
                    RoundedBitmapDrawable mDrawableb = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmapb);
                    // A corner radius of half the 69 px side, 34 px, turns the white square into a
                    // circle.
                    mDrawableb.setCornerRadius(lpb.width/2);
                    v.UserIconRound.setImageDrawable(mDrawableb);


                    v.UserIcon.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "user");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });
                    v.UserIcon.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                if(v.UserIconRound != null)
                                    v.UserIconRound.animate().alpha(activeOpacity).setDuration(100).start();
                                if(v.UserName != null)
                                    v.UserName.animate().alpha(activeOpacity).setDuration(100).start();

                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                if(v.UserIconRound != null)
                                    v.UserIconRound.animate().alpha(1f).setDuration(100).start();
                                if(v.UserName != null)
                                    v.UserName.animate().alpha(1f).setDuration(100).start();

                                break;
                        }
                        return false;
                    });

                    lp.leftMargin = 40;
                    lp.topMargin = v.height-100;
                    lpb.leftMargin = 38;
                    lpb.topMargin = v.height-102;
                    lpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.UserIcon.setClipToOutline(true);
                    v.UserIcon.setLayoutParams(lp);
                    v.UserIconRound.setLayoutParams(lpb);

                    RequestBuilder<Drawable> requestBuilder;

                    // Empty or the literal string "null", which is how a JSON null reads through
                    // getString, falls back to a bundled placeholder image.
                    if(!user_propic.equals("") && !user_propic.equals("null")) {

                        requestBuilder = Glide.with(mContext)
                                .load(user_propic)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(40)));

                    } else {
                        requestBuilder = null;
                    }

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            if (!user_propic.equals("") && !user_propic.equals("null"))
                                requestBuilder.into(v.UserIcon);
                            else v.UserIcon.setImageResource(R.drawable.profile_photo_select_bg);
                            // The ring is added first, so the avatar is drawn over it.
                            v.snapView.addView(v.UserIconRound);
                            v.snapView.addView(v.UserIcon);
                        });
                    else {
                        if (!user_propic.equals("") && !user_propic.equals("null"))
                            requestBuilder.into(v.UserIcon);
                        else v.UserIcon.setImageResource(R.drawable.profile_photo_select_bg);
                        v.snapView.addView(v.UserIconRound);
                        v.snapView.addView(v.UserIcon);
                    }
                }

                //username
                if(v.UserName == null) {
                    v.UserName = new TextView(mContext);
                    v.UserName.setText(mDataset.get(position).getString("username"));
                    v.UserName.setTextColor(Color.WHITE);
                    v.UserName.setGravity(Gravity.CENTER_VERTICAL);
                    v.UserName.setShadowLayer(4, 0, 0, Color.argb(128, 0, 0, 0));
                    RelativeLayout.LayoutParams lp;
                    // The name is 240 px wide and starts at 130 px, to the right of the 65 px
                    // avatar that starts at 40 px.
                    lp = new RelativeLayout.LayoutParams(240,iconSize);

                    v.UserName.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "user");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });
                    v.UserName.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                if(v.UserIconRound != null)
                                    v.UserIconRound.animate().alpha(activeOpacity).setDuration(100).start();
                                if(v.UserIcon != null)
                                    v.UserIcon.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                view.animate().alpha(1f).setDuration(100).start();
                                if(v.UserIconRound != null)
                                    v.UserIconRound.animate().alpha(1f).setDuration(100).start();
                                if(v.UserIcon != null)
                                    v.UserIcon.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });

                    lp.leftMargin  = 130;
                    lp.topMargin = v.height-100;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.UserName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Bold.ttf"));

                    v.UserName.setLayoutParams(lp);

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.UserName);
                        });
                    else v.snapView.addView(v.UserName);
                }

                //follow
                if(v.UserFollow == null) {
                    v.UserFollow = new ImageView(mContext);
                    v.UserFollow.setImageResource(R.drawable.follow);
                    v.UserFollowAnimated = new ImageView(mContext);
                    v.UserFollowAnimated.setImageResource(R.drawable.icon_follows);
                    RelativeLayout.LayoutParams lp, lpb;
                    lp = new RelativeLayout.LayoutParams(iconSize,iconSize);
                    lpb = new RelativeLayout.LayoutParams((int) Math.round(iconSize * 1.16), (int) Math.round(iconSize * 1.16));

                    v.UserFollow.setOnClickListener(v1 -> {
                        WritableMap params = Arguments.createMap();
                        params.putString("action", "IconUserFollow");
                        params.putInt("position", position);
                        sendEvent(mReactContext, "mSnapScrollView", params);
                    });
                    v.UserFollow.setOnTouchListener((view, event) -> {
                        switch ( event.getAction() ) {
                            case MotionEvent.ACTION_DOWN:
                                if(v.UserFollowAnimated != null)
                                    v.UserFollowAnimated.animate().alpha(activeOpacity).setDuration(100).start();
                                view.animate().alpha(activeOpacity).setDuration(100).start();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if(v.UserFollowAnimated != null)
                                    v.UserFollowAnimated.animate().alpha(1f).setDuration(100).start();
                                view.animate().alpha(1f).setDuration(100).start();
                                break;
                        }
                        return false;
                    });
                    // The follow button goes 15 px after the name's natural width, measured
                    // unbounded with measure(0, 0). A 150 px name puts the button at 295 and its
                    // 75 px overlay at 288, 7 px up and left of it.
                    if(v.UserName == null) {
                        lp.leftMargin = 130;
                        lpb.leftMargin = 123;
                    } else {
                        v.UserName.measure(0, 0);
                        lp.leftMargin = v.UserName.getMeasuredWidth() + 130 + 15;
                        lpb.leftMargin = v.UserName.getMeasuredWidth() + 123 + 15;
                    }
                    lp.topMargin = v.height - 95;
                    lpb.topMargin = v.height - 102;

                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    v.UserFollow.setLayoutParams(lp);
                    v.UserFollowAnimated.setLayoutParams(lpb);

                    if(!runOnUiThread)
                        UiThreadUtil.runOnUiThread(() -> {
                            v.snapView.addView(v.UserFollow);
                            v.snapView.addView(v.UserFollowAnimated);
                        });
                    else {
                        v.snapView.addView(v.UserFollow);
                        v.snapView.addView(v.UserFollowAnimated);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends more items and clears the pending flag so the next load request can fire. The
     * ListView sees the new count only after notifyDataSetChanged is called on this adapter, which
     * this method does not do.
     */
    public void setExtraData(JSONObject[] extraData, ArrayList<Integer> positionList) {
        mPositionList = positionList;
        if(mDataset == null)
            mDataset = new ArrayList<>();
        mDataset.addAll(Arrays.asList(extraData));
        isReloading = false;
    }

    /**
     * Drops every built row and replaces the data. getView then rebuilds rows from the next
     * position it is asked for, which an empty holder list accepts as its first entry.
     */
    public void reloadData(JSONObject[] extraData, ArrayList<Integer> positionList) {
        mPositionList = positionList;
        if(mSnapScrollViewHolderList != null) {
            mSnapScrollViewHolderList.clear();
        }
        if(mDataset == null)
            mDataset = new ArrayList<>();
        mDataset.clear();
        mDataset.addAll(Arrays.asList(extraData));
        isReloading = false;
    }

    /**
     * The flag is set before the event is emitted, so scroll callbacks that arrive meanwhile
     * cannot send another request.
     */
    private void loadMoreData() {
        isReloading = true;
        WritableMap params = Arguments.createMap();
        params.putString("action", "loadMoreData");
        sendEvent(mReactContext, "mSnapScrollView", params);
    }

    /**
     * Since the first visible index is at most the item count minus one, an offset of 0 never
     * meets the load condition. An offset of at least 1 is needed for requests to fire.
     */
    public void setReloadOffset(int offset) {
        this.reloadOffset = offset;
    }

    public void setIsAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
    }

    /**
     * With a value below 1, getView's loop never runs, and it returns an existing row or a blank
     * placeholder.
     */
    public void setPreloadData(int offset) {
        this.preloadDataOffset = offset;
    }

    /**
     * Applies only to the first count rows that are already built. Showing builds a label on each
     * of those rows; hiding makes any existing label invisible and leaves it attached.
     */
    public void setIsDisplayIntroduction(Boolean display, int count, String text) {
        for (int i = 0; i < count; i++) {
            if (i < mSnapScrollViewHolderList.size() && mSnapScrollViewHolderList.get(i) != null) {
                if (display)
                    addIntroductionView(i, text);
                else if (mSnapScrollViewHolderList.get(i).IntroductionView != null)
                    mSnapScrollViewHolderList.get(i).IntroductionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a white label with rounded corners, sized to the text's natural width, and places it
     * left of the product icon. With a 1080 px list and 200 px of text, the outer frame is 250 px
     * wide at left margin 1080 - 200 - 130 = 750.
     */
    private void addIntroductionView(int i, String text) {
        SnapScrollViewHolder v = mSnapScrollViewHolderList.get(i);
        v.IntroductionView = new FrameLayout(mContext);
        FrameLayout text_frame = new FrameLayout(mContext);

        TextView text_view = new TextView(mContext);
        text_view.setText(text);
        text_view.setSingleLine();
        text_frame.addView(text_view);
        // Measured unbounded after setText and setSingleLine, so the measured width is the
        // one-line text width that the three layout params below are built from.
        text_view.measure(0,0);
        text_view.setGravity(Gravity.CENTER);
        text_view.setTextColor(0xff111111);
        text_view.setLeft(5);
        FrameLayout.LayoutParams text_params = new FrameLayout.LayoutParams(text_view.getMeasuredWidth()+10, 50);
        text_params.leftMargin = 5;
        text_params.topMargin = 2;
        text_view.setLayoutParams(text_params);


        FrameLayout.LayoutParams text_frame_param = new FrameLayout.LayoutParams(text_view.getMeasuredWidth()+10, 50);
        text_frame_param.leftMargin = 0;
        text_frame_param.topMargin = 0;
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 8 );
        shape.setColor(Color.WHITE);
        text_frame.setBackground(shape);
        text_frame.setLayoutParams(text_frame_param);


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(text_view.getMeasuredWidth()+50, 50);
        lp.leftMargin  = mScrollView.getWidth()-text_view.getMeasuredWidth()-130;
        //make sure that v.IconProducts is not null
        if(v.IconProducts != null)
            lp.topMargin = v.IconProducts.getTop()+5;
        else lp.topMargin = 0;


        v.IntroductionView.addView(text_frame);
        v.IntroductionView.setLayoutParams(lp);
        // Only attaching the label is posted to the UI thread; the views and their params are
        // built on the calling thread.
        UiThreadUtil.runOnUiThread(() -> {
            v.snapView.addView(v.IntroductionView);
        });
    }

    /**
     * Emits through React Native's device event emitter. Every event in this adapter uses the name
     * mSnapScrollView and carries an action string; tap events also carry the row position.
     */
    private void sendEvent(ReactContext reactContext,
                            String eventName,
                            WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Shows or hides the hidden copy of the row's thumbnail, posted to the UI thread. Rows not
     * built yet, blocked rows and rows without a thumbnail have no copy and are skipped.
     */
    public void setIsLoadingProduct (int position, boolean isLoadingProduct) {
        Log.wtf("position", position+" ,isLoadingProduct: "+isLoadingProduct);
        UiThreadUtil.runOnUiThread(() -> {
            if(position < mSnapScrollViewHolderList.size() && mSnapScrollViewHolderList.get(position).IconProductsAnimation != null)
                mSnapScrollViewHolderList.get(position).IconProductsAnimation.setVisibility(isLoadingProduct?View.VISIBLE:View.INVISIBLE);
        });

    }


}
