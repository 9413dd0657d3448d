/*
 * Starts the fade-in when a fade-out on the content block ends, completing the hide, move and show
 * cycle that ClockTicker starts; repeat and start events are ignored.
 */
package com.bridalio.batteryscreensaver;

import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener {
    final BatteryController controller;

    FadeOutEndListener(BatteryController controller){
        this.controller=controller;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        controller.contentLayout.startAnimation(controller.fadeInAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
