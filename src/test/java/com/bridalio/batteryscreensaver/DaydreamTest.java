/*
 * Runs the dream through DreamHost under Robolectric and checks what it shows: the battery
 * percentage and ring, the time and date, how the content fades and moves, dimming by hour, and
 * colours and sizes from preferences. It also checks that stopping cuts the dream off from
 * broadcasts and its timer. Each test writes preferences before starting a dream and restarts the
 * dream after changing them. Time passes only on the main looper, through idle or single tasks.
 */
package com.bridalio.batteryscreensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bridalio.batteryscreensaver.DreamHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {


    /**
     * Callers must commit before DreamHost.start so the dream sees the values.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static String text(Daydream dream, int id) {
        return ((TextView) dream.findViewById(id)).getText().toString();
    }

    private static String today() {
        return DateFormat.getMediumDateFormat(RuntimeEnvironment.getApplication()).format(new Date());
    }

    /**
     * levelFraction and levelPaint are read straight off the circle view's drawable.
     */
    private static BatteryIconDrawable ring(Daydream dream) {
        return (BatteryIconDrawable) ((ImageView) dream.findViewById(R.id.circle)).getDrawable();
    }

    /**
     * The position is a "left,top" string, so places can be compared and collected in a set.
     */
    private static String position(Daydream dream) {
        View content = dream.findViewById(R.id.content);
        return content.getLeft() + "," + content.getTop();
    }

    @Test
    public void showsBatteryTimeAndDateAndFollowsEachBroadcast() throws Exception {
        // 2 of 3 is 66.7%, and the expected "66%" shows the text is truncated, not rounded.
        DreamHost.battery(2, 3, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Daydream dream = DreamHost.start();
        assertEquals("66%", text(dream, R.id.percentage));
        // The ring keeps the exact fraction, about 0.6667.
        assertEquals(2 / 3f, ring(dream).levelFraction, 0.0001f);
        assertFalse(text(dream, R.id.time).isEmpty());
        assertEquals(today(), text(dream, R.id.text));

        // Status FULL gives 100% and a full ring although the level says 40 of 100, and the
        // broadcast alone updates the dream that is already running.
        DreamHost.battery(40, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("100%", text(dream, R.id.percentage));
        assertEquals(1f, ring(dream).levelFraction, 0f);
    }

    @Test
    public void contentMovesInsideTheScreenEachRefreshOnceFadedOut() throws Exception {
        // This gives a one-second refresh with 250 ms fades; these two keys are saved as strings,
        // unlike the int keys.
        prefs().putString("refresh", "1").putString("fadeduration", "250").commit();
        Daydream dream = DreamHost.start();
        View main = dream.findViewById(R.id.main), content = dream.findViewById(R.id.content);
        TextView date = dream.findViewById(R.id.text);
        String before = position(dream);

        // Each tick sets the date, then fades out and moves 250 ms later.
        date.setText("");
        while (date.length() == 0) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(today(), date.getText().toString());
        assertNotNull(content.getAnimation());
        // The fade has begun but the content has not moved yet.
        assertEquals(before, position(dream));

        Set<String> places = new HashSet<>();
        for (int tick = 0; tick < 4; tick++) {
            // The first 300 ms step passes the 250 ms fade-out; each 1500 ms step after it spans
            // at least one more refresh.
            idle(tick == 0 ? 300 : 1500);
            // Every place it lands must keep the content wholly inside main.
            assertTrue(content.getLeft() >= 0 && content.getRight() <= main.getWidth());
            assertTrue(content.getTop() >= 0 && content.getBottom() <= main.getHeight());
            places.add(position(dream));
        }
        // More than one distinct place proves the content moved at least once.
        assertTrue(places.size() > 1);
    }

    @Test
    public void contentIsCentredWhenMoveIsOffAndAtZeroWhenItFillsTheScreen() throws Exception {
        prefs().putBoolean("move", false).commit();
        Daydream dream = DreamHost.start();
        View main = dream.findViewById(R.id.main), content = dream.findViewById(R.id.content);
        // With move off the content is centred, and integer division rounds an odd leftover pixel
        // down.
        assertEquals((main.getWidth() - content.getWidth()) / 2, content.getLeft());
        assertEquals((main.getHeight() - content.getHeight()) / 2, content.getTop());
        DreamHost.stop(dream);

        // Scale 1000 makes the content fill the screen, so there is no room to move and it sits at
        // 0,0 even with move on.
        prefs().putBoolean("move", true).putInt("scale", 1000).commit();
        assertEquals("0,0", position(DreamHost.start()));
    }

    @Test
    public void checkedHoursDimTheContentAndDimKeepsTheScreenDimmed() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), next = (hour + 1) % 24;
        // The list mixes "x", 24 and -1 with the current and next hour, so bad entries must be
        // skipped. next is included in case the hour changes during the test. hourdim 40 gives
        // alpha 0.4.
        prefs().putString("hours", "x,24,-1," + hour + "," + next).putInt("hourdim", 40).putBoolean("dim", false).commit();
        Daydream dream = DreamHost.start();
        assertEquals(0.4f, dream.findViewById(R.id.content).getAlpha(), 0.001f);
        assertTrue(dream.isScreenBright());
        DreamHost.stop(dream);

        StringBuilder others = new StringBuilder();
        // Every hour except the current and next, so neither can match even if the hour turns
        // over.
        for (int h = 0; h < 24; h++) if (h != hour && h != next) others.append(h).append(',');
        prefs().putString("hours", others.toString()).putBoolean("dim", true).commit();
        dream = DreamHost.start();
        assertEquals(1f, dream.findViewById(R.id.content).getAlpha(), 0f);
        // dim true turns off the bright-screen flag.
        assertFalse(dream.isScreenBright());
    }

    @Test
    public void coloursSizesAndScaleComeFromThePreferences() throws Exception {
        // Only the old RGB keys are set, and the ring still comes out red.
        prefs().putInt("front_red", 255).putInt("front_green", 0).putInt("front_blue", 0).commit();
        Daydream dream = DreamHost.start();
        assertEquals(Color.RED, ring(dream).levelPaint.getColor());
        int width = dream.findViewById(R.id.battcont).getWidth();
        float size = ((TextView) dream.findViewById(R.id.percentage)).getTextSize();
        DreamHost.stop(dream);

        // The HSV keys win over the RGB keys still saved. Hue runs 0 to 255, so 85 is a third of
        // the way round, which is green, and 0 is red.
        prefs().putInt("front_hue", 85).putInt("front_sat", 255).putInt("front_c", 255)
                .putInt("time_hue", 0).putInt("time_sat", 255).putInt("time_c", 255)
                .putInt("percentage_size", 35).putInt("scale", 200).commit();
        dream = DreamHost.start();
        assertEquals(Color.GREEN, ring(dream).levelPaint.getColor());
        assertEquals(Color.RED, ((TextView) dream.findViewById(R.id.time)).getCurrentTextColor());
        // The delta of 1 allows for pixel rounding of the doubled width.
        assertEquals(2 * width, dream.findViewById(R.id.battcont).getWidth(), 1);
        assertEquals(size, ((TextView) dream.findViewById(R.id.percentage)).getTextSize(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringStaysRoundInAWideViewAndLeavesTheCanvasUnrotated() {
        BatteryIconDrawable ring = new BatteryIconDrawable();
        ring.setLevelColor(Color.WHITE);
        // The bounds are 200 by 100, so the ring must fit the 100 px height as a circle rather
        // than stretch to the width.
        ring.setBounds(0, 0, 200, 100);
        ring.setLevel(100);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ring.draw(canvas);
        // Any rotation used while drawing must be undone before draw returns.
        assertTrue(canvas.getMatrix().isIdentity());
        // (100,120) lies below the 100 px bounds and stays transparent, while a pixel near the top
        // edge is painted white.
        assertEquals(0, bitmap.getPixel(100, 120));
        assertEquals(Color.WHITE, bitmap.getPixel(100, 2));
    }

    @Test
    public void stopUnregistersTheReceiverAndStopsTheTicker() throws Exception {
        // Fading is off, so a tick that is still running would move the content straight away.
        prefs().putString("refresh", "1").putBoolean("fadetransition", false).commit();
        DreamHost.battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Daydream dream = DreamHost.start();
        // The dream is stopped before any tick, and the markers set below would be overwritten if
        // the dream were still live.
        DreamHost.stop(dream);
        TextView date = dream.findViewById(R.id.text);
        date.setText("stopped");
        String where = position(dream);

        DreamHost.battery(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // 2.5 s covers two one-second refreshes, so a live ticker would change the date and
        // position, and a live receiver would show 20%.
        idle(2500);

        assertEquals("50%", text(dream, R.id.percentage));
        assertEquals("stopped", date.getText().toString());
        assertEquals(where, position(dream));
    }
}
