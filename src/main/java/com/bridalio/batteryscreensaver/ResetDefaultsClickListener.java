/*
 * Carries out the confirmed reset: it wipes every shared preference, refills defaults from the
 * options XML, and rebuilds the settings screen. Each step goes through the Settings activity
 * reached via the owning listener's fragment.
 */
package com.bridalio.batteryscreensaver;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ResetDefaultsClickListener implements DialogInterface.OnClickListener
{
	final DefaultsPreferenceClickListener owner;

	ResetDefaultsClickListener(DefaultsPreferenceClickListener p_owner)
	{
		owner = p_owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Settings mySettings = owner.fragment.settings;
		// The fragment may not yet have its Settings; then the confirmation does nothing.
		if (mySettings != null)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mySettings);
			// commit writes synchronously, so the store is empty before the defaults are reloaded
			// into it.
			preferences.edit().clear().commit();
			PreferenceManager.setDefaultValues(owner.fragment.settings, R.xml.options, true);
			owner.fragment.settings.showSettingsFragment();
		}
	}
}
