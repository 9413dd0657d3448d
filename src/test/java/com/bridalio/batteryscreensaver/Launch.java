/*
 * Runs one entry point chosen by the launch system property: the dream, the settings screen or the
 * launcher shortcut. Each path first sets up what that entry point reads, such as a battery
 * broadcast or secure settings, and starts it through Robolectric. It then prints what the entry
 * point displays and, for the two screens, draws the decor view into a PNG under target. The
 * system properties level, scale, status and chosen adjust those inputs.
 */
package com.bridalio.batteryscreensaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one entry point as Android would, with Robolectric as the host, prints what it shows and
 * saves a picture of it: mvn -q test -Dtest=Launch -Dlaunch=Daydream (or Settings, Shortcut).
 * Not a test: the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Any other value, or none at all, runs the dream.
        switch (System.getProperty("launch", "Daydream")) {
            case "Settings": settings(); break;
            case "Shortcut": shortcut(); break;
            default: daydream();
        }
    }

    private void daydream() throws Exception {
        // Integer.getInteger reads -Dlevel, -Dscale and -Dstatus; when they are absent the battery
        // is 65 of 100 and discharging.
        DreamHost.battery(Integer.getInteger("level", 65), Integer.getInteger("scale", 100),
                Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        Daydream dream = DreamHost.start();
        View content = dream.findViewById(R.id.content);
        System.out.println("content at " + content.getLeft() + "," + content.getTop());
        // Past one refresh (30 s by default) and its fades, so the content has moved.
        DreamHost.idle(32000);
        // The decor view spans the whole window, so it serves both for finding text and for the
        // picture.
        View decor = dream.getWindow().getDecorView();
        System.out.println("percentage " + text(decor, R.id.percentage) + ", time " + text(decor, R.id.time)
                + ", date " + text(decor, R.id.text));
        System.out.println("content moved to " + content.getLeft() + "," + content.getTop() + ", alpha " + content.getAlpha());
        picture(decor, "target/daydream.png");
        DreamHost.stop(dream);
    }

    private void settings() throws Exception {
        // setup takes the activity through to resumed, and the idle lets posted work finish.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        DreamHost.idle(0);
        System.out.println(settings.getTitle());
        // Walks the preference tree and prints each title with its saved value from the default
        // preferences.
        list(settings.settingsFragment.getPreferenceScreen(), PreferenceManager.getDefaultSharedPreferences(settings), "");
        View decor = settings.getWindow().getDecorView();
        System.out.println("preview: percentage " + text(decor, R.id.percentage) + ", time " + text(decor, R.id.time)
                + ", date " + text(decor, R.id.text));
        picture(decor, "target/settings.png");
    }

    private void shortcut() {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only for -Dchosen=true; the secure settings then mark this
        // dream as enabled and selected.
        if (Boolean.getBoolean("chosen")) {
            ContentResolver resolver = app.getContentResolver();
            android.provider.Settings.Secure.putInt(resolver, "screensaver_enabled", 1);
            android.provider.Settings.Secure.putString(resolver, "screensaver_components",
                    "com.bridalio.batteryscreensaver/com.bridalio.batteryscreensaver.Daydream");
        }
        Activity shortcut = Robolectric.buildActivity(Shortcut.class).setup().get();
        // Pops the intent the shortcut started, or null if it started none.
        System.out.println("started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // This is null when no toast was shown.
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("finished " + shortcut.isFinishing());
    }

    private static void list(PreferenceGroup group, android.content.SharedPreferences values, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Preferences with no key, or with no saved value, print only their title.
            Object value = p.getKey() == null ? null : values.getAll().get(p.getKey());
            System.out.println(indent + p.getTitle() + (value == null ? "" : ": " + value));
            // Nested groups are walked with two more spaces of indent.
            if (p instanceof PreferenceGroup) list((PreferenceGroup) p, values, indent + "  ");
        }
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    private static void picture(View view, String file) throws Exception {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + file);
    }
}
