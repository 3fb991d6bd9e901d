/*
 * Applies the playlist manager's results to the radio screen. A loaded or expanded playlist, taken
 * from the manager's static current playlist, replaces the screen's playlist with repeat reset to
 * OFF and the screen's shuffle mode kept. It is then handed to the audio service with the
 * service's track and state carried over, and the list is redrawn. A load that finds nothing
 * starts an expansion, and a finished or failed expansion hides the refresh progress. The loaded
 * branch saves the playlist back; the expanded branch does not, because expandPlaylist already
 * asks the manager to save after expanding.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio22128$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist, service reference and list this receiver replaces and redraws; it
     * is set once in the constructor.
     */
    final Radio22128 radio;

    public Radio22128$PlaylistManagerReceiver(Radio22128 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the screen's playlist is replaced. It becomes true when a
            // service is bound and either holds no playlist or holds one that isSamePlaylist
            // treats as the screen's old one. With no service it stays false, so the second
            // handover below never runs without a service.
            boolean needsSync = false;
            if (radio.audioService != null) {
                Playlist p = radio.audioService.getPlaylist();
                if (p != null && !p.isSamePlaylist(radio.playlist)) {
                } else {
                    needsSync = true;
                }
            }
            // Repeat always restarts at OFF for a newly loaded playlist, while the shuffle mode is
            // read from the screen before its playlist is swapped.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager publishes its result in a static field rather than in the broadcast, so
            // a null here means there is nothing to apply.
            Playlist localPlaylist = Radio22128_PlaylistManager.getCurrentPlaylist();
            if (localPlaylist != null) {
                radio.playlist = localPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Carry the service's current track and state over to the new playlist before handing it over.
                if (radio.audioService != null && radio.playlist != null) {
                    Playlist newPlaylist = radio.playlist;
                    Playlist p = radio.audioService.getPlaylist();
                    boolean sync = true;
                    if (p != null) {
                        Playlist.checkState();
                        // When the service's playlist does not match the new one, isSamePlaylist
                        // decides the outcome. For a different playlist nothing is handed over and
                        // the service keeps what it plays. For the same playlist, the new copy's
                        // current index is aligned with the service's track.
                        if (!p.matches(radio.playlist)) {
                            boolean isSame = p.isSamePlaylist(newPlaylist);
                            if (!isSame) {
                                sync = false;
                            } else {
                                // If the service's playlist still points at the item the service
                                // is playing, that index is reused. For example, index 4 holding
                                // item X while X plays gives index 4 in the new playlist.
                                int index = p.getCurrentIndex();
                                boolean matchesCurrent = false;
                                if (index != -1) {
                                    AudioItem old = p.getItem(index);
                                    AudioItem current = radio.audioService.getCurrentItem();
                                    matchesCurrent = AudioItem.isSameItem(old, current);
                                }
                                if (matchesCurrent) {
                                    sync = true;
                                } else {
                                    // Otherwise the playing item is searched in the new playlist,
                                    // first as an item and then by its URI string. For example, a
                                    // match at 2 gives 2; no match leaves -1.
                                    index = -1;
                                    AudioItem item = radio.audioService.getCurrentItem();
                                    if (item != null) {
                                        index = newPlaylist.indexOf(item);
                                        if (index == -1) {
                                            String name = item.getUri();
                                            index = newPlaylist.indexOf(name);
                                        }
                                    }
                                }
                                // An index of -1, or any other index the new playlist rejects,
                                // fails isValidIndex, so the new playlist keeps its own current
                                // index.
                                if (newPlaylist.isValidIndex(index)) {
                                    newPlaylist.setCurrentIndex(index);
                                }
                            }
                        }
                        // State is copied only when the service had a playlist; with none, the new
                        // playlist is handed over with whatever state it was loaded with.
                        if (sync) {
                            PlayerState state = radio.audioService.getState();
                            newPlaylist.setPlayerState(state);
                        }
                    }
                    if (sync) {
                        radio.audioService.setPlaylist(newPlaylist);
                        radio.audioService.setPlayerType(3);
                    }
                }
                // Redrawing goes through updateList, which swaps the adapter's playlist and may
                // restart playback at track 0 while the screen's needsSync is set.
                ListView lv = radio.getListView();
                radio.updateList(lv);
                // Only this branch writes the loaded playlist back; savePlaylistToStorage
                // publishes it as the manager's current playlist first.
                radio.savePlaylistToStorage();
                // This second handover passes the same playlist again whenever the service held
                // none or the same one, even if the block above already handed it over.
                if (needsSync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
                radio.refreshPlaybackState();
                // refreshPlaybackState may have restarted the time display, so for a paused
                // service the position timer is stopped afterwards, as a Paused broadcast does.
                if (radio.audioService != null && radio.isAudioActive()) {
                    PlayerState state = radio.audioService.getState();
                    if (state == PlayerState.Paused) {
                        if (radio.positionTimer != null) {
                            radio.positionTimer.stop();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no stored playlist, one is built from the resource arrays through an expansion,
            // whose result comes back as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This branch takes the same steps as PLAYLIST_LOADED except the save, since
            // expandPlaylist sends SAVE_AFTER_EXPANDING with its request.
            boolean needsSync = false;
            if (radio.audioService != null) {
                Playlist p = radio.audioService.getPlaylist();
                if (p != null && !p.isSamePlaylist(radio.playlist)) {
                } else {
                    needsSync = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newest = Radio22128_PlaylistManager.getCurrentPlaylist();
            if (newest != null) {
                radio.playlist = newest;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Carry the service's current track and state over to the new playlist before handing it over.
                if (radio.audioService != null && radio.playlist != null) {
                    Playlist newPlaylist = radio.playlist;
                    Playlist p = radio.audioService.getPlaylist();
                    boolean sync = true;
                    if (p != null) {
                        Playlist.checkState();
                        if (!p.matches(radio.playlist)) {
                            boolean isSame = p.isSamePlaylist(newPlaylist);
                            if (!isSame) {
                                sync = false;
                            } else {
                                int index = p.getCurrentIndex();
                                boolean matchesCurrent = false;
                                if (index != -1) {
                                    AudioItem old = p.getItem(index);
                                    AudioItem current = radio.audioService.getCurrentItem();
                                    matchesCurrent = AudioItem.isSameItem(old, current);
                                }
                                if (matchesCurrent) {
                                    sync = true;
                                } else {
                                    index = -1;
                                    AudioItem item = radio.audioService.getCurrentItem();
                                    if (item != null) {
                                        index = newPlaylist.indexOf(item);
                                        if (index == -1) {
                                            String name = item.getUri();
                                            index = newPlaylist.indexOf(name);
                                        }
                                    }
                                }
                                if (newPlaylist.isValidIndex(index)) {
                                    newPlaylist.setCurrentIndex(index);
                                }
                            }
                        }
                        if (sync) {
                            PlayerState state = radio.audioService.getState();
                            newPlaylist.setPlayerState(state);
                        }
                    }
                    if (sync) {
                        radio.audioService.setPlaylist(newPlaylist);
                        radio.audioService.setPlayerType(3);
                    }
                }
                ListView lv = radio.getListView();
                radio.updateList(lv);
                if (needsSync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
            }
            // This runs even when the manager has no current playlist, so every PLAYLIST_EXPANDED
            // broadcast ends the refresh progress.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The extra must name a PlaylistStatus constant, or valueOf throws
                // IllegalArgumentException; a missing extra skips the switch.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                // Only ERROR_EXPANDING gets a response: it takes down the progress that
                // expandPlaylist showed. All other statuses are ignored.
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
