/*
 * Runs one clock cycle: refreshes the date, then either fades out, moves the content while hidden
 * and fades back in, or moves it immediately, and reposts itself. With fading, the next run waits
 * refreshInterval plus two fade durations, covering both fades.
 */
package com.bridalio.batteryscreensaver;

import java.util.Date;

class ClockTicker implements Runnable {
    final BatteryController controller;

    ClockTicker(BatteryController controller){
        this.controller=controller;
    }

    @Override
    public void run() {
        controller.dateView.setText(controller.dateFormat.format(new Date()));
        if(controller.fadeEnabled && controller.moveEnabled) {
            // Posted one fade duration ahead, so the move lands when the fade-out has just ended.
            controller.handler.postDelayed(new TickerRefreshTask(this), controller.fadeDuration);
            controller.contentLayout.startAnimation(controller.fadeOutAnimation);
            controller.handler.postDelayed(this, controller.refreshInterval + controller.fadeDuration * 2);
        }
        else {
            controller.updateLayout();
            controller.handler.postDelayed(this, controller.refreshInterval);
        }
    }
}
