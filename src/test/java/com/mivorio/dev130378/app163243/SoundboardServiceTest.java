package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

    @Test
    public void playPauseAndStopItsClipThenPlayAUrl() {
        SoundboardService service = new Host().service(SoundboardService.class);
        AudioItemBuilder clip = new AudioItemBuilder();
        clip.title = "Clip";
        clip.uri = "track1.wav";
        clip.sourceType = SourceType.ASSET;
        Playlist clips = new Playlist("Radio22126/radio_playlist_163243_130378_22126", "clips", Arrays.asList(clip.build()));
        service.setPlaylist(clips);

        // The main looper is idled only after play and URL commands, so the work the service posts
        // there runs before the state is read; pause and stop are checked at once, with no idling.
        service.onStartCommand(new Intent(service.getPlayAction()), 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(PlayerState.Playing, service.getState());

        service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
        assertEquals(PlayerState.Paused, service.getState());

        service.onStartCommand(new Intent(service.getStopAction()), 0, 3);
        assertEquals(PlayerState.Stopped, service.getState());

        service.onStartCommand(new Intent(service.getPlayAction()), 0, 4);
        ShadowLooper.idleMainLooper();
        // StandInServer.serveFile maps the request path onto its www folder, so this URL is
        // answered from audio/remote1.wav under that folder.
        String url = StandInServer.BASE + "/audio/remote1.wav";
        // The action string is written out in full here, unlike the other actions, which come from
        // the service's getters; start ids keep rising from 1 to 5.
        service.onStartCommand(new Intent("com.mivorio.dev130378.app163243.soundboard.action.URL", Uri.parse(url)), 0, 5);
        ShadowLooper.idleMainLooper();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(url, service.getCurrentItem().getUri());
    }
}
