/*
 * Stores the outer layout's width and height on the controller whenever they change, including the
 * first measurement, and re-runs updateLayout so centering and random placement use the new
 * bounds.
 */
package com.bridalio.batteryscreensaver;

import android.view.View;

class MainLayoutListener implements View.OnLayoutChangeListener {
    final BatteryController controller;

    MainLayoutListener(BatteryController controller){
        this.controller=controller;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(controller.mainWidth != right - left || controller.mainHeight != bottom - top) {
            controller.mainWidth = right - left;
            controller.mainHeight = bottom - top;
            controller.updateLayout();
        }

    }
}
