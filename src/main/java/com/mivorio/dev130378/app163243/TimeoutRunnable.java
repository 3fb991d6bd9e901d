/*
 * Defers AudioService.handleTimeout so the service's timeout handling can be posted and run later.
 */
package com.mivorio.dev130378.app163243;

final class TimeoutRunnable implements Runnable {
    final AudioService service;
    TimeoutRunnable(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.handleTimeout();
    }
}
