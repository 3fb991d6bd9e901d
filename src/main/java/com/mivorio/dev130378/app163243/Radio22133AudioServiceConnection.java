/*
 * Binds Radio22133 to the audio service and reconciles their playlists once the service connects.
 * The connection stores the service it gets from the binder, marks it bound and refreshes the
 * playback UI. If the service already holds a non-empty playlist that matches the activity's, the
 * activity adopts the service's instance and its adapter shows it. If the service has no playlist
 * or an empty one, the activity's playlist is pushed to the service. If the service has a
 * different non-empty playlist, it keeps that playlist.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio22133AudioServiceConnection implements ServiceConnection {

	Radio22133AudioServiceConnection(Radio22133 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast expects the in-process LocalBinder, so any other IBinder here throws
		// ClassCastException.
		radio.audioService = (AudioService) ((LocalBinder) service).getService();
		radio.serviceBound = true;
		Radio22133.refreshServiceState();
		radio.updatePlaybackUi();
		// The paused display is restored only when the service is paused on this activity's
		// playlist.
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			Radio22133.resumePausedDisplay(radio);
		if(radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			if(playlist != null && playlist.size() != 0) {
				// Adopt the service's playlist when it matches the one shown here.
				if(radio.playlist.isSamePlaylist(playlist)) {
					radio.playlist = playlist;
					radio.audioService.setPlayerType(3);
					radio.audioService.setPlaylistMode(radio.getShuffleMode());
					Radio22133.getDefaultShuffleMode();
					PlaylistAdapter playlistadapter1 = (PlaylistAdapter)radio.getListAdapter();
					if(playlistadapter1 != null)
						playlistadapter1.setPlaylist(playlist);
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.setPlayerType(3);
				radio.audioService.setPlaylistMode(radio.getShuffleMode());
			}
			Radio22133.getDefaultShuffleMode();
			// The saved list position is restored after the playlist is settled, so it applies to
			// the list now shown.
			if(radio.pendingListRestore) {
				Radio22133.applyPendingListRestore(radio);
				Radio22133.scrollToSavedPosition(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Disconnect clears only the flag; audioService and playlist keep their last values.
		radio.serviceBound = false;
	}

	private final Radio22133 radio;
}
