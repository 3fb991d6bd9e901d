package com.mivorio.dev130378.app163243;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a bound service of this app hands its clients; they cast getService() to the
 * service's class.
 */
public final class LocalBinder extends Binder {
    private final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
