/*
 * Fetches a stream server's statistics page on a background thread and turns it into
 * StreamMetadata. The page is parsed into seven comma-separated fields. Any network or parse
 * failure yields the shared empty metadata instead of an exception.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics from its server's /7.html page, whose body is
 * "current,status,peak,max,unique,bitrate,song", and reports them to the listener unless cancelled.
 */
public final class RemoteFetchTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    private MetadataListener2 listener;

    public RemoteFetchTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris) {
        try {
            URL stream = new URL(uris[0]);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                // The size check follows each read, so collection stops once at least 65536 bytes
                // are held.
                for (int n; (n = in.read(buffer)) != -1 && out.size() < 65536; )
                    out.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // ISO-8859-1 maps each byte to one character, and removing tags leaves only the comma
            // list.
            String body = out.toString("ISO-8859-1").replaceAll("<[^>]*>", "").trim();
            // The limit of 7 keeps commas in the song title inside fields[6];
            // "12,1,40,100,9,128,A, B" gives fields[6] = "A, B".
            String[] fields = body.split(",", 7);
            // Fewer than seven fields or a non-numeric value throws, which the catch below turns
            // into empty metadata.
            return new StreamMetadata(uris[0], Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (Exception e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onCancelled() {
        // With the listener cleared, the null check in onPostExecute blocks any late callback.
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded(metadata);
    }
}
