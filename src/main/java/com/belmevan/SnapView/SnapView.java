/*
 * Builds each post cell React Native renders as a FrameLayout holding the post image with tappable
 * overlays on top, and forwards every tap to JavaScript as a device event. createViewInstance only
 * creates the empty FrameLayout and saves the themed context. The "data" prop then drives setData,
 * which parses the JSON, sizes the cell to the image scaled to the cell width, adds the image
 * layers and calls addIcon. addIcon then adds either the action column and author row or a blocked
 * notice. setData stores the scaled height in a field that addIcon reads, so addIcon has to run
 * after it. Every click listener sends "mSnapScrollView" with an "action" name and a "position"
 * taken from the JSON index, through sendEvent and the application context given to the
 * constructor.
 */
package com.belmevan.SnapView;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------custom class-----------------------------------------------------------------------------------------------------
public
class SnapView extends ViewGroupManager {
  /**
   * React Native view manager registered under "SnapView". It builds one full-width post cell: the
   * image, a right-hand action column, and the author row. All taps are reported to JS as
   * "mSnapScrollView" events that carry an action name and the cell's "index".
   */
  private static final String TAG = "SnapView";
  /**
   * Alpha given to a pressed control and its paired views. Touch listeners fade to it on
   * ACTION_DOWN and back to 1 on ACTION_UP or ACTION_CANCEL, each over 100 ms.
   */
  private float activeOpacity = 0.2f;
  /**
   * Side in pixels of the square column, avatar and follow icons. Column icons sit at leftMargin
   * width - 95, so a 65-pixel icon leaves 30 pixels to the right edge.
   */
  private final int iconSize = 65;
  /**
   * Written by addIcon from the JSON. When true, the more button is left out and the rest of the
   * column moves down 80 pixels into the space it would take.
   */
  private boolean isSelf = false;
  /**
   * Written by addIcon from the JSON; it chooses between the blocked notice and the full set of
   * controls.
   */
  private boolean isBlock = false;
  private boolean isFollowing;
  /**
   * Chooses the like overlay's tint: #52C8D8 when true, white otherwise.
   */
  private boolean isFavourited;
  private int positionInList = 0;
  /**
   * Cell height in pixels after the image is scaled to the cell width. setData writes it and
   * addIcon reads it, and addIcon measures every vertical offset up from this bottom edge.
   */
  private int height = 0;
  private int viewHeight = 0;

  /**
   * These view fields are reassigned each time a cell is built, so with several cells alive they
   * refer to the latest cell's views. Touch listeners that dim a paired view read it from these
   * fields at the moment of the touch.
   */
  private ImageView SnapImage;
  private ImageView IconProducts;
  private ImageView IconProductsAnimation;
  private ImageView IconProductsLine;
  private ImageView IconLiked;
  private ImageView IconLikedAnimated;
  private ImageView IconCommentIcon;
  private ImageView IconShare;
  private ImageView IconMore;
  private ImageView UserIcon;
  private ImageView UserIconRound;
  private ImageView UserFollow;
  private ImageView UserFollowAnimated;
  private View IconProductsTop;
  private View IconProductsLeft;

  private TextView IconCommentText;
  private TextView IconLikedText;
  private TextView UserName;
  private TextView BlockText;

  /**
   * The cell being filled; setData points it at the view it receives before adding children.
   */
  FrameLayout mSnapView;
  private FrameLayout IntroductionView;
  private ImageView BlockIcon;
  /**
   * Saved by createViewInstance and used for every child view, asset typeface and Glide request,
   * so setData relies on createViewInstance having run first.
   */
  private ThemedReactContext mThemedContext;
  /**
   * Application context from the constructor; only sendEvent uses it, to reach the JS event
   * emitter.
   */
  private ReactApplicationContext reactContext;

  //-------------------------------------------------------------------constructor-----------------------------------------------------------------------------------------------------
  SnapView(ReactApplicationContext context) {
    this.reactContext = context;
  }

  @ReactMethod
  public void setLiked(int index, int likeStatus, Callback callback) {
    callback.invoke("success");
  }

  @ReactMethod
  public void setFollowed(int index, Callback callback) {
    callback.invoke("success");
  }

  @ReactMethod
  public void setComment(int numofcomment, int index, Callback callback) {
    callback.invoke("success");
  }

  @ReactMethod
  public void setIsDisplayIntroduction(Boolean isEnd, String text) {}

  @Override
  public String getName() {
    return TAG;
  }

  //-------------------------------------------------------------------create view-----------------------------------------------------------------------------------------------------
  /*
   * 初始化FrameLayout，並且將所有object addView到這裡
   */
  @Override
  public View createViewInstance(ThemedReactContext context) {
    mThemedContext = context;
    // The cell starts with no children; they come only from the data prop.
    mSnapView = new FrameLayout(mThemedContext);
    Log.wtf("createViewInstance", mSnapView.getMeasuredWidth() + "");
    return mSnapView;
  }

  //-------------------------------------------------------------------render component-----------------------------------------------------------------------------------------------------
  /*
   * 畫面render時，會觸發此function。
   * 依前端傳來的json建立圖片與各個按鈕。
   */
  @ReactProp(name = "data")
  public void setData(View view, String data) {
    Log.wtf("data", data);
    try {
      // The cell is built into the view React Native passes in, not the last one created.
      mSnapView = (FrameLayout) view;
      // Measuring with UNSPECIFIED specs (0, 0) does not change getWidth(). The width read below
      // is whatever the last layout pass assigned.
      mSnapView.measure(0, 0);

      // A malformed string or any key read below that is missing throws JSONException, which is
      // caught at the end. If removeAllViews has already run, the cell is left empty or partly
      // built.
      JSONObject jsonData = new JSONObject(data);
      // Only the presence of "width" and "height" is checked; the sizes actually used come from
      // "image_x" and "image_y". JSON without both guard keys leaves the current children
      // untouched.
      if (jsonData.has("width") && jsonData.has("height")) {
        // New data replaces the cell's content.
        mSnapView.removeAllViews();
        String allowSearch = jsonData.getString("allow_product_search");
        int width = jsonData.getInt("image_x"); // origin width;
        int height = jsonData.getInt("image_y"); // origin height;
        // Before its first layout the full-width cell takes the screen's width.
        int windowWidth = mSnapView.getWidth() > 0 ? mSnapView.getWidth() : mThemedContext.getResources().getDisplayMetrics().widthPixels;
        // For a 1080-pixel cell and a 1125 x 1704 image this gives 1080 * 1704 / 1125 = 1635 after
        // integer division. A zero image width yields height 0 instead of a division by zero.
        int windowHeight = width != 0 ? (windowWidth * height) / width : 0; // height scaled to view width;
        // Kept so addIcon can place its controls relative to the bottom edge.
        this.height = windowHeight;
        Log.wtf("width", windowWidth + " ,height: " + windowHeight);
        int index = jsonData.getInt("index");
        String userIcon = jsonData.getString("user_propic");
        // This local drives the image branch here; addIcon reads the same key into the field.
        boolean isBlock = jsonData.getBoolean("isBlock");
        String thumbnailPath = jsonData.getString("thumbnail_path");
        // The managed view, which is mSnapView, gets the scaled size.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(windowWidth, windowHeight);
        parentParams.leftMargin = 0;
        parentParams.topMargin = 0;

        view.setLayoutParams(parentParams);
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        int color = (index % 2 == 0) ? 0xFF0000 : 0x00FF00;
        mSnapView.setBackgroundColor(color);
        SnapImage = new ImageView(mThemedContext);
        // A thumbnail is loaded only when the path is non-empty and the cell is not blocked.
        // Otherwise SnapImage is added with no image, or with the blocked background set below.
        if (!thumbnailPath.equals("")) {
          if (!isBlock) {
            FrameLayout.LayoutParams imageParams =
                new FrameLayout.LayoutParams(windowWidth, windowHeight);
            imageParams.leftMargin = 0;
            SnapImage.setLayoutParams(imageParams);
            // A second full-size copy of the thumbnail, created invisible and stacked directly
            // above SnapImage.
            IconProductsAnimation = new ImageView(mThemedContext);
            IconProductsAnimation.setLayoutParams(imageParams);
            IconProductsAnimation.setVisibility(View.INVISIBLE);

            // Both requests load the same path, decoded at the cell's pixel size through override
            // so the bitmap matches the view.
            RequestBuilder<Drawable> thumbnail =
                Glide.with(mThemedContext).load(thumbnailPath).override(windowWidth, windowHeight);
            RequestBuilder<Drawable> requestBuilder =
                Glide.with(mThemedContext).load(thumbnailPath).override(windowWidth, windowHeight);

            thumbnail.into(SnapImage);
            requestBuilder.into(IconProductsAnimation);
          }
        }
        // The blocked background is width * 1704 / 1125 pixels tall, with a top margin that brings
        // its bottom to the cell's bottom. At width 1080 and cell height 1920 it is 1635 tall and
        // starts at 285.
        if (isBlock) {
          FrameLayout.LayoutParams blockParams =
              new FrameLayout.LayoutParams(windowWidth, windowWidth * 1704 / 1125);
          blockParams.leftMargin = 0;
          blockParams.topMargin = windowHeight - (windowWidth * 1704) / 1125;
          SnapImage.setLayoutParams(blockParams);
          SnapImage.setImageResource(R.drawable.blocked_bg);
          SnapImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Children draw in the order they are added: the image first, then its hidden copy, then
        // every control from addIcon on top.
        mSnapView.addView(SnapImage);
        if (!thumbnailPath.equals("")) {
          if (!isBlock) {
            mSnapView.addView(IconProductsAnimation);
          }
        }
        // These params replace whichever were set above, so SnapImage is sized to the whole cell
        // in every case.
        SnapImage.setLayoutParams(
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must come after the sizing above, because addIcon reads this.height and the width set on
        // the view's layout params.
        addIcon(jsonData);
      }
    } catch (JSONException e) {
      // Only JSON errors are caught here; the trace is printed and the call returns normally.
      e.printStackTrace();
    }
  }

  //-------------------------------------------------------------------add icon-----------------------------------------------------------------------------------------------------
  /*
   * 依前端傳來的json建立右側按鈕、使用者頭像、名稱與追蹤按鈕。
   * 被封鎖時只顯示封鎖圖示與文字。
   */
  private void addIcon(JSONObject jsonData) throws JSONException {
    // isSelf decides whether the more button exists and therefore how far up the column sits.
    isSelf = jsonData.getBoolean("isSelf");
    isBlock = jsonData.getBoolean("isBlock");
    // This is the width setData sized the cell with.
    int width = mSnapView.getLayoutParams().width;
    // Each cell's taps report that cell's own index.
    int position = jsonData.getInt("index");

    // Blocked cells get only a centred icon and a caption. At width 1080 and height 1635, the
    // 162-pixel icon sits at left 459 and top 717, and the 1030-wide text box sits at left 25 and
    // top 917.
    if (isBlock) {
      BlockIcon = new ImageView(mThemedContext);
      BlockIcon.setImageResource(R.drawable.icon_view_hidden);
      FrameLayout.LayoutParams blockIconParams = new FrameLayout.LayoutParams(162, 162);
      blockIconParams.leftMargin = (width - 162) / 2;
      blockIconParams.topMargin = this.height / 2 - 100;
      BlockIcon.setScaleType(ImageView.ScaleType.FIT_END);
      BlockIcon.setLayoutParams(blockIconParams);
      mSnapView.addView(BlockIcon);
      BlockText = new TextView(mThemedContext);
      BlockText.setText(jsonData.getString("blockText"));
      FrameLayout.LayoutParams blockTextParams = new FrameLayout.LayoutParams(width - 50, 100);
      blockTextParams.leftMargin = 25;
      blockTextParams.topMargin = this.height / 2 + 100;
      BlockText.setTypeface(
          Typeface.createFromAsset(mThemedContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
      BlockText.setGravity(Gravity.CENTER);
      BlockText.setLayoutParams(blockTextParams);
      BlockText.setTextColor(Color.WHITE);
      BlockText.setTextSize(20);
      mSnapView.addView(BlockText);

    } else {
      // These keys, and the counts and names below, are read only for cells that are not blocked,
      // so a blocked JSON may leave them out.
      isFavourited = jsonData.getBoolean("is_favourite");
      isFollowing = jsonData.getBoolean("is_following");
      // Reserves 80 pixels at the bottom of the column for the more button, which only non-self
      // cells get. For the post's owner the product, like, comment and share controls all sit 80
      // pixels lower.
      int heightSize = (isSelf) ? 0 : 80;

      // Transparent tap target covering everything left of the 110-pixel column and above the
      // bottom 120-pixel strip. At 1080 x 1635 it is 970 x 1515 from the top-left corner, and a
      // tap reports the IconProducts action.
      IconProductsLeft = new ImageView(mThemedContext);
      FrameLayout.LayoutParams iconParamsLeft =
          new FrameLayout.LayoutParams(width - 110, this.height - 120);
      iconParamsLeft.leftMargin = 0;
      iconParamsLeft.topMargin = 0;
      IconProductsLeft.setLayoutParams(iconParamsLeft);
      IconProductsLeft.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconProducts");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });

      mSnapView.addView(IconProductsLeft);
      // Transparent tap target filling the column above the product button. Its size is set only
      // when the height is positive, for example 1635 - 550 - 80 = 1005 for a non-self cell.
      IconProductsTop = new ImageView(mThemedContext);
      if (this.height - 550 - heightSize > 0) {
        RelativeLayout.LayoutParams iconParamsTop =
            new RelativeLayout.LayoutParams(110, this.height - 550 - heightSize);
        iconParamsTop.leftMargin = width - 110;
        iconParamsTop.topMargin = 0;
        IconProductsTop.setLayoutParams(iconParamsTop);
      }

      IconProductsTop.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconProducts");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      mSnapView.addView(IconProductsTop);

      // IconProducts and IconProductsLine share one 68-pixel params object, so they overlap
      // exactly. The line view gets no image here and is dimmed along with the button on touch.
      IconProducts = new ImageView(mThemedContext);
      IconProductsLine = new ImageView(mThemedContext);
      IconProducts.setImageResource(R.drawable.icon_scan_animated_bg);
      RelativeLayout.LayoutParams productsParams = new RelativeLayout.LayoutParams(68, 68);
      IconProducts.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconProducts");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      // Returning false leaves the touch unconsumed, so the click listener above still fires. This
      // handler only fades the button and its line to activeOpacity and back.
      IconProducts.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                if (IconProductsLine != null) {
                  IconProductsLine.animate().alpha(activeOpacity).setDuration(100).start();
                }
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
                if (IconProductsLine != null) {
                  IconProductsLine.animate().alpha(1).setDuration(100).start();
                }
            }
            return false;
          });
      // Column controls are placed by margins from the top-left corner: x is width - 95 and y is
      // measured up from the bottom. Here that gives 1635 - 500 - 80 = 1055 for a non-self cell.
      productsParams.leftMargin = width - 95;
      productsParams.topMargin = this.height - 500 - heightSize;
      productsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      IconProducts.setLayoutParams(productsParams);
      IconProductsLine.setLayoutParams(productsParams);
      mSnapView.addView(IconProducts);
      mSnapView.addView(IconProductsLine);

      IconLiked = new ImageView(mThemedContext);
      IconLikedAnimated = new ImageView(mThemedContext);
      IconLikedText = new TextView(mThemedContext);
      IconLiked.setImageResource(R.drawable.like);
      IconLikedAnimated.setImageResource(R.drawable.icon_like_items);
      RelativeLayout.LayoutParams likedParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      RelativeLayout.LayoutParams likedTextParams = new RelativeLayout.LayoutParams(iconSize, 32);
      likedTextParams.leftMargin = width - 95;
      // The count label sits 70 pixels below the heart's top. For height 1635 on a non-self cell
      // the heart is at 1165 and the label at 1235.
      likedTextParams.topMargin = this.height - 320 - heightSize;
      likedTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      IconLikedText.setLayoutParams(likedTextParams);
      IconLikedText.setGravity(Gravity.CENTER);
      IconLikedText.setTextColor(Color.WHITE);
      IconLikedText.setShadowLayer(4, 0, 0, Color.argb(128, 0, 0, 0));
      IconLikedText.setTypeface(
          Typeface.createFromAsset(mThemedContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
      // Counts are read as doubles and truncated toward zero, so 12.0 and 12.9 both display 12.
      IconLikedText.setText(String.valueOf((int) jsonData.getDouble("n_favourite")));

      IconLiked.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconLiked");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      IconLiked.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                if (IconLikedText != null) {
                  IconLikedAnimated.animate().alpha(activeOpacity).setDuration(100).start();
                }
                if (IconLikedText != null) {
                  IconLikedText.animate().alpha(activeOpacity).setDuration(100).start();
                }
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
                if (IconLikedText != null) {
                  IconLikedAnimated.animate().alpha(1).setDuration(100).start();
                }
                if (IconLikedText != null) {
                  IconLikedText.animate().alpha(1).setDuration(100).start();
                }
            }
            return false;
          });

      likedParams.leftMargin = width - 95;
      likedParams.topMargin = this.height - 390 - heightSize;
      likedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      IconLiked.setLayoutParams(likedParams);
      // The 48-pixel overlay sits at width - 87 and height - 381, against the heart's width - 95
      // and height - 390. That is 8 pixels right and 9 down, which roughly centres it on the
      // 65-pixel heart.
      RelativeLayout.LayoutParams likedAnimatedParams = new RelativeLayout.LayoutParams(48, 48);
      likedAnimatedParams.leftMargin = width - 87;
      likedAnimatedParams.topMargin = this.height - 381 - heightSize;
      IconLikedAnimated.setLayoutParams(likedAnimatedParams);
      if (isFavourited) {
        IconLikedAnimated.setColorFilter(Color.parseColor("#52C8D8"));
      } else {
        IconLikedAnimated.setColorFilter(Color.parseColor("#FFFFFF"));
      }
      // Label, heart, then overlay, so the tinted overlay draws above the heart.
      mSnapView.addView(IconLikedText);
      mSnapView.addView(IconLiked);
      mSnapView.addView(IconLikedAnimated);

      IconCommentIcon = new ImageView(mThemedContext);
      IconCommentText = new TextView(mThemedContext);
      IconCommentIcon.setImageResource(R.drawable.comment);
      RelativeLayout.LayoutParams commentIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      commentIconParams.leftMargin = width - 95;
      // The comment icon sits at height - 250 - heightSize, and its count sits 70 pixels lower,
      // matching the like pair.
      commentIconParams.topMargin = this.height - 250 - heightSize;
      commentIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      IconCommentIcon.setLayoutParams(commentIconParams);

      RelativeLayout.LayoutParams commentTextParams = new RelativeLayout.LayoutParams(iconSize, 32);
      commentTextParams.leftMargin = width - 95;
      commentTextParams.topMargin = this.height - 180 - heightSize;
      commentTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      IconCommentText.setLayoutParams(commentTextParams);
      IconCommentText.setGravity(Gravity.CENTER);
      IconCommentText.setTextColor(Color.WHITE);
      IconCommentText.setShadowLayer(4, 0, 0, Color.argb(128, 0, 0, 0));
      IconCommentText.setTypeface(
          Typeface.createFromAsset(mThemedContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
      IconCommentText.setText(String.valueOf((int) jsonData.getDouble("n_comment")));
      mSnapView.addView(IconCommentIcon);
      mSnapView.addView(IconCommentText);
      // The icon and its count each report IconComment and each dims the other while pressed, so
      // the pair reacts as one control.
      IconCommentIcon.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconComment");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      IconCommentIcon.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                if (IconCommentText != null) {
                  IconCommentText.animate().alpha(activeOpacity).setDuration(100).start();
                }
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
                if (IconCommentText != null) {
                  IconCommentText.animate().alpha(1).setDuration(100).start();
                }
            }
            return false;
          });
      IconCommentText.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconComment");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      IconCommentText.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                if (IconCommentIcon != null) {
                  IconCommentIcon.animate().alpha(activeOpacity).setDuration(100).start();
                }
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
                if (IconCommentIcon != null) {
                  IconCommentIcon.animate().alpha(1).setDuration(100).start();
                }
            }
            return false;
          });

      IconShare = new ImageView(mThemedContext);
      IconShare.setImageResource(R.drawable.share);
      RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      IconShare.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconShare");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      IconShare.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
            }
            return false;
          });
      shareParams.leftMargin = width - 95;
      // Share is the lowest control the owner's cell gets: 1635 - 110 - 80 = 1445 for a non-self
      // cell and 1525 for the post's owner.
      shareParams.topMargin = this.height - 110 - heightSize;
      shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      IconShare.setLayoutParams(shareParams);
      mSnapView.addView(IconShare);

      // Only other users' posts get the more button. It sits at height - 95 without heightSize, in
      // the 80 pixels the rest of the column leaves free.
      if (!isSelf) {
        IconMore = new ImageView(mThemedContext);
        IconMore.setImageResource(R.drawable.more);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        IconMore.setOnClickListener(
            v -> {
              WritableMap map = Arguments.createMap();
              map.putString("action", "IconMore");
              map.putInt("position", position);
              sendEvent("mSnapScrollView", map);
            });
        IconMore.setOnTouchListener(
            (v, event) -> {
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  v.animate().alpha(activeOpacity).setDuration(100).start();
                  break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                  v.animate().alpha(1).setDuration(100).start();
              }
              return false;
            });
        moreParams.leftMargin = width - 95;
        moreParams.topMargin = this.height - 95;
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        IconMore.setLayoutParams(moreParams);
        mSnapView.addView(IconMore);
      }

      UserIcon = new ImageView(mThemedContext);
      UserIconRound = new ImageView(mThemedContext);
      String userIcon = jsonData.getString("user_propic");
      RelativeLayout.LayoutParams userIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      // A 69-pixel white square with corner radius 34 draws as a disc. Under the 65-pixel avatar,
      // shifted 2 pixels up and left, it shows as a 2-pixel white ring.
      RelativeLayout.LayoutParams userIconRoundParams = new RelativeLayout.LayoutParams(69, 69);
      Bitmap ringBitmap = Bitmap.createBitmap(69, 69, Bitmap.Config.ARGB_8888);
      ringBitmap.eraseColor(Color.WHITE);
      RoundedBitmapDrawable ringDrawable =
          RoundedBitmapDrawableFactory.create(mThemedContext.getResources(), ringBitmap);
      ringDrawable.setCornerRadius(34.f);
      UserIconRound.setImageDrawable(ringDrawable);

      // The avatar and the username both report the "user" action, and each dims the other author
      // views while pressed.
      UserIcon.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "user");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      UserIcon.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                if (UserIconRound != null) {
                  UserIconRound.animate().alpha(activeOpacity).setDuration(100).start();
                }
                if (UserName != null) {
                  UserName.animate().alpha(activeOpacity).setDuration(100).start();
                }
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
                if (UserIconRound != null) {
                  UserIconRound.animate().alpha(1).setDuration(100).start();
                }
                if (UserName != null) {
                  UserName.animate().alpha(1).setDuration(100).start();
                }
            }
            return false;
          });

      userIconParams.leftMargin = 40;
      userIconParams.topMargin = this.height - 100;
      userIconRoundParams.leftMargin = 38;
      userIconRoundParams.topMargin = this.height - 102;
      userIconRoundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      userIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      UserIcon.setClipToOutline(true);

      UserIcon.setLayoutParams(userIconParams);

      UserIconRound.setLayoutParams(userIconRoundParams);

      RequestBuilder<Drawable> userIconRequest = null;
      // The string "null" is treated like an empty path, and both fall back to a bundled
      // placeholder. The request is built and used only under this same test, so it is never null
      // when into is called.
      if (!userIcon.equals("") && !userIcon.equals("null")) {
        // RoundedCorners(40) rounds the loaded bitmap itself, before it reaches the view.
        userIconRequest =
            Glide.with(mThemedContext)
                .load(userIcon)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(40)));
      }

      if (!userIcon.equals("") && !userIcon.equals("null")) {
        userIconRequest.into(UserIcon);
      } else {
        UserIcon.setImageResource(R.drawable.profile_photo_select_bg);
      }
      // Ring first, so the avatar draws over it.
      mSnapView.addView(UserIconRound);
      mSnapView.addView(UserIcon);

      UserName = new TextView(mThemedContext);
      UserName.setText(jsonData.getString("username"));
      UserName.setTextColor(Color.WHITE);
      UserName.setGravity(Gravity.CENTER_VERTICAL);
      UserName.setShadowLayer(4, 0, 0, Color.argb(128, 0, 0, 0));

      // The 240-pixel width bounds where the name is drawn. The follow button, however, is placed
      // from the name's unconstrained measured width.
      RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams(240, iconSize);
      UserName.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "user");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      UserName.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                v.animate().alpha(activeOpacity).setDuration(100).start();
                if (UserIconRound != null) {
                  UserIconRound.animate().alpha(activeOpacity).setDuration(100).start();
                }
                if (UserIcon != null) {
                  UserIcon.animate().alpha(activeOpacity).setDuration(100).start();
                }
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                v.animate().alpha(1).setDuration(100).start();
                if (UserIconRound != null) {
                  UserIconRound.animate().alpha(1).setDuration(100).start();
                }
                if (UserIcon != null) {
                  UserIcon.animate().alpha(1).setDuration(100).start();
                }
            }
            return false;
          });
      // The name starts at x 130, to the right of the avatar, which spans 40 to 105, and shares
      // the avatar's top of height - 100.
      userNameParams.leftMargin = 130;
      userNameParams.topMargin = this.height - 100;
      userNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      UserName.setTypeface(
          Typeface.createFromAsset(mThemedContext.getAssets(), "fonts/OpenSans-Bold.ttf"));
      UserName.setLayoutParams(userNameParams);
      mSnapView.addView(UserName);

      UserFollow = new ImageView(mThemedContext);
      UserFollow.setImageResource(R.drawable.follow);
      UserFollowAnimated = new ImageView(mThemedContext);
      UserFollowAnimated.setImageResource(R.drawable.icon_follows);

      RelativeLayout.LayoutParams followParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      // The follow overlay is round(65 * 1.16) = 75 pixels square and is placed 7 pixels left of
      // and above the 65-pixel button.
      RelativeLayout.LayoutParams followAnimatedParams =
          new RelativeLayout.LayoutParams(
              (int) Math.round(iconSize * 1.16), (int) Math.round(iconSize * 1.16));
      UserFollow.setOnClickListener(
          v -> {
            WritableMap map = Arguments.createMap();
            map.putString("action", "IconUserFollow");
            map.putInt("position", position);
            sendEvent("mSnapScrollView", map);
          });
      UserFollow.setOnTouchListener(
          (v, event) -> {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                if (UserFollowAnimated != null) {
                  UserFollowAnimated.animate().alpha(activeOpacity).setDuration(100).start();
                }
                v.animate().alpha(activeOpacity).setDuration(100).start();
                break;
              case MotionEvent.ACTION_UP:
              case MotionEvent.ACTION_CANCEL:
                if (UserFollowAnimated != null) {
                  UserFollowAnimated.animate().alpha(1).setDuration(100).start();
                }
                v.animate().alpha(1).setDuration(100).start();
            }
            return false;
          });

      if (UserName == null) {
        followParams.leftMargin = 130;
        followAnimatedParams.leftMargin = 123;
      } else {
        // measure(0, 0) uses UNSPECIFIED specs, so the measured width is the full single-line text
        // width. The button goes 15 pixels past it; for example, a 200-pixel name puts it at 345.
        UserName.measure(0, 0);
        followParams.leftMargin = 130 + UserName.getMeasuredWidth() + 15;
        followAnimatedParams.leftMargin = 123 + UserName.getMeasuredWidth() + 15;
      }
      followParams.topMargin = this.height - 95;
      followAnimatedParams.topMargin = this.height - 102;
      followParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      UserFollow.setLayoutParams(followParams);
      UserFollowAnimated.setLayoutParams(followAnimatedParams);
      // Button before overlay, so the overlay draws on top.
      mSnapView.addView(UserFollow);
      mSnapView.addView(UserFollowAnimated);
    }
  }

  /**
   * Emits through RCTDeviceEventEmitter; when there is no context, the event is silently dropped.
   */
  private void sendEvent(String eventName, WritableMap params) {
    if (reactContext != null)
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }
}
