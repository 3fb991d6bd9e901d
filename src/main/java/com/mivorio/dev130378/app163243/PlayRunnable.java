/*
 * Wraps a deferred AudioService.play call with the URI captured at construction, so it can run
 * later.
 */
package com.mivorio.dev130378.app163243;

final class PlayRunnable implements Runnable {
    final AudioService service;
    final String uri;
    PlayRunnable(AudioService service, String uri) {
        this.service = service;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.service.play(uri);
    }
}
