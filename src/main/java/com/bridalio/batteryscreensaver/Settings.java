/*
 * Hosts the preferences screen beside a live preview drawn by a BatteryController attached in
 * onCreate. Preference changes call scheduleRefresh to reload the controller shortly afterwards.
 * setOptionsResId switches to another preference resource and sets needsRefresh, so Back or Up
 * first returns to the default resource instead of leaving. A marker file in private storage
 * records whether isFirstLaunch has been called before.
 */
package com.bridalio.batteryscreensaver;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Settings extends Activity
{

	public static void showBanner(final Context activity, final ViewGroup container)
	{

	}	

	BatteryController controller = null;
	boolean needsRefresh = false;
	/**
	 * Preference screen resource currently shown; defaultResId is the screen that Back returns to.
	 */
	int optionsResId = R.xml.options;
	final int defaultResId = R.xml.options;
	SettingsFragment settingsFragment;

	private boolean hasFile(String p_szName)
	{
		File f = new File(this.getFilesDir().getAbsolutePath(), p_szName);

		if (f.exists())
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns false if the file cannot be opened or written; the content is written with the
	 * platform default charset.
	 */
	private boolean writeFile(String p_szName, String p_szContent)
	{
		FileOutputStream outputStream;

		try
		{
			outputStream = this.openFileOutput(p_szName, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e1)
		{
			return false;
		}

		try
		{
			outputStream.write(p_szContent.getBytes());
			outputStream.close();
		}
		catch (IOException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the file is missing or a read fails; each line is rejoined with a newline,
	 * including one after the last.
	 */
	private String readFile(String p_szName)
	{
		FileInputStream fis;

		try
		{
			fis = this.openFileInput(p_szName);
		}
		catch (FileNotFoundException e1)
		{
			return null;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
			reader.close();
		}
		catch (IOException e)
		{
			return null;
		}

		return sb.toString();
	}

	/**
	 * Returns true, consuming the key, only while a non-default screen is shown, after switching
	 * back to the default one.
	 */
	private boolean handleBack()
	{
		if (needsRefresh)
		{
			optionsResId = defaultResId;
			needsRefresh = false;
			refreshPreview();

			return true;
		}
		return false;
	}

	private void updateOrientation()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LinearLayout direction = findViewById(R.id.direction);
		// Landscape screens lay preview and settings side by side; others stack them.
		if (metrics.widthPixels > metrics.heightPixels)
		{
			direction.setOrientation(LinearLayout.HORIZONTAL);
		}
		else
		{
			direction.setOrientation(LinearLayout.VERTICAL);
		}
	}

	private void refreshPreview()
	{
		runOnUiThread(new SettingsFragmentTask(this));
	}

	public void scheduleRefresh()
	{
		// The handler is bound to the calling thread's looper. The 10 ms delay lets a preference
		// change finish saving, since change listeners run before the new value is stored.
		new Handler().postDelayed(new SettingsUpdateTask(this), 10);
	}

	public void setOptionsResId(int p_OptionsResId)
	{
		optionsResId = p_OptionsResId;
		needsRefresh = true;
		refreshPreview();
	}

	/**
	 * Creates the marker as a side effect, so only the first call ever returns true, even if the
	 * write fails silently.
	 */
	public boolean isFirstLaunch()
	{
		if (hasFile("firstlaunch"))
		{
			return false;
		}

		writeFile("firstlaunch", "true");

		return true;
	}

	public int getOptionsResId()
	{
		return optionsResId;
	}

	public void showSettingsFragment()
	{
		FragmentManager mFragmentManager = getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		settingsFragment = new SettingsFragment();
		mFragmentTransaction.replace(R.id.settings, settingsFragment);
		mFragmentTransaction.commit();

		// The fragment transaction commits asynchronously, so the fragment gets its Settings
		// reference before it is attached.
		settingsFragment.setSettings(this);
		refreshView();
	}

	public void refreshView()
	{
		// Depends on onCreate having created the controller.
		controller.loadPreferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		RelativeLayout preview = findViewById(R.id.preview);

		updateOrientation();

		controller = new BatteryController();
		// Must run before refreshPreview, whose tasks go through this controller.
		controller.attachToActivity(this, preview, true);

		optionsResId = defaultResId;
		needsRefresh = false;
		refreshPreview();
		if (!isFirstLaunch())
		{
		}

		RelativeLayout adview = findViewById(R.id.banneradvert);
		showBanner(this, adview);

	}

	@Override
	protected void onDestroy()
	{
		controller.detach();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back leaves the activity only when no sub-screen needs closing.
			if (handleBack()) { return true; }
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The Up button follows the same rule as Back.
			if (handleBack()) { return true; }
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
