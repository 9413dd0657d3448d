/*
 * Runs the battery display as a system screen saver. When the dream window attaches, it loads
 * preferences and makes the dream non-interactive and full-screen. It then hands itself to a new
 * BatteryController, which is released when the window detaches.
 */
package com.bridalio.batteryscreensaver;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.view.View;

public class Daydream extends DreamService {

   private BatteryController controller = null;

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // With readAgain true, defaults from the options XML fill in any keys not yet stored, so the
      // read below has a value to use.
      PreferenceManager.setDefaultValues(this, R.xml.options, true);
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      
      setInteractive(false);
      setFullscreen(true);
      // The dim setting defaults to true, which keeps the screen dimmed.
      setScreenBright(!preferences.getBoolean("dim", true));
      try {
         /* immersive full-screen flags with hidden navigation, available from API 19 */
         getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 8
               : View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      } catch(Exception e) {
    	  // A failure to set the flags is only logged; the dream still starts with its controller.
    	  e.printStackTrace();
      }
      controller = new BatteryController();
      controller.attachToDream(this);
   }

   @Override
   public void onDetachedFromWindow() {
      // Relies on onAttachedToWindow having created the controller.
      controller.detach();
      controller = null;
      super.onDetachedFromWindow();
   }


}
