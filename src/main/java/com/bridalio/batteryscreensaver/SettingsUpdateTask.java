/*
 * Triggers the controller's brief dim, which restores full opacity about two seconds later.
 */
package com.bridalio.batteryscreensaver;

class SettingsUpdateTask implements Runnable {
    final Settings activity;

    SettingsUpdateTask(Settings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.controller.dimBriefly();
    }
}
