/*
 * Starts SetRingtoneService under Robolectric with a bundled asset track and lets every looper run
 * its queued work. It then checks, through the shadow content resolver, that the service inserted
 * a row flagged as a ringtone and that the default ringtone now points at an item under that
 * insert's URI.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    @Test
    public void aBundledTrackBecomesTheDefaultRingtone() {
        AudioItemBuilder track = new AudioItemBuilder();
        track.uri = "track1.wav";
        track.sourceType = SourceType.ASSET;
        String prefix = "com.mivorio.dev130378.app163243.SetRingtoneService.";
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(prefix + "AUDIO_ITEM", track.build())
                .putExtra(prefix + "AUDIO_FOLDER", "Radio22126/radio_playlist_163243_130378_22126")
                .putExtra(prefix + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        // Idling every looper, not only the main one, runs work the service posted to any handler
        // thread before the assertions read the results.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        // get(0) takes the first recorded insert only; if nothing was inserted this throws
        // IndexOutOfBoundsException instead of failing an assertion.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // For an insert URI U, a default such as U/5 passes, while U itself fails because of the
        // added slash.
        assertTrue(String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
                .startsWith(insert.getUri() + "/"));
    }
}
