/*
 * Turns a ListPreference into a multi-select list whose stored value is the chosen entry values
 * joined by commas. onPrepareDialogBuilder parses the stored string into checkedStates.
 * ChoiceClickListener then updates that array as items are toggled, and onDialogClosed joins the
 * ticked values on confirmation. checkedStates must match the entry values in length, which dialog
 * preparation enforces.
 */
package com.bridalio.batteryscreensaver;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;

public class ListPreferenceMultiple extends ListPreference 
{


	/**
	 * The initializer runs after the superclass constructor has read the XML attributes, so the
	 * array is sized from the declared entries.
	 */
	boolean[] checkedStates = new boolean[getEntries().length];

	public ListPreferenceMultiple(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		CharSequence[] entryValues = getEntryValues();

		if (positiveResult && entryValues != null) {
			StringBuffer value = new StringBuffer();

			// With values a, b, c and a and c ticked, the buffer becomes "a,c,"; the trailing
			// comma is cut below to give "a,c".
			for (int i=0; i<entryValues.length; i++) {
				if (checkedStates[i] == true) {
					value.append(entryValues[i]).append(",");
				}
			}

			// The change listener receives the buffer before the trailing comma is removed; the
			// value is stored only if it accepts.
			if (callChangeListener(value)) {
				String val = value.toString();
				// An empty string means nothing was ticked and is stored as is.
				if (!val.isEmpty()) val = val.substring(0, val.length()-1);

				setValue(val);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries      = getEntries();
		CharSequence[] entryValues  = getEntryValues();

		if (entries == null || entryValues == null || checkedStates.length != entryValues.length) {
			throw new IllegalStateException("ListPreferenceMultiple entry and value array mismatch.");
		}

	    // Ticks left from a cancelled dialog are cleared, so only the stored values show ticked.
	    Arrays.fill(checkedStates, false);
	    String[] checkedCells;
	    if("".equals(getValue())){
	    	checkedCells = null;
	    } else {
	    	checkedCells = getValue().split(",");
	    }
	    
		if (checkedCells != null)
		{
			for (int j = 0; j < checkedCells.length; j++)
			{
				// Trimming lets stored values carry spaces after commas; the break means duplicate
				// entry values tick only their first position.
				String checkedItem = checkedCells[j].trim();
				
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence value = entryValues[i];

					if (value.equals(checkedItem)) {
						checkedStates[i] = true;
						break;
					}
				}				
			}
		}

		builder.setMultiChoiceItems(entries, checkedStates, new ChoiceClickListener(this));
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// Resizing drops all previous ticks.
		checkedStates = new boolean[entries.length];
	}


	@Override
	public void setEntryValues(CharSequence[] entryValues) {
		super.setEntryValues(entryValues);

		// Marks stored values without clearing earlier ticks; onPrepareDialogBuilder clears and
		// rebuilds the array before each dialog.
		CharSequence[] values = getEntryValues();
		String[] checkedCells;
	    if("".equals(getValue())){
	    	checkedCells = null;
	    } else {
	    	checkedCells = getValue().split(",");
	    }
	    
		if (values != null && checkedCells != null)
		{
			for (int j = 0; j < checkedCells.length; j++)
			{
				String checkedItem = checkedCells[j].trim();
				
				for (int i = 0; i < values.length; i++) {
					CharSequence value = values[i];

					if (value.equals(checkedItem)) {
						checkedStates[i] = true;
						break;
					}
				}				
			}
		}
	}
}
