/*
 * Moves the content mid-cycle; ClockTicker posts it so it runs once the fade-out has finished.
 */
package com.bridalio.batteryscreensaver;

class TickerRefreshTask implements Runnable {
    final ClockTicker ticker;

    TickerRefreshTask(ClockTicker ticker) {
        this.ticker=ticker;
    }

    @Override
    public void run() {
        ticker.controller.updateLayout();
    }
}
