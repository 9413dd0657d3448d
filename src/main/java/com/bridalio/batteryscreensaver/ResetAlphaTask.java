/*
 * Returns the content block to full opacity; DelayedAlphaTask runs it on the activity's UI thread.
 */
package com.bridalio.batteryscreensaver;

class ResetAlphaTask implements Runnable {
    final DelayedAlphaTask task;

    ResetAlphaTask(DelayedAlphaTask task){
        this.task=task;
    }

    @Override
    public void run() {
        task.controller.contentLayout.setAlpha(1f);
    }
}
