/*
 * Checks where the launcher shortcut sends the user, based on the secure screensaver settings and
 * what the package manager can resolve. When this dream is enabled and selected, the shortcut
 * opens Settings. Otherwise it opens the system dream settings with a toast. If those cannot be
 * resolved it opens display settings with a different toast, and if neither resolves it only shows
 * a message.
 */
package com.bridalio.batteryscreensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings.Secure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher icon, which always closes itself, and returns the screen it opened. */
    private Intent launch() {
        // Every branch finishes the shortcut, so this assertion holds for all of them.
        assertTrue(Robolectric.buildActivity(Shortcut.class).setup().get().isFinishing());
        // Returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensSettingsOnlyWhenThisDreamIsChosen() {
        ContentResolver resolver = app.getContentResolver();
        Secure.putInt(resolver, "screensaver_enabled", 1);
        // Enabled with no selected component still leads to the dream settings.
        assertEquals(android.provider.Settings.ACTION_DREAM_SETTINGS, launch().getAction());
        Secure.putString(resolver, "screensaver_components", "other/.Dream");
        assertEquals(android.provider.Settings.ACTION_DREAM_SETTINGS, launch().getAction());
        assertEquals(app.getString(R.string.dreamsettings), ShadowToast.getTextOfLatestToast());

        // The component must name this package and the Daydream class for Settings to open
        // directly.
        Secure.putString(resolver, "screensaver_components",
                "com.bridalio.batteryscreensaver/com.bridalio.batteryscreensaver.Daydream");
        assertEquals(Settings.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void fallsBackToDisplaySettingsThenToAMessage() {
        // With checkActivities on, only intents that resolve can start, and none are registered
        // yet, so nothing starts.
        shadowOf(app).checkActivities(true);
        assertNull(launch());
        assertEquals(app.getString(R.string.nosettings), ShadowToast.getTextOfLatestToast());

        ResolveInfo display = new ResolveInfo();
        display.activityInfo = new ActivityInfo();
        display.activityInfo.packageName = "android.settings";
        display.activityInfo.name = "Display";
        Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
        // Only display settings resolves, so the shortcut falls back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, display);
        assertEquals(intent.getAction(), launch().getAction());
        assertEquals(app.getString(R.string.displaysettings), ShadowToast.getTextOfLatestToast());
    }
}
