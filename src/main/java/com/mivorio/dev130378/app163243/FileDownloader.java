/*
 * onStartCommand runs on the main thread for each intent before it is queued, while onHandleIntent
 * runs the downloads one by one on a worker thread. The two share downloadingUri and listener,
 * which are volatile for that reason. A CANCEL sets the listener's done flag, which the copy loop
 * sees through update. After the copy, the final action is chosen, the partial file is deleted
 * unless the action is DOWNLOADED, and the result is broadcast.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one download at a time, and tells the FileDownloader broadcasts
 * DOWNLOADING, DOWNLOADED, CANCELLED or ERROR. A reply whose MIME type is in
 * UNACCEPTABLE_MIME_TYPES is an error. The CANCEL action stops the running download of its
 * FROM_URI.
 */
public class FileDownloader extends IntentService {
    private static final String CANCEL = "com.mivorio.dev130378.app163243.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.mivorio.dev130378.app163243.FileDownloader.broadcast.";
    private static final String EXTRA = "com.mivorio.dev130378.app163243.extra.";

    private volatile String downloadingUri;
    private volatile DownloadListener listener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel is acted on here: in the queue it would wait for the download it cancels.
        DownloadListener current = listener;
        // listener is read once into a local, so a download that ends meanwhile can't null it
        // here. downloadingUri is set before listener in onHandleIntent, so a non-null listener
        // always has its URI.
        if (CANCEL.equals(intent.getAction()) && current != null
                && downloadingUri.equals(intent.getStringExtra(EXTRA + "FROM_URI"))) {
            current.done = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The CANCEL intent still reaches the queue through super.onStartCommand, but it has
        // nothing left to do here.
        if (CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        DownloadListener progress = new DownloadListener(this, toPath);
        downloadingUri = fromUri;
        listener = progress;
        Intent reply = new Intent(BROADCAST + "DOWNLOADING").putExtra(EXTRA + "FROM_URI", fromUri)
                .putExtra(EXTRA + "TO_PATH", toPath)
                .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        File file = new File(toPath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
            try {
                // String.valueOf turns a missing type into the text "null". A type of "audio/mpeg;
                // charset=x" becomes "audio/mpeg" and is then compared case-sensitively.
                String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
                if (refused != null && refused.contains(type)) {
                    throw new IOException("Unacceptable MIME type " + type);
                }
                // A copy is sent because reply is changed afterwards to carry the final action.
                sendBroadcast(new Intent(reply));
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        progress.addBytes(read);
                        // A true result ends the copy early, and try-with-resources still closes
                        // both streams.
                        if (progress.update(total)) {
                            break;
                        }
                    }
                }
                reply.setAction(BROADCAST + (progress.done ? "CANCELLED" : "DOWNLOADED"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A refused type, a network failure or a write failure all end here. DOWNLOADING was
            // sent only if the type check passed.
            reply.setAction(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.toString());
        }
        // Cleared before the final broadcast, so a late CANCEL finds no listener and does nothing.
        listener = null;
        if (!reply.getAction().endsWith("DOWNLOADED")) {
            file.delete();
        }
        sendBroadcast(reply);
    }

    /**
     * Only logs the counts, for example "path: 4096 of 8192 bytes".
     */
    final void onDownloadProgress(String path, long totalBytes, long bytesWritten) {
        Log.v("FileDownloader", path + ": " + bytesWritten + " of " + totalBytes + " bytes");
    }
}
