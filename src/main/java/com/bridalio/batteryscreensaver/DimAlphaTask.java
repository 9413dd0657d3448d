/*
 * Sets the content block's alpha to dimAlpha; dimBriefly runs it on the activity's UI thread.
 */
package com.bridalio.batteryscreensaver;

class DimAlphaTask implements Runnable {
    final BatteryController controller;

    DimAlphaTask(BatteryController controller){
        this.controller=controller;
    }

    @Override
    public void run() {
        controller.contentLayout.setAlpha(controller.dimAlpha);
    }
}
