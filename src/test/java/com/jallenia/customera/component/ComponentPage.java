package com.jallenia.customera.component;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a Weex page for the component tests: the app's own registration of the component tags,
 * an Activity hosting one instance, and a render container the components' views are laid out in.
 */
public final class ComponentPage {

    public final Activity activity;
    public final WXSDKInstance instance;

    private ComponentPage(Activity activity) {
        this.activity = activity;
        this.instance = new WXSDKInstance(activity);
        RenderContainer container = new RenderContainer(activity);
        activity.setContentView(container);
        instance.setRenderContainer(container);
    }

    /** Registers the components as the app does and opens a page in a new Activity. */
    public static ComponentPage open() {
        return open(Robolectric.buildActivity(Activity.class).setup().get());
    }

    public static ComponentPage open(Activity activity) {
        try {
            Class<?> manage = Class.forName("com.jallenia.customera.ThirdPartyManage");
            Object instance = manage.getMethod("getInstance").invoke(null);
            Method register = manage.getDeclaredMethod("registerComponents", android.app.Application.class);
            register.setAccessible(true);
            register.invoke(instance, activity.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("the app's component registration could not run", e);
        }
        return new ComponentPage(activity);
    }

    /** The page's callback: what the component or module answered, in order. */
    public static final class Answers implements JSCallback {
        public final List<Object> values = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        public Object last() {
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }
    }

    /** Makes the component registered under tag with the attrs (in order) and lays its view out. */
    @SuppressWarnings("unchecked")
    public <T extends WXComponent<?>> T create(String tag, Object... attrs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < attrs.length; i += 2) {
            map.put((String) attrs[i], attrs[i + 1]);
        }
        T component = (T) instance.createComponent(tag, map);
        idle(0);
        return component;
    }

    /** Runs the main looper for ms milliseconds (layout passes, posts and animations). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger gesture on view through the given points (view coordinates): down, moves, up. */
    public static void gesture(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, start, action, xy[i], xy[i + 1]);
        }
        touch(view, start, MotionEvent.ACTION_UP, xy[last], xy[last + 1]);
    }

    /** Types text on a keyboard view, one tap on the key labelled with each character. */
    public static void type(KeyboardView keyboard, String text) {
        for (char c : text.toCharArray()) {
            Keyboard.Key tapped = null;
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.label != null && key.label.toString().equals(String.valueOf(c))) {
                    tapped = key;
                }
            }
            if (tapped == null) {
                throw new AssertionError("no key " + c + " on the keyboard");
            }
            float x = keyboard.getPaddingLeft() + tapped.x + tapped.width / 2f;
            float y = keyboard.getPaddingTop() + tapped.y + tapped.height / 2f;
            long start = SystemClock.uptimeMillis();
            touch(keyboard, start, MotionEvent.ACTION_DOWN, x, y);
            touch(keyboard, start, MotionEvent.ACTION_UP, x, y);
        }
    }

    private static void touch(View view, long start, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
