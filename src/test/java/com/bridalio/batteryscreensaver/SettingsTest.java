/*
 * Runs the Settings activity under Robolectric and checks the preference list beside a live
 * preview, sub-screens with Back and Up, and the dim preview after the night opacity changes. It
 * also checks the restore-defaults confirmation, the multi-choice hours list and the one-time move
 * of the old RGB front colour to HSV keys. Helpers tap preferences and dialog buttons as the
 * framework would, then idle the main looper so redraws and saves have happened before each check.
 * Values written before start shape the screen, and values written while it runs still reach the
 * preview.
 */
package com.bridalio.batteryscreensaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bridalio.batteryscreensaver.DreamHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {


    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs create, start and resume, and idle(0) then runs what the activity posted.
     */
    private static Settings start() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        idle(0);
        return settings;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Preference> T find(Settings settings, String key) {
        // Only the screen being shown is searched, so keys from another sub-screen give null.
        return (T) settings.settingsFragment.findPreference(key);
    }

    /** Taps the preference on the options shown, as the list does. */
    private static void click(Settings settings, String key) {
        PreferenceScreen screen = settings.settingsFragment.getPreferenceScreen();
        // performClick taking a PreferenceScreen is not accessible from here, so it is called by
        // reflection; it opens dialogs and sub-screens as a real tap does.
        ReflectionHelpers.callInstanceMethod(find(settings, key), "performClick",
                ClassParameter.from(PreferenceScreen.class, screen));
        idle(0);
    }

    private static AlertDialog press(int button) {
        // Acts on the newest dialog, so the click that opens it must come first.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    private static String text(Settings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOptionsBesideACentredPreviewAndRedrawsOnEachChange() {
        // The battery reports 10% but the preview shows 65%, so the preview uses its own level,
        // which previewper sets later.
        DreamHost.battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        idle(0);

        assertNotNull(find(settings, "move"));
        assertEquals("65%", text(settings, R.id.percentage));
        View main = settings.findViewById(R.id.main), content = settings.findViewById(R.id.content);
        // The preview content is centred.
        assertEquals((main.getWidth() - content.getWidth()) / 2, content.getLeft());
        assertEquals((main.getHeight() - content.getHeight()) / 2, content.getTop());
        // In portrait the options and preview are stacked vertically.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) settings.findViewById(R.id.direction)).getOrientation());

        prefs().edit().putInt("previewper", 30).commit();
        // The change shows in the preview without restarting the activity.
        assertEquals("30%", text(settings, R.id.percentage));

        controller.destroy();
        // Destroying the activity must unregister every receiver it registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

        // "+land" adds landscape to the current qualifiers, so a new activity lays the two side by
        // side.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) start().findViewById(R.id.direction)).getOrientation());
    }

    @Test
    public void subScreensOpenAndBackOrUpReturnToTheMainOptions() {
        Settings settings = start();
        RoboMenuItem up = new RoboMenuItem(android.R.id.home);
        // Up is not handled on the main list, so the call returns false.
        assertFalse(settings.onOptionsItemSelected(up));

        click(settings, "front_sub_b");
        assertNotNull(find(settings, "front_hue"));
        assertNull(find(settings, "move"));
        // A sub-screen turns on the Up arrow.
        assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up is handled on a sub-screen, and the main list returns once the looper runs.
        assertTrue(settings.onOptionsItemSelected(up));
        idle(0);
        assertNotNull(find(settings, "move"));

        click(settings, "time_sub_b");
        assertNotNull(find(settings, "date_hue"));
        // Back is sent as a down and up pair; on a sub-screen it returns to the main list instead
        // of closing.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNotNull(find(settings, "move"));
        assertFalse(settings.isFinishing());

        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the main list finishes the activity.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changingTheNightOpacityDimsThePreviewForTwoSeconds() {
        Settings settings = start();
        click(settings, "hourdim");
        ((IntPreference) find(settings, "hourdim")).getEditText().setText("40");
        press(DialogInterface.BUTTON_POSITIVE);
        View content = settings.findViewById(R.id.content);

        idle(100);
        // 100 ms after saving the preview is at 40% alpha, and after another 2 s it is back to
        // full.
        assertEquals(0.4f, content.getAlpha(), 0.001f);
        idle(2000);
        assertEquals(1f, content.getAlpha(), 0f);
    }

    @Test
    public void restoreDefaultsAsksFirst() {
        // Values differ from the defaults, so the test can see whether each answer keeps or resets
        // them.
        prefs().edit().putBoolean("move", false).putInt("scale", 150).commit();
        Settings settings = start();

        click(settings, "defaults");
        // The negative button changes nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("move", true));

        click(settings, "defaults");
        // The positive button resets move to true and scale to 100.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("move", false));
        assertEquals(100, prefs().getInt("scale", 0));
    }

    @Test
    public void hoursShowTheSavedOnesTickedAndSaveTheTickedOnes() {
        // The space after a comma must not stop hours 0, 1 and 3 from being read.
        prefs().edit().putString("hours", "0, 1,3").commit();
        Settings settings = start();
        ListPreferenceMultiple hours = find(settings, "hours");
        boolean[] expected = new boolean[24];

        click(settings, "hours");
        expected[0] = expected[1] = expected[3] = true;
        // checkedStates is filled from the saved string when the dialog opens, with index equal to
        // hour.
        assertArrayEquals(expected, hours.checkedStates);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // This unticks 1 and ticks 5.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(5);
        press(DialogInterface.BUTTON_POSITIVE);
        // Hours are saved in ascending order with no spaces.
        assertEquals("0,3,5", prefs().getString("hours", null));

        click(settings, "hours");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);
        // Cancel throws away the tick on 4.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0,3,5", prefs().getString("hours", null));

        click(settings, "hours");
        expected[1] = false;
        expected[5] = true;
        assertArrayEquals(expected, hours.checkedStates);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int hour : new int[] {0, 3, 5}) shadowOf(dialog).clickOnItem(hour);
        press(DialogInterface.BUTTON_POSITIVE);
        // Unticking every hour saves an empty string and keeps the key, so getString does not
        // return null.
        assertEquals("", prefs().getString("hours", null));
    }

    @Test
    public void openingMovesTheOldFrontColourToHsvOnce() {
        // With only the old RGB keys present, red becomes hue 0, sat 255 and front_c 255.
        prefs().edit().putInt("front_red", 255).putInt("front_green", 0).putInt("front_blue", 0).commit();
        start();
        assertEquals(0, prefs().getInt("front_hue", -1));
        assertEquals(255, prefs().getInt("front_sat", -1));
        assertEquals(255, prefs().getInt("front_c", -1));

        // front_hue and front_c are present, so the changed green is ignored and the move does not
        // run again.
        prefs().edit().putInt("front_hue", 10).putInt("front_green", 255).commit();
        start();
        assertEquals(10, prefs().getInt("front_hue", -1));

        // Without front_c the move runs again, now from red and green both 255, which gives
        // yellow: hue 42 on the 0 to 255 scale and front_c 255.
        prefs().edit().remove("front_c").commit();
        start();
        assertEquals(42, prefs().getInt("front_hue", -1));
        assertEquals(255, prefs().getInt("front_c", -1));
    }
}
