/*
 * Handles a tap on the restore-defaults preference by showing a yes/no confirmation dialog on the
 * Settings activity. Yes goes to ResetDefaultsClickListener and no to NoOpClickListener, each
 * given this listener so it can reach the fragment.
 */
package com.bridalio.batteryscreensaver;

import android.app.AlertDialog;
import android.preference.Preference;

class DefaultsPreferenceClickListener implements Preference.OnPreferenceClickListener
{
	final SettingsFragment fragment;

	DefaultsPreferenceClickListener(SettingsFragment p_fragment)
	{
		fragment = p_fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		new AlertDialog.Builder(fragment.settings).setTitle(fragment.getString(R.string.defaults_conf)).setMessage(fragment.getString(R.string.defaults_info)).setPositiveButton(android.R.string.yes, new ResetDefaultsClickListener(this))
				.setNegativeButton(android.R.string.no, new NoOpClickListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();

		// Returning true marks the click as handled.
		return true;
	}

}
