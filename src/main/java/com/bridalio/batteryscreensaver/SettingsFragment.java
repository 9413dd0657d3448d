/*
 * Shows the preference screens for the owning Settings activity and asks it to refresh its view on
 * every preference change. onCreate loads the options resource the activity chooses, binds the
 * sub-screen buttons, hides the older RGB front color entries and converts any stored RGB front
 * color into the HSV keys that BatteryController reads. The change listener is registered only
 * between onResume and onPause, and changes are forwarded only once setSettings has supplied the
 * activity.
 */
package com.bridalio.batteryscreensaver;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

/** 
 * Subclass of the PreferenceFragment, used to display the settings.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Null until setSettings is called; change notifications are dropped while it is null.
     */
    Settings settings = null;

    /**
     * Does nothing when the loaded resource has no preference with that key.
     */
    private void bindSubScreen(String b_key, int screen) {
        Preference sub = findPreference(b_key);
        if(sub != null)
            sub.setOnPreferenceClickListener(new OptionSelectListener(this, this, screen));
    }
    /**
     * Removes the child only when both the group and the child preference are found.
     */
    private void removeFromGroup(String pg_key, String c_key) {
        PreferenceGroup spg = (PreferenceGroup) findPreference(pg_key);
        if(spg != null) {
            Preference p = findPreference(c_key);
    
            if(p != null)
                spg.removePreference(p);
        }
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The cast requires this fragment to be hosted by a Settings activity.
        addPreferencesFromResource(((Settings)getActivity()).getOptionsResId());
        bindSubScreen("front_sub_b", R.xml.front_sub);
        bindSubScreen("back_sub_b", R.xml.back_sub);
        bindSubScreen("percentage_sub_b", R.xml.percentage_sub);
        bindSubScreen("time_sub_b", R.xml.time_sub);
        removeFromGroup("front_sub", "front_red");
        removeFromGroup("front_sub", "front_green");
        removeFromGroup("front_sub", "front_blue");
        
        // update to new hsv value scheme. if already updated, this won't do anything.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Runs only while a front HSV key is missing. Example: the default RGB (0, 150, 200) gives
        // hue 195 degrees and saturation 1, stored as 138 and 255 on the 0..255 scale.
        if(sp.getInt("front_hue", -1) == -1
            || sp.getInt("front_sat", -1) == -1
            || sp.getInt("front_c", -1) == -1) {

            int r = sp.getInt("front_red", 0);
            int g = sp.getInt("front_green", 150);
            int b = sp.getInt("front_blue", 200);
            float[] hsv_array = new float[3];

            Color.RGBToHSV(r, g, b, hsv_array);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("front_hue", (int) (255 * hsv_array[0] / 360));
            editor.putInt("front_sat", (int) (255 * hsv_array[1]));
            editor.putInt("front_c", (int) (hsv_array[2] * 255));
            // commit writes synchronously, so the HSV keys are stored when it returns.
            editor.commit();
        }
        
        Preference restorePrefs = findPreference("defaults");
        if(restorePrefs != null)
            restorePrefs.setOnPreferenceClickListener(new DefaultsPreferenceClickListener(this));
        
        // Only this preference gets its own change listener; every other change reaches
        // onSharedPreferenceChanged.
        Preference hourdimPref = findPreference("hourdim");
        if(hourdimPref != null) {
            hourdimPref.setOnPreferenceChangeListener(new SettingsRefreshListener(this));
        }
    }
    
    @Override
    public void onPause() {
        // Unregistered before super.onPause to mirror the registration in onResume, so no changes
        // are delivered while paused.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if(settings != null)
            settings.refreshView();
    }
    Settings getSettings() {
        return settings;
    }
    void setSettings(Settings _settings) {
        this.settings = _settings;
    }
}
