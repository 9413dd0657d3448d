/*
 * Copies each tick or untick in the multi-choice dialog into the owning preference's
 * checkedStates, at the item's position, for onDialogClosed to read.
 */
package com.bridalio.batteryscreensaver;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener
{
	final ListPreferenceMultiple preference;

	ChoiceClickListener(ListPreferenceMultiple p_parent)
	{
		preference = p_parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean val)
	{
		preference.checkedStates[which] = val;
	}
}
