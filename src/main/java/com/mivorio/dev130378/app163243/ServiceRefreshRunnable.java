/*
 * Calls refresh and then update on the host's controller, in that order, each time it runs.
 */
package com.mivorio.dev130378.app163243;

final class ServiceRefreshRunnable implements Runnable {
    final RadioHost radioRef;

    ServiceRefreshRunnable(RadioHost host) {
        radioRef = host;
    }

    @Override
    public void run() {
        radioRef.controller.refresh();
        radioRef.controller.update();
    }
}
