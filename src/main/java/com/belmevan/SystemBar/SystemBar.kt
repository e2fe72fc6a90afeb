/*
 * A React Native module that lets JavaScript read and change the Android navigation bar and query
 * screen features such as a display cutout or on-screen keys. Every method works on whatever
 * activity is current at call time, and the module keeps no state of its own. Methods that change
 * the window post their work to the UI thread through UiThreadUtil. Queries reply through a
 * Callback, and they reply with false when there is no activity or window.
 */
package com.belmevan.SystemBar

import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

/**
 * The `!!` makes construction throw if the bridge passes a null context.
 */
class SystemBar(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext!!) {

    /**
     * This value is both the name JavaScript uses to look up the module and the log tag.
     */
    var TAG = "SystemBar"
    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun setHomeIndicatorAutoHidden(isHomeIndicatorAutoHidden: Boolean, callback: Callback){
        // The argument is ignored, and the reply is always false.
        callback.invoke(false);
    }

    @ReactMethod
    fun prefersHomeIndicatorAutoHidden(callback: Callback){
        callback.invoke(false);
    }

    @ReactMethod
    fun getNavigationBarColor(callback: Callback){
        // Replies with the window's colour as an ARGB Int, but falls back to the String "#000000"
        // when there is no activity or window.
        currentActivity?.let {
            currentActivity!!.window?.let {
                callback.invoke(currentActivity!!.window.navigationBarColor);
                return ;
            }
        }
        callback.invoke("#000000");
    }

    @ReactMethod
    fun setNavigationBarColor(color: String?) {
        UiThreadUtil.runOnUiThread(Runnable {
            currentActivity?.let {
                currentActivity!!.window?.let {
                    // A null or malformed string is logged and leaves the bar as it is, instead of
                    // throwing on the UI thread.
                    val parsedColor = try { Color.parseColor(color) } catch (e: Exception) { Log.e(TAG, e.toString()); return@Runnable }
                    currentActivity!!.window.navigationBarColor = parsedColor
                    // From API 26, the light-bar flag follows the brightness of the new colour.
                    // For example, "#FFFFFF" gives darkness 0, so the flag is set; "#000000" gives
                    // darkness 1, so it is cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        var decorView = currentActivity!!.window.decorView
                        var flags = decorView.systemUiVisibility
                        // Using `or` and `and inv()` changes only the light-bar bit and keeps
                        // every other visibility flag as it was.
                        decorView.systemUiVisibility = if (isColorLight(parsedColor)) {
                            flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        } else {
                            flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                        }
                    }
                }
            }
        });
    }

    @ReactMethod
    fun setNavigationBarToTranslucent(isDarkStyle: Boolean) {
        UiThreadUtil.runOnUiThread(Runnable {
            currentActivity?.let {
                currentActivity!!.window?.let {
                    // Passing the same value as flag and mask sets FLAG_TRANSLUCENT_NAVIGATION
                    // without touching other window flags.
                    currentActivity!!.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    )

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        var decorView = currentActivity!!.window.decorView
                        var flags = decorView.systemUiVisibility
                        // Dark style clears the light-bar flag, and light style sets it.
                        decorView.systemUiVisibility = if (isDarkStyle) {
                            flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                        } else {
                            flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        }
                    }
                }
            }
        });
    }

    @ReactMethod
    fun hideNavigationBar(callback: Callback) {
        UiThreadUtil.runOnUiThread(Runnable {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                currentActivity?.let {
                    currentActivity!!.window?.let {
                        var currentDecorView = currentActivity!!.window.decorView
                            // This assignment replaces the whole visibility value, so any
                            // light-bar or other flags set earlier are dropped.
                            currentDecorView.systemUiVisibility =
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                            callback.invoke(true);
                            return@Runnable;
                    }
                }
            }
            // Reached below API 26 or without a window. The call posts another runnable, so the
            // bar becomes translucent only after this one ends, while the callback reports false
            // at once.
            setNavigationBarToTranslucent(true);
            callback.invoke(false);
        });
    }

    @ReactMethod
    fun isNotch(callback: Callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P (Android 9.0) 이상에서만 작동
            currentActivity?.let {
                currentActivity!!.window?.let {
                    currentActivity!!.window.decorView.rootWindowInsets?.let {
                        val rootWindowInsets = currentActivity!!.window.decorView.rootWindowInsets
                        // The reply is true only when the root insets report a display cutout.
                        callback.invoke(rootWindowInsets.displayCutout != null);
                        return;
                    }
                }
            }
        }
        callback.invoke(false)
    }

    @ReactMethod
    fun hasSoftKeys (callback: Callback) {
        try {
            // Compares the full display size with the size the app may use. For example, real
            // 1080x2340 against usable 1080x2214 differs by 126 pixels, so the reply is true.
            if (currentActivity!!.windowManager != null) {

                val display = currentActivity!!.windowManager.defaultDisplay
                val realDisplayMetrics = DisplayMetrics()
                display.getRealMetrics(realDisplayMetrics)

                val realHeight = realDisplayMetrics.heightPixels
                val realWidth = realDisplayMetrics.widthPixels

                val displayMetrics = DisplayMetrics()
                display.getMetrics(displayMetrics)

                val displayHeight = displayMetrics.heightPixels
                val displayWidth = displayMetrics.widthPixels

                callback.invoke(realWidth - displayWidth > 0 || realHeight - displayHeight > 0)
            }
        } catch (e: NullPointerException) {
            // Thrown by `currentActivity!!` when there is no activity, which leads to a false
            // reply.
            Log.e("AndroidBarController", e.toString())
            callback.invoke(false);
        }
    }

    @ReactMethod
    fun getNavigationBarStatus(callback: Callback) {
        // Without an activity or window the answer is false.
        currentActivity?.let {
            currentActivity!!.window?.let {
                var isSoftKey = false
                var decorView = currentActivity!!.window.decorView
                val decorViewGroup = decorView as ViewGroup
                var childCount = decorViewGroup.childCount
                // Only direct children of the decor view are checked, for a visible one whose
                // resource entry name is "navigationBarBackground".
                for (j in 0 until childCount) {
                    val childView = decorViewGroup.getChildAt(j)
                    val id: Int = childView.id
                    if (id != View.NO_ID) {
                        if ("navigationBarBackground" == currentActivity!!.resources.getResourceEntryName(id)) {
                            if (childView.visibility == View.VISIBLE) {
                                isSoftKey = true
                                break
                            }
                        }
                    }
                }

                if (isSoftKey) {
                    // On Samsung devices before Q, the global setting decides the answer, and 0
                    // means on-screen keys. If the setting is absent, getInt throws, and the check
                    // falls through to the visibility flags.
                    if (Build.MANUFACTURER == "samsung" && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        try {
                            isSoftKey = Settings.Global.getInt(currentActivity!!.contentResolver, SAMSUNG_NAVIGATION_EVENT) == 0
                            callback.invoke(isSoftKey)
                            return
                        } catch (ignore: Exception) {
                        }
                    }

                    val flags = decorViewGroup.systemUiVisibility
                    // `and` is an infix function, which binds tighter than `==`, so this parses as
                    // `(flags and HIDE_NAVIGATION) == 0`: the bar shows while the hide flag is clear.
                    isSoftKey = flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
                }
                callback.invoke(isSoftKey)
                return
            }
        }
        callback.invoke(false)
    }

    private fun isColorLight(color: Int): Boolean {
        // Weighted luminance scaled to 0..1, then inverted. Pure red gives 1 - 0.299 = 0.701,
        // which counts as dark.
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness < 0.5
    }

    companion object {
        /**
         * The key read from Settings.Global on Samsung devices.
         */
        private const val SAMSUNG_NAVIGATION_EVENT = "navigationbar_hide_bar_enabled"
    }
}
