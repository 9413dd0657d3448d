package com.bridalio.batteryscreensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {

    private static void battery(int level, int scale, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static String text(Daydream dream, int id) {
        return ((TextView) dream.findViewById(id)).getText().toString();
    }

    private static BatteryIconDrawable ring(Daydream dream) {
        return (BatteryIconDrawable) ((ImageView) dream.findViewById(R.id.circle)).getDrawable();
    }

    private static String position(Daydream dream) {
        View content = dream.findViewById(R.id.content);
        return content.getLeft() + "," + content.getTop();
    }

    @Test
    public void stopUnregistersTheReceiverAndStopsTheTicker() throws Exception {
        prefs().putString("refresh", "1").putBoolean("fadetransition", false).commit();
        battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Daydream dream = DreamHost.start();
        DreamHost.stop(dream);
        TextView date = dream.findViewById(R.id.text);
        date.setText("stopped");
        String where = position(dream);

        battery(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idle(2500);

        assertEquals("50%", text(dream, R.id.percentage));
        assertEquals("stopped", date.getText().toString());
        assertEquals(where, position(dream));
    }
}
