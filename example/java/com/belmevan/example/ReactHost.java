package com.belmevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevan.InAppPurchase.InAppPurchasePackage;
import com.belmevan.InitModules.InitModulesPackage;
import com.belmevan.SnapScrollView.SnapScrollViewPackage;
import com.belmevan.SnapView.SnapViewPackage;
import com.belmevan.StripeView.StripeViewPackage;
import com.belmevan.SystemBar.SystemBarPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.view.ReactViewGroup;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

/**
 * Host part: what React Native does for the app's packages, under Robolectric. It makes the React
 * context with a resumed activity, asks each package for its modules and view managers, calls
 * @ReactMethod methods by reflection with JavaScript's arguments, sets @ReactProp props through
 * the view manager, lays views out at a phone's size and touches them as a finger would. Every
 * event sent to JavaScript is kept in {@link #events}.
 */
public final class ReactHost {
    /**
     * The phone size every laid-out view gets, 1080 x 1920 px.
     */
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;
    /** Stands for a JavaScript callback among the arguments of {@link #call}. */
    public static final Object CALLBACK = new Object();
    /**
     * HostActivity is built by Robolectric without arguments, so it reaches its host through this
     * field. The last host constructed wins.
     */
    static ReactHost current;
    private static final Method DRAW_CHILD;

    static {
        try {
            // drawChild is protected. It is called by reflection so each child is drawn with a
            // drawing time, which is what moves view animations forward.
            DRAW_CHILD = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
            DRAW_CHILD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final ReactApplicationContext context;
    public final HostActivity activity;
    public final ThemedReactContext themedContext;
    public final List<Event> events = new ArrayList<>();
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private final ReactViewGroup root;
    private final boolean print;
    /**
     * Each created view gets a fresh tag, starting at 1.
     */
    private int nextTag = 1;

    public static final class Event {
        public final String name;
        public final ReadableMap data;

        Event(String name, ReadableMap data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    /** The activity React Native's ReactActivity would be: it hands its results to the context. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            current.log("  activity result: request " + requestCode + ", result " + resultCode + ", " + (data == null ? null : data.getExtras()));
            current.context.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public ReactHost(boolean print) {
        this.print = print;
        current = this;
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // JavaScript modules are proxies. Only emit is recorded, its first argument as the
                // event name and its second as a ReadableMap. Every other call is dropped and
                // returns null.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> {
                            if (method.getName().equals("emit")) {
                                Event event = new Event((String) args[0], (ReadableMap) args[1]);
                                events.add(event);
                                log("  event " + event);
                            }
                            return null;
                        }));
            }
        };
        // A phone that a finger has touched is in touch mode, and view animations end as frames are drawn.
        new Instrumentation().setInTouchMode(true);
        ShadowView.setUseRealViewAnimations(true);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Gives the context its current activity, as React Native does on resume, so modules
        // asking for one get it.
        context.onHostResume(activity);
        themedContext = new ThemedReactContext(context, activity);
        root = new ReactViewGroup(activity);
        activity.setContentView(root);
        // All modules are registered before any view manager. Both are keyed by getName, so a
        // repeated name replaces the earlier entry.
        ReactPackage[] packages = {new SystemBarPackage(), new InitModulesPackage(), new InAppPurchasePackage(),
                new SnapViewPackage(), new SnapScrollViewPackage(), new StripeViewPackage()};
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        for (ReactPackage reactPackage : packages) {
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        // Runs what the activity's setup and the packages posted to the main looper.
        idle();
    }

    /** The activity goes away, as when the app leaves the screen. */
    public void leaveActivity() {
        // Pause comes before destroy, the order React Native uses when the activity goes.
        context.onHostPause();
        context.onHostDestroy();
        log("(no activity now)");
    }

    /**
     * Calls the module's @ReactMethod as React Native does, by reflection with JavaScript's
     * arguments; {@link #CALLBACK} stands for a callback. Returns what the callback was given.
     */
    public List<Object> call(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        List<Object> answers = new ArrayList<>();
        // One value is stored as itself and several as a list: (true) gives true, (a, b) gives [a,
        // b].
        Callback callback = values -> answers.add(values.length == 1 ? values[0] : List.of(values));
        Object[] jsArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            jsArgs[i] = args[i] == CALLBACK ? callback : args[i];
        }
        log(moduleName + "." + methodName + describeArgs(args));
        try {
            // The first public @ReactMethod with the name is used. Overloads are not told apart.
            reactMethod(module, methodName).invoke(module, jsArgs);
        } catch (ReflectiveOperationException e) {
            // Any throw inside the method arrives as InvocationTargetException and is rethrown
            // with the module and method name.
            throw new IllegalStateException(moduleName + "." + methodName, e);
        }
        // Work the method posted runs before answers are read. A callback that fires later still
        // adds to the returned list.
        idle();
        if (!answers.isEmpty()) {
            log("  callback " + answers);
        }
        // The caller gets the list itself, so later callback answers show up in it.
        return answers;
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name);
    }

    /**
     * Creates a view as React Native does, with the first props given as name and value pairs, and
     * puts it on screen at the phone's width.
     */
    public View createView(String managerName, Object... props) {
        JavaOnlyMap firstProps = props.length == 0 ? null : JavaOnlyMap.of(props);
        // No state wrapper and no responder handler are given, only the tag, the context and the
        // first props.
        View view = viewManagers.get(managerName).createView(nextTag++, themedContext,
                firstProps == null ? null : new ReactStylesDiffMap(firstProps), null, null);
        root.addView(view);
        // Views are laid out on creation, so their size is known when logged.
        layout();
        log(managerName + " created" + (firstProps == null ? "" : " with " + firstProps));
        return view;
    }

    /** Sets one prop through the view manager's @ReactProp setter, as React Native does. */
    @SuppressWarnings("unchecked")
    public void setProp(View view, String managerName, String prop, Object value) {
        log(managerName + "." + prop + " = " + value);
        viewManagers.get(managerName).updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(prop, value)));
        layout();
    }

    public static JavaOnlyArray array(Object... values) {
        return JavaOnlyArray.of(values);
    }

    /** Runs what is due on the main looper, as the UI thread would. */
    public void idle() {
        // Advances the looper's clock 10 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Lets time pass on the main looper, so animations and delayed posts end, drawing a frame every
     * 16 ms as the renderer would: view animations, such as the refresh spinner's, end in a frame.
     */
    public void idleFor(long millis) {
        // 1000 ms gives 63 frames, 1008 ms of clock, since time runs 0, 16, ..., 992.
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawFrame(activity.getWindow().getDecorView(), new Canvas());
        }
    }

    private static void drawFrame(View view, Canvas canvas) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                try {
                    // The drawing time comes from Robolectric's clock, which idleFor advanced just
                    // before.
                    DRAW_CHILD.invoke(group, canvas, group.getChildAt(i), SystemClock.uptimeMillis());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                drawFrame(group.getChildAt(i), canvas);
            }
        }
    }

    /**
     * Lays each view out as React Native's UI manager does: measured and placed at the size that
     * JavaScript's style gives it, here the phone's width and the height the view asks for.
     */
    public void layout() {
        // Runs pending posts first, so new props are applied before measuring. The idle after runs
        // what layout posted.
        idle();
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // MATCH_PARENT (-1), WRAP_CONTENT (-2) or no params all fall back to the full height
            // of 1920.
            int height = params != null && params.height > 0 ? params.height : HEIGHT;
            view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, WIDTH, height);
        }
        idle();
    }

    /** Lets rows that the list built on a background thread reach the screen. */
    public void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        layout();
    }

    /** The first view of the given kind in the tree, the view itself included. */
    public static <T extends View> T find(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the n-th text view among a post cell's children. */
    public static String text(ViewGroup cell, int n) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            // The && makes n count down only on text views, so n = 1 returns the second TextView.
            if (cell.getChildAt(i) instanceof TextView && n-- == 0) {
                return ((TextView) cell.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The colour an image view is tinted with, as #RRGGBB, or null when it has none. */
    public static String tint(View view) {
        ColorFilter filter = ((ImageView) view).getColorFilter();
        // The alpha byte is dropped: a filter colour of 0xFF112233 gives "#112233". Only a
        // PorterDuffColorFilter can be read.
        return filter == null ? null : String.format("#%06X", ((PorterDuffColorFilter) filter).getColor() & 0xFFFFFF);
    }

    /** A finger's tap on the middle of the view. */
    public void tap(View view) {
        int[] at = new int[2];
        // Window coordinates, because touches are sent to the decor view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** A finger pressed at (x, y) on screen, moved down by dy in steps, and lifted. */
    public void drag(float x, float y, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten equal moves: drag(540, 300, 900) reports y 390, 480, ... 1200.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, x, y + dy * step / 10);
        }
        touch(MotionEvent.ACTION_UP, x, y + dy);
        // A second of frames lets the release's animations end.
        idleFor(1000);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event is recycled after dispatch, so no view may keep it.
        event.recycle();
        idle();
    }

    /** The view and its children: kind, size, position, visibility and text. */
    public static String tree(View view) {
        StringBuilder out = new StringBuilder();
        tree(view, "  ", out);
        return out.toString();
    }

    private static void tree(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight())
                .append(" at ").append(view.getLeft()).append(',').append(view.getTop())
                .append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    public void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    private static String describeArgs(Object[] args) {
        StringBuilder out = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            // Strings are quoted, so "" and "{not json" stay visible in the log.
            out.append(i == 0 ? "" : ", ").append(args[i] == CALLBACK ? "callback"
                    : args[i] instanceof String ? "\"" + args[i] + "\"" : String.valueOf(args[i]));
        }
        return out.append(")").toString();
    }
}
