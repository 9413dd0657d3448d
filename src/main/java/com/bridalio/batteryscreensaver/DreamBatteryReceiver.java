/*
 * Passes each battery-changed broadcast to the controller for the dream-hosted display, where
 * updateBattery recomputes the percentage text and the icon level.
 */
package com.bridalio.batteryscreensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DreamBatteryReceiver extends BroadcastReceiver {
    final BatteryController controller;

    DreamBatteryReceiver(BatteryController controller){
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.updateBattery(intent);
    }
}
