/*
 * Forwards each battery-changed broadcast to the controller that created it, for the
 * activity-hosted display, where updateBattery redraws percentage and icon.
 */
package com.bridalio.batteryscreensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityBatteryReceiver extends BroadcastReceiver {
    final BatteryController controller;

    ActivityBatteryReceiver(BatteryController controller){
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.updateBattery(intent);
    }
}
