/*
 * Records the content block's measured size on the controller and re-runs updateLayout only when
 * width or height changes, so the margin updates it triggers do not loop through further layout
 * passes.
 */
package com.bridalio.batteryscreensaver;

import android.view.View;

class ContentLayoutListener implements View.OnLayoutChangeListener {
    final BatteryController controller;

    ContentLayoutListener(BatteryController controller){
        this.controller=controller;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(controller.contentWidth != right - left || controller.contentHeight != bottom - top) {
            controller.contentWidth = right - left;
            controller.contentHeight = bottom - top;
            controller.updateLayout();
        }

    }
}
