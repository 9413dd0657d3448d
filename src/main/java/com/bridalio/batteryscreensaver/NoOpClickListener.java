/*
 * Serves as the no-button handler of the restore-defaults confirmation; doing nothing lets the
 * dialog close with preferences unchanged.
 */
package com.bridalio.batteryscreensaver;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	final DefaultsPreferenceClickListener owner;

	NoOpClickListener(DefaultsPreferenceClickListener p_owner)
	{
		owner = p_owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		/* do nothing */
	}

}
