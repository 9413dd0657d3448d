/*
 * Builds and drives a clock, date and battery display inside either an activity or a dream
 * service, whichever attach method was called. Either attach method sets the layout and runs
 * initViews, which looks up views, registers a battery receiver, loads preferences, lays out the
 * content and starts the ClockTicker loop on a Handler. Two layout listeners feed measured sizes
 * back into updateLayout, which centers or randomly places the content block and applies
 * hour-based dimming. Battery broadcasts arrive through updateBattery, and detach must be called
 * to stop the loop and unregister the receiver.
 */
package com.bridalio.batteryscreensaver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/*
 *  Class handling the display and update of the views on screen.
 *  Can be used in DreamService or preview.
 */
public class BatteryController
{
    /**
     * Only one of activity and dreamService is set by a given attach call; the code branches on
     * activity != null to choose the host for view lookup and receiver registration.
     */
    Activity activity = null;
    private DreamService dreamService = null;
    private LinearLayout mainLayout;
    /**
     * Block holding the clock, date and battery views; it is the view that is moved, faded and
     * dimmed, and it is package-visible so the listener and task classes can reach it.
     */
    LinearLayout contentLayout;

    private ImageView circleView;
    private TextView percentageView;
    TextView dateView;
    private TextClock timeView;
    private RelativeLayout batteryLayout;
    private BatteryIconDrawable batteryDrawable;
    private BroadcastReceiver batteryReceiver;

    private Context appContext;
    private Random random;

    /**
     * Layout params of contentLayout, fetched once in initViews; updateLayout edits their margins
     * in place and reapplies them.
     */
    private LinearLayout.LayoutParams contentParams;
    /**
     * Pixel sizes reported by MainLayoutListener and ContentLayoutListener; they start at zero, so
     * placement is only meaningful once both layouts have reported a size.
     */
    int mainWidth, mainHeight, contentWidth, contentHeight;
    /**
     * Battery container size from the layout, captured before any scaling so loadPreferences
     * always scales from the original size rather than an already scaled one.
     */
    private int baseWidth, baseHeight;
    /**
     * Physical screen diagonal divided by 7, multiplied into scaleFactor so text and icon grow
     * with screen size.
     */
    private float baseScale;

    Handler handler;
    Format dateFormat;

    private boolean preview;

    /**
     * Opaque colors built from stored HSV settings; the three front RGB ints are the older color
     * keys.
     */
    private int timeColor, percentageColor, dateColor, backColor, frontRed, frontGreen, frontBlue, frontColor;
    private int timeSize, percentageSize, dateSize;
    private float backSizeRatio, frontSizeRatio;
    private float scaleFactor;
    /**
     * Milliseconds between ClockTicker runs.
     */
    long refreshInterval;
    boolean fadeEnabled;
    int fadeDuration;

    Animation fadeInAnimation = null, fadeOutAnimation = null;

    /**
     * Content alpha in the 0..1 range, used for scheduled hour dimming and for dimBriefly.
     */
    float dimAlpha;
    private boolean hourDimmed;
    /**
     * Indexed by hour of day 0..23; true means the content is dimmed during that hour.
     */
    private boolean[] hourFlags = new boolean[24];

    /**
     * Incremented by each dimBriefly call; a DelayedAlphaTask restores alpha only if no later call
     * has bumped it, so only the most recent dim is undone.
     */
    long updateCount;
    boolean moveEnabled;
    /**
     * Battery percent shown in preview mode instead of the real level.
     */
    private int previewPercent;
    /**
     * Picks a margin in [0, bound); a bound of zero or less, as when content is as large as the
     * main layout, yields 0 because Random.nextInt rejects non-positive bounds.
     */
    private int randomOffset(int bound) {
        return bound <= 0 ? 0 : random.nextInt(bound);
    }

    /**
     * Maps settings stored on a 0..255 scale to Android HSV ranges: hue to 0..360 degrees,
     * saturation and value to 0..1. Example: h=128, s=0, v=190 gives hue about 180.7, saturation
     * 0, value about 0.745, a light grey.
     */
    private int hsvToColor(int h, int s, int v) {
        float[] f = { h * 360f / 255f, s / 255f, v / 255f };
        return Color.HSVToColor(f);
    }

    // update battery information.
    void updateBattery(Intent intent) {
        int level;
        int scale;
        // Charging, never full, so a null intent or preview shows level/scale.
        int status = BatteryManager.BATTERY_STATUS_CHARGING;
        int percent;
        boolean batteryFull;

        // Real intent extras are read only outside preview; each extra falls back to -1 when
        // absent.
        if(intent != null && !preview) {
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        else {
            scale = 100;
            level = 0;
        }

        batteryFull = status == BatteryManager.BATTERY_STATUS_FULL;

        // Example: level 57 on scale 200 gives floor(5700 / 200) = 28. A full status shows 100
        // whatever the level.
        percent = batteryFull ? 100 : (int) Math.floor((float)level * 100 / scale);

        // Preview replaces both values; scale is 100 from the else branch, so the icon level
        // matches the shown percent.
        if(preview) {
            percent = previewPercent;
            level = previewPercent;
        }
        // When full, the icon is drawn at its maximum so it agrees with the 100% text.
        level = batteryFull ? scale : level;
        percentageView.setText(percent + "%");

        // The drawable is given the intent's own scale, so level is drawn as a fraction of it
        // without converting to percent.
        batteryDrawable.setMaxLevel(scale);
        batteryDrawable.setLevel(level);
        // Forces the ImageView to redraw with the new drawable level.
        circleView.invalidate();
    }

    /**
     * Removing the handler's pending tasks ends the ClockTicker loop and any move it posted. The
     * receiver is removed from whichever host registered it.
     */
    private void unregister() {
        // Stop updating
        handler.removeCallbacksAndMessages(null);

        if(activity != null)
            activity.unregisterReceiver(batteryReceiver);
        else
            dreamService.unregisterReceiver(batteryReceiver);
    }

    /**
     * Sets hourDimmed from hourFlags for the current local hour of day, which Calendar.HOUR_OF_DAY
     * gives as 0..23.
     */
    private void updateHourDim() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if(hour == 0 || hour == 24)
            hourDimmed = hourFlags[0];
        else
            if(hour >= 0 && hour <= 24)
                hourDimmed = hourFlags[hour];
        else
            hourDimmed = false;
    }

    /**
     * Needs a host and its layout in place first, since every view is looked up by id through the
     * host; it ends by starting the ClockTicker loop.
     */
    private void initViews() {

        hourDimmed = false;

        // Preview uses a fast 100 ms refresh and no fading; loadPreferences reads refresh and fade
        // settings only for non-preview hosts, so these values stay.
        if(preview) {
            refreshInterval = 100;

            fadeEnabled = false;
            fadeDuration = 0;
        }
        else {
            refreshInterval = 30000;
            fadeEnabled = true;
            fadeDuration = 500;
        }

        DisplayMetrics dm = new DisplayMetrics();

        batteryDrawable = new BatteryIconDrawable();
        batteryDrawable.setLevelColor(Color.WHITE);
        batteryDrawable.setChargeColor(Color.WHITE);
        if(activity != null)
            circleView = activity.findViewById(R.id.circle);
        else
            circleView = dreamService.findViewById(R.id.circle);
        circleView.setImageDrawable(batteryDrawable);
        // Starts at 0 of 100 until updateBattery below applies the current battery intent.
        batteryDrawable.setMaxLevel(100);
        batteryDrawable.setLevel(0);
        batteryDrawable.setInsets(0.15f, 0.3f);
        circleView.invalidate();

        if(activity != null) {
            percentageView = activity.findViewById(R.id.percentage);

            batteryReceiver = new ActivityBatteryReceiver(this);
            // registerReceiver returns the current sticky ACTION_BATTERY_CHANGED intent, so the
            // icon shows the real level at once instead of waiting for the next broadcast.
            Intent batt = activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            updateBattery(batt);

            // Keeps the orientation sensor from rotating this activity while it shows the display.
            activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        else {
            percentageView = dreamService.findViewById(R.id.percentage);

            batteryReceiver = new DreamBatteryReceiver(this);
            Intent batt = dreamService.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            updateBattery(batt);
        }

        // Sizes are reset to zero so the layout listeners treat the first measurement as a change
        // and call updateLayout.
        random = new Random();
        contentWidth = 0;
        contentHeight = 0;
        mainWidth = 0;
        mainHeight = 0;
        if(activity != null) {
            mainLayout = activity.findViewById(R.id.main);
            contentLayout = activity.findViewById(R.id.content);
            dateView = activity.findViewById(R.id.text);
            timeView = activity.findViewById(R.id.time);
            dateFormat = DateFormat.getMediumDateFormat(appContext);
            batteryLayout = activity.findViewById(R.id.battcont);
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        else {
            mainLayout = dreamService.findViewById(R.id.main);
            contentLayout = dreamService.findViewById(R.id.content);
            dateView = dreamService.findViewById(R.id.text);
            timeView = dreamService.findViewById(R.id.time);
            dateFormat = DateFormat.getMediumDateFormat(appContext);
            batteryLayout = dreamService.findViewById(R.id.battcont);
            dreamService.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        // Read before loadPreferences resizes the container, so these stay the unscaled layout
        // sizes.
        baseHeight = batteryLayout.getLayoutParams().height;
        baseWidth = batteryLayout.getLayoutParams().width;
        contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        // Each listener stores its view's new size on the controller and re-runs updateLayout when
        // the size changes.
        mainLayout.addOnLayoutChangeListener(new MainLayoutListener(this));
        contentLayout.addOnLayoutChangeListener(new ContentLayoutListener(this));

        // Physical diagonal in inches from pixel counts and per-axis dpi. Example: 1080x1920 px at
        // 420 dpi on both axes gives about 2.57 by 4.57 inches, a diagonal of about 5.24.
        float diagonalInches = (float) Math.sqrt((dm.widthPixels / dm.xdpi) * (dm.widthPixels / dm.xdpi) + (dm.heightPixels / dm.ydpi) * (dm.heightPixels / dm.ydpi));

        // Example: a 5.24 inch diagonal gives about 0.75, so at the default scale of 100 text and
        // icon are drawn at about three quarters of their configured size.
        baseScale = diagonalInches / 7; // device diagonal in inches divided by this value, times scale factor (applied after loading preferences)

        updateHourDim();
        // fade-out effect
        fadeOutAnimation = new AlphaAnimation(1,0);
        fadeOutAnimation.setDuration(fadeDuration);

        // fade-in effect
        fadeInAnimation = new AlphaAnimation(0,1);
        fadeInAnimation.setDuration(fadeDuration);

        // update preferences, and enact the update on views
        loadPreferences();
        // Applies the first placement; the listeners repeat it once real sizes are measured.
        updateLayout();

        // The first fade-in only happens when the content will also be moved, matching the fade
        // cycle in ClockTicker.
        if(fadeEnabled && moveEnabled) {
            contentLayout.setAnimation(fadeInAnimation);
            fadeInAnimation.start();
        }

        // new Handler() binds to the calling thread's Looper, so ticks run on that thread; the
        // first tick comes after one refresh interval.
        handler = new Handler();
        handler.postDelayed(new ClockTicker(this), refreshInterval);
        // The fade-out listener starts the fade-in when fade-out ends, so each hide started by
        // ClockTicker is followed by the content reappearing.
        fadeOutAnimation.setAnimationListener(new FadeOutEndListener(this));

        // Shows the date at once; ClockTicker refreshes it on every tick.
        dateView.setText(dateFormat.format(new Date()));
    }

    /**
     * Dims the content to dimAlpha right away and posts a DelayedAlphaTask that restores full
     * opacity after 2000 ms unless a later call has bumped updateCount. Both the immediate dim and
     * the restore go through activity.runOnUiThread, so the activity host must be set.
     */
    public void dimBriefly() {
        hourDimmed = true;
        updateCount++;
        new Handler().postDelayed(new DelayedAlphaTask(this, updateCount), 2000);
        activity.runOnUiThread(new DimAlphaTask(this));
    }

    /**
     * Inflates the layout against container for its layout params, adds it, then runs initViews so
     * views can be found through the activity. preview selects the fast refresh, no fading and the
     * preference-set battery percent.
     */
    public void attachToActivity(Activity activity, ViewGroup container, boolean preview) {
        this.preview = preview;
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
        container.addView(LayoutInflater.from(this.appContext).inflate(R.layout.main, container, false));
        initViews();
    }

    /**
     * A dream host is never in preview; setContentView makes the dream window hold the layout
     * before initViews looks up its views.
     */
    public void attachToDream(DreamService dream) {
        this.preview = false;
        this.dreamService = dream;
        this.appContext = this.dreamService.getApplicationContext();
        this.dreamService.setContentView(R.layout.main);
        initViews();
    }

    /**
     * Should be paired with each attach; until it runs, the ticker keeps reposting and the battery
     * receiver stays registered.
     */
    public void detach() {
        unregister();
    }

    /**
     * Called from initViews, both layout listeners, ClockTicker directly and TickerRefreshTask.
     * Centered example: main 1080 wide and content 600 wide gives a left margin of 240; with
     * moving enabled the left margin is random in [0, 480).
     */
    public void updateLayout() {
        if(preview)
        {
            int xOffset = (mainWidth - contentWidth) / 2;
            int yOffset = (mainHeight - contentHeight) / 2;
            contentParams.setMargins(xOffset, yOffset, 0, 0);
        }
        else {
            if(!moveEnabled) {
                int xOffset = (mainWidth - contentWidth) / 2;
                int yOffset = (mainHeight - contentHeight) / 2;
                contentParams.setMargins(xOffset, yOffset, 0, 0);
            }
            else {
                int moveMaxWidth = mainWidth - contentWidth;
                int moveMaxHeight = mainHeight - contentHeight;
                contentParams.setMargins(randomOffset(moveMaxWidth), randomOffset(moveMaxHeight), 0, 0);
            }
            // Alpha is changed only when the hour's dim state flips, so a regular tick does not
            // overwrite an alpha set elsewhere.
            boolean lastHourDim = hourDimmed;
            updateHourDim();
            if(lastHourDim != hourDimmed)
                contentLayout.setAlpha(hourDimmed ? dimAlpha : 1.0f);
        }
        // Reapplying the params triggers a new layout pass; ContentLayoutListener calls back only
        // on a size change, so a pure margin move does not loop.
        contentLayout.setLayoutParams(contentParams);
    }

    /**
     * Reads every appearance setting and applies it to the views; initViews calls it, and it can
     * be called again to apply changed settings. Keys missing from storage fall back to the
     * defaults in the options XML and then to the literals given here.
     */
    public void loadPreferences() {
        // With readAgain true the options XML is read on every call, but only keys with no stored
        // value are filled; values already set are kept.
        PreferenceManager.setDefaultValues(activity!=null? activity : dreamService, R.xml.options, true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);

        int hue = sp.getInt("time_hue", 128);
        int sat = sp.getInt("time_sat", 0);
        int c = sp.getInt("time_c", 190);
        timeColor = hsvToColor(hue, sat, c);

        hue = sp.getInt("percentage_hue", 128);
        sat = sp.getInt("percentage_sat", 0);
        c = sp.getInt("percentage_c", 200);
        percentageColor = hsvToColor(hue, sat, c);

        hue = sp.getInt("date_hue", 128);
        sat = sp.getInt("date_sat", 0);
        c = sp.getInt("date_c", 150);
        dateColor = hsvToColor(hue, sat, c);

        hue = sp.getInt("back_hue", 128);
        sat = sp.getInt("back_sat", 0);
        c = sp.getInt("back_c", 65);
        backColor = hsvToColor(hue, sat, c);

        frontRed = sp.getInt("front_red", 0);
        frontGreen = sp.getInt("front_green", 150);
        frontBlue = sp.getInt("front_blue", 200);

        // If any HSV key for the front color is missing, the color comes from the older RGB keys
        // through an HSV round trip; otherwise the stored HSV values are used.
        if(sp.getInt("front_hue", -1) == -1
            || sp.getInt("front_sat", -1) == -1
            || sp.getInt("front_c", -1) == -1) {
            float[] hsv_array = new float[3];
            Color.RGBToHSV(frontRed, frontGreen, frontBlue, hsv_array);
            frontColor = Color.HSVToColor(hsv_array);
        }
        else {
            int front_hue = sp.getInt("front_hue", 138);
            int front_sat = sp.getInt("front_sat", 255);
            int front_c = sp.getInt("front_c", 92);
            frontColor = hsvToColor(front_hue, front_sat, front_c);
        }

        // A comma-separated list of hours; for example "22,23,0" dims the content during those
        // three hours.
        String hoursString = sp.getString("hours", "");
        String[] hours = hoursString.split(",");

        // All flags are cleared first so hours removed from the setting stop dimming.
        for(int i = 0; i < 24; i++) {
            hourFlags[i] = false;
        }

        // An empty setting means no dimmed hours.
        if(!hoursString.isEmpty()) {
            for(int i = 0; i < hours.length; i++) {
                int chosenHour = -1;
                try {
                    chosenHour = Integer.parseInt(hours[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Entries that fail to parse stay at -1 and, like numbers outside 0..23, are
                // logged and skipped; an entry with surrounding spaces also fails to parse.
                if(chosenHour >= 0 && chosenHour < 24) {
                    hourFlags[chosenHour] = true;
                }
                else {
                    IndexOutOfBoundsException iob = new IndexOutOfBoundsException("Chosen hour \"" +
                        hours[i] + "\" not within 24 hour limit.");
                    iob.printStackTrace();
                }
            }
        }

        // Stored as a percent, so the default 20 gives an alpha of 0.2.
        dimAlpha = sp.getInt("hourdim", 20) / 100f;
        moveEnabled = sp.getBoolean("move", true);

        // Percent settings become fractions passed to the drawable's setInsets; for example 30
        // becomes 0.3.
        backSizeRatio = sp.getInt("back_size", 30) / 100f;
        frontSizeRatio = sp.getInt("front_size", 25) / 100f;

        timeSize = sp.getInt("time_size", 70);
        dateSize = sp.getInt("date_size", 26);
        percentageSize = sp.getInt("percentage_size", 70);

        previewPercent = sp.getInt("previewper", 65);

        // Example: scale 150 with baseScale 0.75 gives 1.125, so a time size of 70 becomes a 78.75
        // sp text size.
        scaleFactor = sp.getInt("scale", 100) / 100f * baseScale;

        if(!preview) {
            // The refresh setting is stored as seconds in a string, so "30" becomes 30000 ms.
            refreshInterval = Integer.parseInt(sp.getString("refresh", "30")) * 1000;

            fadeEnabled = sp.getBoolean("fadetransition", true);

            fadeDuration = Integer.parseInt(sp.getString("fadeduration", "500"));
            // Updates the existing animations in place so a reload changes the fade length without
            // rebuilding them.
            if(fadeOutAnimation != null) fadeOutAnimation.setDuration(fadeDuration);
            if(fadeInAnimation != null) fadeInAnimation.setDuration(fadeDuration);
        }
        else
            updateBattery(null); // update preview

        percentageView.setTextColor(percentageColor);
        dateView.setTextColor(dateColor);
        timeView.setTextColor(timeColor);
        batteryDrawable.setInsets(frontSizeRatio, backSizeRatio);
        batteryDrawable.setLevelColor(frontColor);
        batteryDrawable.setChargeColor(backColor);

        percentageView.setTextSize(percentageSize * scaleFactor);
        timeView.setTextSize(timeSize * scaleFactor);
        dateView.setTextSize(dateSize * scaleFactor);

        // Example: a base height of 200 px with a scale factor of 1.125 becomes 225 px.
        batteryLayout.getLayoutParams().height = (int) (baseHeight * scaleFactor);
        batteryLayout.getLayoutParams().width = (int) (baseWidth * scaleFactor);

        // Redraws the icon with the new insets and colors.
        circleView.invalidate();
    }
}
