/*
 * Makes a text-entry preference store and read an int: the edit box takes only digits, the shown
 * text comes from the saved int, and typed text is saved as an int.
 */
package com.bridalio.batteryscreensaver;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A number field whose value is stored as an int, since the app reads these keys with getInt.
 * An emptied field keeps the saved value.
 */
public class IntPreference extends EditTextPreference {

    public IntPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The passed default is ignored, so the box shows 0 when no int is saved.
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        // Empty text returns true without writing anything, so the saved int stays as it was.
        return value.isEmpty() || persistInt(Integer.parseInt(value));
    }
}
