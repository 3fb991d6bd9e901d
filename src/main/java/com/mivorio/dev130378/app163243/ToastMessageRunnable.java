/*
 * Shows the stored message as a short toast, using the RSS service as context, each time it runs.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class ToastMessageRunnable implements Runnable {
    String message;

    final RssService service;

    public ToastMessageRunnable(RssService service, String message1) {
        this.service = service;
        message = message1;
    }

    public final void run() {
        Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
    }
}
