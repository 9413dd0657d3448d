/*
 * On a tap, switches the target fragment's Settings activity to another preference screen
 * resource. That makes Settings flag a pending return and refresh. If the fragment has no Settings
 * yet, the tap is consumed with no effect.
 */
package com.bridalio.batteryscreensaver;

import android.preference.Preference;

class OptionSelectListener implements Preference.OnPreferenceClickListener
{

	final SettingsFragment owner, target;
	final int optionsResId;

	OptionSelectListener(SettingsFragment p_owner, SettingsFragment p_target, int p_optionsResId)
	{
		owner = p_owner;
		target = p_target;
		optionsResId = p_optionsResId;
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		if (target.getSettings() != null)
		{
			target.getSettings().setOptionsResId(optionsResId);
		}

		return true;
	}

}
