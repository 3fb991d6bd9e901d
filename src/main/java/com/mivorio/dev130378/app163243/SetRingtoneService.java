/*
 * Handles each request in one pass on the IntentService worker thread. It derives the MediaStore
 * flag column and the public folder from the requested type, streams the source into a new
 * MediaStore entry, then registers that entry with RingtoneManager. A failed copy removes the
 * partial entry and file before the error broadcast.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes AUDIO_ITEM the device's default sound of RINGTONE_TYPE (RingtoneManager.TYPE_RINGTONE,
 * TYPE_NOTIFICATION or TYPE_ALARM): copies the track (a bundled asset under AUDIO_FOLDER, or the
 * file at its URL) to shared storage, adds it to MediaStore as that type and sets it as the
 * default. Replies with the RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev130378.app163243.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        // A missing type falls back to ringtone; for example, TYPE_NOTIFICATION selects
        // IS_NOTIFICATION and the Notifications folder below.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String column = type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.AudioColumns.IS_ALARM
                : type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.AudioColumns.IS_NOTIFICATION
                : MediaStore.Audio.AudioColumns.IS_RINGTONE;
        String folder = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        // The display name is the part of the item URI after its last separator, so an asset
        // "song.mp3" is stored as song.mp3.
        String name = new File(item.getUri()).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(column, true);
        String reply = "RINGTONE_SET";
        // The source stream is closed however the block exits.
        try (InputStream in = item.isAsset()
                ? getAssets().open(intent.getStringExtra(PREFIX + "AUDIO_FOLDER") + "/" + item.getUri())
                : new URL(item.getUri()).openStream()) {
            Uri uri;
            OutputStream out;
            File file = null;
            // From Android 10 the file is placed by RELATIVE_PATH through the resolver; earlier
            // releases write the public directory directly and record the path in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(uri);
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
                // Creates the public folder when it does not yet exist.
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
            }
            // Closing the target here completes the copy before the entry becomes the default.
            try (OutputStream target = out) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    target.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // The partial row and file are removed so a truncated sound is not left in
                // MediaStore.
                if (uri != null) {
                    getContentResolver().delete(uri, null, null);
                }
                if (file != null) {
                    file.delete();
                }
                // Rethrown so that the outer catch turns it into the ERROR reply.
                throw e;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | SecurityException e) {
            reply = "ERROR";
        }
        // Broadcasts PREFIX plus either RINGTONE_SET or ERROR.
        sendBroadcast(new Intent(PREFIX + reply));
    }
}
