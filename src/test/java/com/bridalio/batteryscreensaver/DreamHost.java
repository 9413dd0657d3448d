/*
 * Plays the system side of a dream under Robolectric. battery posts the sticky battery broadcast,
 * start builds a dream and its window and adds it, stop removes it, and idle moves the main
 * looper's clock forward. Each call ends by idling, so receivers, layout and posted work have run
 * before the caller looks at any view.
 */
package com.bridalio.batteryscreensaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the system's part for the dream: sends battery broadcasts, creates the dream, gives it a
 * window and adds that window, which calls onAttachedToWindow; removing it calls
 * onDetachedFromWindow.
 */
final class DreamHost {

    /** Sends the sticky battery broadcast, as the system does on each change. */
    static void battery(int level, int scale, int status) {
        // Because the broadcast is sticky, a receiver registered later still gets the last values
        // at once, so tests may send it before start.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // idle(0) runs only what is already due, without moving the clock.
        idle(0);
    }

    /** Lets the main looper's clock run on, doing what falls due. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Daydream start() throws Exception {
        // Only create() runs here; attaching comes later, when the window is added.
        Daydream dream = Robolectric.buildService(Daydream.class).create().get();
        Window window = new PhoneWindow(dream);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setCallback(dream);
        window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
        // The window starts with the dream's own flags, as the system sets them.
        if (dream.isScreenBright()) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // DreamService keeps its window in the private mWindow field, which getWindow reads, so it
        // is set by reflection before the view is added.
        Field field = DreamService.class.getDeclaredField("mWindow");
        field.setAccessible(true);
        field.set(dream, window);
        // Adding the decor view attaches it, and the idle(0) after it lets the first layout run.
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        idle(0);
        // The window manager then shows the window.
        window.getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(0);
        return dream;
    }

    static void stop(Daydream dream) {
        // Immediate removal means detaching has finished before the idle runs.
        dream.getWindowManager().removeViewImmediate(dream.getWindow().getDecorView());
        idle(0);
    }
}
