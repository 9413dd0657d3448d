/*
 * Replaces the settings container with a new SettingsFragment and links it back to the Settings
 * activity; the up button follows needsRefresh, and a missing ActionBar is tolerated.
 */
package com.bridalio.batteryscreensaver;

import android.app.ActionBar;

class SettingsFragmentTask implements Runnable {
    final Settings activity;

    SettingsFragmentTask(Settings activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        ActionBar actionBar = activity.getActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(activity.needsRefresh);
        }
        catch(NullPointerException ignored)
        {
            // No ActionBar available.
        }
        // The field is assigned inside the call, so setSettings runs right after the asynchronous
        // commit is scheduled.
        activity.getFragmentManager().beginTransaction()
            .replace(R.id.settings, activity.settingsFragment = new SettingsFragment()).commit();
        if(activity.settingsFragment != null)
        {
            activity.settingsFragment.setSettings(activity);
        }
    }
}
