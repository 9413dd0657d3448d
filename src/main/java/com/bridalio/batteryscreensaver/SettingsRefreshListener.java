/*
 * Reacts to any preference change by asking the Settings activity for a delayed preview refresh.
 * Returning true means the new value is always saved, even when no Settings is attached.
 */
package com.bridalio.batteryscreensaver;

import android.preference.Preference;

class SettingsRefreshListener implements Preference.OnPreferenceChangeListener
{

	final SettingsFragment fragment;

	SettingsRefreshListener(SettingsFragment p_fragment)
	{
		fragment = p_fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		Settings mySettings = fragment.settings;
		if (mySettings != null)
		{
			mySettings.scheduleRefresh();
		}

		return true;
	}

}
