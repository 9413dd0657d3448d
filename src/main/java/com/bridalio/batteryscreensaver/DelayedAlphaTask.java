/*
 * Restores full content opacity after dimBriefly, but only while updateCount still equals the
 * snapshot, so an older dim's task does nothing after a newer dim.
 */
package com.bridalio.batteryscreensaver;

class DelayedAlphaTask implements Runnable {
    final long snapshot;
    final BatteryController controller;

    DelayedAlphaTask(BatteryController controller, long snapshot){
        this.snapshot = snapshot;
        this.controller = controller;
    }

    @Override
    public void run() {
        if(snapshot == controller.updateCount && controller.activity!=null) {
            controller.activity.runOnUiThread(new ResetAlphaTask(this));
        }
    }
}
