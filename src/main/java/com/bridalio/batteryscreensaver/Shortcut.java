/*
 * Acts as a launcher entry with no window of its own. If the system screen saver is enabled and
 * set to this package's Daydream, it opens Settings. Otherwise it sends the user to the system
 * dream settings, falls back to display settings, and finally shows a toast. It then finishes at
 * once.
 */
package com.bridalio.batteryscreensaver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class Shortcut extends Activity
{

	public void launchSettings()
	{
		boolean screenSaverEnabled = false;

		// A missing setting returns -1, which counts as disabled just like 0.
		int result = android.provider.Settings.Secure.getInt(getContentResolver(), "screensaver_enabled", -1);

		if (result == 1)
		{
			screenSaverEnabled = true;
		}

		if (screenSaverEnabled)
			/* check if the chosen screen saver is this one */
			screenSaverEnabled = "com.bridalio.batteryscreensaver/com.bridalio.batteryscreensaver.Daydream".equals(android.provider.Settings.Secure.getString(getContentResolver(), "screensaver_components"));
		if (screenSaverEnabled)
		{/* Run settings intent */
			startActivity(new Intent(this, Settings.class));
		}
		else
		{
			/* Choose the screen saver */
			try
			{
				final Intent intent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					intent = new Intent(android.provider.Settings.ACTION_DREAM_SETTINGS);
				}
				else
				{
					intent = new Intent(android.provider.Settings.ACTION_DREAM_SETTINGS);
				}
				// The toast tells the user what to pick in the screen that opens next.
				Toast.makeText(this, R.string.dreamsettings, Toast.LENGTH_LONG).show();
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				try
				{/* some Android versions don't have Screen Saver settings */
					// Display settings are the fallback when no dream settings screen exists.
					final Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);

					Toast.makeText(this, R.string.displaysettings, Toast.LENGTH_LONG).show();
					startActivity(intent);
				}
				catch (ActivityNotFoundException e2)
				{
					/* neither settings screen exists */
					Toast.makeText(this, R.string.nosettings, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		launchSettings();
		// Finishing right away means Back from whichever screen was opened does not return here.
		finish();
	}

}
