/*
 * Wraps a deferred AudioService.prepare call with the URI captured at construction, so it can run
 * later.
 */
package com.mivorio.dev130378.app163243;

final class PrepareRunnable implements Runnable {
    final AudioService service;
    final String uri;
    PrepareRunnable(AudioService service, String uri) {
        this.service = service;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.service.prepare(uri);
    }
}
