/*
 * Shows a list of radio tracks, plays them through a bound AudioService, and keeps its buttons,
 * title, time and seek bar in step with the broadcasts that service sends. onStart binds the audio
 * and cache services and registers three receivers, and onStop undoes all of it, so service
 * callbacks reach the screen only while it is started. The `playlist` field is either built
 * directly from four resource arrays or, for an expandable playlist, requested from
 * Radio22129_PlaylistManager. A load can answer PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
 * latter triggers an expansion that answers PLAYLIST_EXPANDED; in both directions the list object
 * passes through the manager's static setCurrentPlaylist/getCurrentPlaylist. Track info runs as
 * showDialog for a progress dialog, then onPrepareDialog starts a lookup task, then showTrackInfo
 * swaps in the info dialog. That dialog's fields survive recreation through the saved instance
 * state.
 */
package com.mivorio.dev130378.app163243;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * onCreate registers this activity as the click listener of the play, pause and stop buttons, and
 * onClick dispatches on the clicked view's id.
 */
public class Radio22129 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/**
	 * Looks up drawable ids by name, as onCreate does for "button_grid" when it configures the
	 * action bar.
	 */
	private static ResourceLookup styleHelper = new ResourceLookup();
	
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it once from ActionBarHelper, and
	 * the action bar, share text and title fallbacks all read it.
	 */
	int themeId = -1;
	
	/**
	 * Overwritten in each onStart with PodcastPreferences.getPlayerType.
	 */
	private PlayerType mediaType = PlayerType.STREAM;
	
	/**
	 * Checks run in a fixed order, and each failure ends in a long toast: external storage
	 * mounted, playlist present, valid index, item not a live stream, and telephony present when a
	 * ringtone is wanted. Only when all pass does SetRingtoneService start. setType must be one of
	 * the three RingtoneManager types, or getSetTypeLabel throws IllegalArgumentException while
	 * building the message.
	 */
	private void setAsRingtone(int index, int setType) {
		if ( "mounted".equals(Environment.getExternalStorageState()) ) {
			if ( playlist != null ) {
				AudioItem p;
				// An out-of-range index leaves p null, which ends in the "could not get selected
				// item" toast rather than an exception.
				if ( playlist.isValidIndex(index) ) {
					p = playlist.getItem(index);
				} else {
					p = null;
				}
				
				if ( p != null ) {
					// Live streams cannot become a sound of any type; the message names the type,
					// for example the ringtone label for TYPE_RINGTONE.
					if ( p.getTrackType().isLiveStream() ) {
						Toast.makeText(
							Radio22129.this, 
							getString(
								R.string.unable_to_set_live_stream, 
								getSetTypeLabel(setType)
							), 
							Toast.LENGTH_LONG
						).show();
					} else if (
						//if we do not have telephony support
						!hasTelephony() &&
						(
							//and the user is trying to set a ringtone
							setType == RingtoneManager.TYPE_RINGTONE
						)
					) {
						// Lack of telephony blocks only TYPE_RINGTONE, so notification and alarm
						// sounds can still be set on a device without a phone radio.
						Toast.makeText(
							Radio22129.this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG
						).show();
					} else {
						// The service gets the item, the playlist folder and the type under these
						// three extra keys; its result comes back as a RINGTONE_SET or ERROR
						// broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(Radio22129.this, SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", 
								p);
						intent.putExtra(
								"com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", 
								setType);
						
						startService(intent);
					}
				} else {
					Toast.makeText(
							Radio22129.this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG
					).show();
				}
			} else {
				Toast.makeText(
						Radio22129.this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG
				).show();
			}
		} else {
			Toast.makeText(
				Radio22129.this, 
				getString(
					R.string.unable_to_set_no_external_storage, 
					getSetTypeLabel(setType)
				), 
				Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Builds "title (album, artist, comment)" using only the non-empty parts. For example, title
	 * "Song", album "A", artist "B" and no comment gives "Song (A, B)". The URI is appended after
	 * a space when hasShareableUri is set. With no title, the URI alone is used. A null item, or one
	 * with neither title nor URI, yields an empty string.
	 */
	private String buildTrackLabel(AudioItem p) {
		// Stays empty for a null item, so the final check returns "" and callers can choose their
		// own fallback text.
		String trackLabel = "";
		
		if ( p != null ) {
			trackLabel = p.getTitle();
			if ( trackLabel != null && trackLabel.length() > 0 ) {
				String album = p.getAlbum();
				String artist = p.getArtist();
				String comment = p.getDescription();
				boolean hasAlbum = false,
						hasArtist = false,
						hasComment = false;
				
				//got a track/song title
				if ( album != null && album.length() > 0 ) {
					hasAlbum = true;
				}
				
				if ( artist != null && artist.length() > 0 ) {
					hasArtist = true;
				}
				
				if ( comment != null && comment.length() > 0 ) {
					hasComment = true;
				}
				
				if ( hasAlbum || hasArtist || hasComment ) {
					trackLabel+=" (";
					if ( hasAlbum ) {
						trackLabel+=album;
						
						if ( hasArtist ) {
							trackLabel+=", "+artist;
						}
					
						if ( hasComment ) {
							trackLabel+=", "+comment;
						}
					} else if ( hasArtist ) {
						trackLabel+=artist;
						
						if ( hasComment ) {
							trackLabel+=", "+comment;
						}
					} else if ( hasComment ) {
						trackLabel+=comment;
					}
					
					trackLabel+=")";
				}
				
				// The URI is appended only on the branch that has a title; with no title the URI
				// is used whether it is shareable or not.
				if (  p.hasShareableUri() ) {
					if ( trackLabel.length() > 0 ) {
						trackLabel+=" ";
					}
					
					trackLabel+=p.getUri();
				}
			} else {
				String name = p.getUri();
				if ( name != null && name.length() > 0 ) {
					trackLabel = p.getUri();
				} else {
					trackLabel = "";
				}
			}
		}
		
		// The finished label goes into the listening_to format string, so a caller gets the whole
		// sentence, or "" when there was nothing to say.
		return trackLabel.length() > 0 ? getString(
				R.string.listening_to,
				trackLabel
		) : "";
		
	}
	
	/**
	 * Publishes an empty shell playlist through the static holder, then asks the manager service
	 * to fill it from the four resource arrays and save it to the JSON file. The answer comes as
	 * PLAYLIST_EXPANDED, or as ERROR with status ERROR_EXPANDING, and both hide the refresh
	 * spinner that this method shows.
	 */
	final void expandPlaylist() {
		Intent startPlaylistService = new Intent(
				"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Radio22129_PlaylistManager.class
		);
		
		// Uses the same id and owner class as the playlist onCreate builds directly, with the mode
		// taken from getPlaylistMode, which reads the current playlist or the service.
		Playlist currentList = new PlaylistBuilder(this)
			.setId(
					"Radio22129/radio_playlist_163243_130378_22129"
			)
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		
		// If build returns null, nothing is sent to the manager and the list is redrawn with
		// whatever playlist the activity already holds, which may be null.
		if ( currentList != null ) {
			Radio22129_PlaylistManager.setCurrentPlaylist(currentList);
			
			startPlaylistService.putExtra(
				"com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio22129_track_files
			);
			
			startPlaylistService.putExtra(
				"com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio22129_track_titles
			);
			
			startPlaylistService.putExtra(
				"com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio22129_track_descriptions
			);
			
			startPlaylistService.putExtra(
				"com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio22129_track_types
			);
			
			startPlaylistService.putExtra(
				"com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
				"Radio22129_playlist.json"
			);
			
			startPlaylistService.putExtra(
					"com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true
			);
			
			// SAVE_AFTER_EXPANDING is set, so the PLAYLIST_EXPANDED handler does not call
			// savePlaylist itself.
			startService(startPlaylistService);
			
			showRefreshProgress();
		} else {
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG
			).show();
			
			refreshList( getListView() );
		}
	}
	
	/**
	 * progressVisible is a deferred request: with no refresh menu item yet, it stays true until
	 * onCreateOptionsMenu calls back here, and it is saved in the instance state so a recreated
	 * activity keeps spinning.
	 */
	private void showRefreshProgress() {
		//Show progress while expanding
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			//show it once the menu item is available
			progressVisible = true;
		}
	}
	
	/**
	 * Clears both the spinner and any deferred request, so a later onCreateOptionsMenu does not
	 * restart it.
	 */
	final void hideRefreshProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}
	
	/**
	 * Looked up lazily with findViewById and cached; a null view means the layout lacks it, and
	 * every user checks for that.
	 */
	private ImageButton playButton, pauseButton, stopButton;
    private TextView trackTitleView;
    private ImageView albumArtView;
    
	/**
	 * Cached by setTimeText and also used as the host that progressUpdater is posted on.
	 */
	TextView currentTimeView;
	
	/**
	 * Cleared in onStop and looked up again on the next reset or position broadcast.
	 */
	SeekBar seekBar;
	
	/**
	 * True only when the service is bound and holds the same playlist as this activity, per
	 * isSamePlaylist. AudioServiceReceiver ignores every broadcast while this is false.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
	}

	/**
	 * Pulls state from the service instead of waiting for a broadcast, so values are current after
	 * onStart, a playlist load or a play request. It does nothing unless this activity's playlist
	 * is the active one.
	 */
	final void updatePlaybackUi() {
		if ( audioService != null && isPlaylistActive() ) {
			if ( audioService.isActive() ) {
				// The title is pulled only when the view is not cached, which happens after onStop
				// or playTrack cleared it; setTrackTitle caches it again.
				if ( trackTitleView == null ) {
					setTrackTitle( audioService.getNowPlayingText() );
				}
				
				int position = audioService.getPosition();
				// -1 from the service means it has no position, which shows as "0:00".
				if ( position != -1 ) {
					setTimeText( TimeFormatter.format(position) );
				} else {
					setTimeText("0:00");
				}
				
				//Start updating time
				if ( audioService.isPlaying() && currentTimeView != null ) {
					// Schedules progressUpdater once, one second ahead, and only while playing
					// with a time view present.
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {

				setTimeText("0:00");
				
			}
			
			updatePlayButtons( audioService.isPlaying() );
		}
		
	}
	
	/**
	 * These fields hold the info dialog's contents between showTrackInfo and onPrepareDialog, and
	 * onSaveInstanceState and onCreate copy them so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
		trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The content view inflated in onCreateDialog; onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Ends a track info lookup for item: the progress dialog goes and the info dialog shows the
	 * given fields with the item's description.
	 */
	void showTrackInfo(AudioItem item, String title, String artist, String album, String year, String shoutcast) {
		// removeDialog, not dismiss, drops the managed progress dialog so the next lookup gets a
		// fresh one from onCreateDialog.
		removeDialog(DIALOG_GETTING_INFO_PROGRESS);
		infoTask = null;
		// Clearing the pending item stops onSaveInstanceState from saving it, so a recreated
		// activity does not restart a finished lookup.
		pendingTrackItem = null;
		trackInfoTitle = title;
		trackInfoArtist = artist;
		trackInfoAlbum = album;
		trackInfoYear = year;
		trackInfoShoutcast = shoutcast;
		trackInfoDescription = item.getDescription();
		// A new result starts scrolled to the top; only a restored dialog reuses a saved offset.
		trackInfoScrollY = 0;
		showingTrackInfo = true;
		// showDialog runs onPrepareDialog, which copies the fields set above into trackInfoView.
		showDialog(DIALOG_TRACK_INFO);
	}
	
	/**
	 * Sends only the filename in the intent, because the list itself goes through the manager's
	 * static holder. The PLAYLIST_SAVED answer needs no action here. It is called after each
	 * PLAYLIST_LOADED and from onStop for expandable playlists.
	 */
	final void savePlaylist() {
		Intent startPlaylistService = new Intent(
			"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.action.SAVE",
			null,
			this,
			Radio22129_PlaylistManager.class
		);
		
		startPlaylistService.putExtra(
			"com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
			"Radio22129_playlist.json"
		);
		
		//Hand the current playlist over to the manager service to be saved
		Radio22129_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(startPlaylistService);
	}
	
	/**
	 * Added to list positions to make playlist indexes in onListItemClick and
	 * onContextItemSelected; onCreateContextMenu stores the bare position as the item id so the
	 * offset is added only once.
	 */
	private int listOffset;
	
	/**
	 * Created with the activity, so posted runnables run on its looper after the current dialog
	 * preparation returns.
	 */
	private final Handler handler = new Handler();
	
	// Set while the cache service is bound or its bind is pending.
	boolean cacheServiceBound = false;
	/**
	 * Cleared in onStop, and onStart and playTrack check it before binding.
	 */
	boolean serviceConnected = false;
	/**
	 * Set before each bindService call so onStart does not bind a second time before the
	 * connection callback arrives; onStop also uses it to unbind a bind that is still pending.
	 */
	private boolean bindRequested = false;
	/**
	 * Null until the connection callback sets it and again after onDestroy, so each use checks for
	 * null first.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	
	private boolean canShare = true;
	
	/**
	 * Key under which play requests carry the playlist index of the track to start.
	 */
	private static final String EXTRA_TRACK_INDEX = 
			"com.mivorio.dev130378.app163243.extra.TRACK_INDEX";
 	
	/**
	 * While false, onCreateOptionsMenu removes the share action, and sharing stays available
	 * through the menu item handler and the context menu.
	 */
	private boolean showShareAction = false;
	
	/**
	 * Play and pause buttons are shown one at a time. A playing service counts as playing here
	 * only when it holds this activity's playlist, so another playlist's playback shows the play
	 * button.
	 */
	private void updatePlayButtons(boolean serviceIsPlaying) {
		boolean isPlaying = 
				serviceIsPlaying && this.isPlaylistActive();
		
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if ( playButton != null ) {
			if ( isPlaying ) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			if ( isPlaying ) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets the playlist's current index, hands the playlist to the service, then sends the play
	 * action with the index. If the service is not connected yet, the same intent is used to bind;
	 * otherwise the controls are refreshed at once. Nothing is sent when the adapter has no item
	 * at that position or the service is null.
	 */
	private void playTrack(int currentTrackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(currentTrackIndex);
		}
		
		AudioItem p = (AudioItem) getListAdapter().getItem(currentTrackIndex);
		if ( p != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(3);
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass()
			);
			intent.putExtra(EXTRA_TRACK_INDEX, currentTrackIndex);
			startService(intent);
			
			trackTitleView = null; //forces reacquire in case wiped out
			
			// bindRequested is set before binding so onStart does not issue a second bind and
			// onStop knows to unbind.
			if ( !serviceConnected ) {
				bindRequested = true;
				bindService(
						intent, 
						audioConnection,
						Context.BIND_AUTO_CREATE
				);
			} else {
				updatePlaybackUi();
			}
		}
	}
	
	/**
	 * Silently does nothing when the layout has no time view.
	 */
	void setTimeText(String text) {
		if ( currentTimeView == null ) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if ( currentTimeView != null ) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText keeps the last title even without a view; it is saved across recreation and
	 * compared with no_track in the receivers to decide whether the title may be blanked.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if ( trackTitleView != null ) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Share text priority: the service's now-playing text (unless it is no_track) plus the URI
	 * when hasShareableUri, then the playlist's current item label, then the station name.
	 */
	private Intent buildShareIntent() {
		Intent shareIntent = null;
		
		String shareText = "";
		
		if (
				audioService != null &&
				audioService.isActive()
		) {
			String track = audioService.getNowPlayingText();
			if (
					track != null &&
					track.length() > 0
			) {
				// The no_track placeholder is never shared as a track name.
				if ( !track.equals(getString(R.string.no_track)) ) {
					shareText = getString(R.string.listening_to, track);
				}
			}
			
			// The shareable URI is appended even when there is no track text, so the share text
			// may be just the URI.
			AudioItem p = audioService.getCurrentItem();
			if ( p != null ) {
				if ( p.hasShareableUri() ) {
					if ( shareText.length() > 0 ) {
						shareText+=" ";
					}
					
					shareText+=p.getUri();
				}
			}
		} else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			shareText = buildTrackLabel( playlist.getCurrentItem() );
		}
		
		// Also covers an active service with no usable text and no shareable URI.
		if ( shareText.length() == 0 ) {
			//fall back to sharing the station name
			shareText = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeId));
		}
		
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return shareIntent;
		
	}
	
	/**
	 * The same instance must be passed to unbindService in onStop, so it lives in a field.
	 */
	private ServiceConnection audioConnection = 
			new Radio22129AudioServiceConnection(this);
	
	private ServiceConnection cacheConnection =
			new Radio22129CacheServiceConnection(this);
	
	ProgressTimer progressTimer = new ProgressTimer(new ProgressTimerListener(this));
	
	/**
	 * Posted on currentTimeView by updatePlaybackUi while the service is playing.
	 */
	Runnable progressUpdater = new Radio22129ProgressUpdater(this);
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio22129 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		//Asks the manager service to load the saved playlist if it is not older than maxAgeMillis
		Intent startPlaylistService = new Intent(
			"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.action.LOAD",
			null,
			this,
			Radio22129_PlaylistManager.class
		);
		
		startPlaylistService.putExtra(
			"com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
			"Radio22129_playlist.json"
		);
		
		// onCreate passes 0 while track info state is being restored and one day (24 × 60 × 60 ×
		// 1000 = 86,400,000 ms) otherwise; onRestart passes one day. The answer is
		// PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
		startPlaylistService.putExtra(
			"com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", 
			maxAgeMillis
		);
		
		startService(startPlaylistService);
	}
	
	/** Hands a newly loaded or expanded playlist to the service, keeping the current track if possible. */
	private void updateServicePlaylist(Playlist newList) {
		if ( audioService != null && newList != null ) {
			Playlist mediaPlaylist = audioService.getPlaylist();
			// A service without a playlist skips reconciliation and simply receives newList below.
			if ( mediaPlaylist != null ) {
				Playlist.checkState();
				// If the service list matches the activity's playlist, only the player state is
				// copied; otherwise the current track is carried into newList.
				if ( !mediaPlaylist.matches(playlist) ) {
					if ( !mediaPlaylist.isSamePlaylist(newList) ) {
						// The service is playing some other playlist, so it is left untouched.
						return;
					}
					
					int index = mediaPlaylist.getCurrentIndex();
					
					// The service list's index is trusted only if it points at the item the
					// service is playing. For example, index 2 holding X while the service plays Y
					// makes Y be searched for in newList, first as an item, then by URI; if Y is
					// found at 5, newList's current index becomes 5.
					if ( index == -1 || 
							!AudioItem.isSameItem(
									mediaPlaylist.getItem(index),
									audioService.getCurrentItem()
							)
					) {
						AudioItem p = audioService.getCurrentItem();
						if ( p != null ) {
							//check new list to see if file matches
							index = newList.indexOf(p);
							if ( index == -1 ) {
								//check for the path/URL instead
								index = newList.indexOf(p.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					// -1, meaning not found or no current item, leaves newList's own current index
					// as it is.
					if ( newList.isValidIndex(index) ) {
						newList.setCurrentIndex(index);
					}
				}
				
				newList.setPlayerState(audioService.getState()); //preserves play state
			}
			
			// The service always ends up on newList here, with player type 3.
			audioService.setPlaylist(newList);
			audioService.setPlayerType(3);
		}
	}
	
	// The progress timer blinks the time of a paused track: a playing, preparing or stopped track
	// shows it steadily, and a paused one starts the blink.
	private void startProgressTimer() {
		// The paused blink may have left the time hidden, so stopping it also forces the view
		// visible. Nothing happens until the time view has been looked up.
		if ( progressTimer != null && currentTimeView != null ) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called on the Paused state, from AudioServiceReceiver and after a playlist load.
	 */
	private void stopProgressTimer() {
		if ( progressTimer != null ) {
			progressTimer.start();
		}
	}
	
	/**
	 * Zeroes the seek bar when the layout has one and always resets the time text.
	 */
	private void resetProgress() {
		if ( seekBar == null ) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if ( seekBar != null ) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise it checks
	 * that the file exists at the path the cache service maps the URI to.
	 */
	boolean isCachedLocally(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Registered in onStart and unregistered in onStop, so playlist results reach the activity
	 * only while it is started. Load and expand results replace activity.playlist and pass it to
	 * the service; the other actions have small or no effects.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio22129 activity;
		
		public PlaylistManagerReceiver(Radio22129 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( "com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
				// Computed before activity.playlist is replaced, so isSamePlaylist compares the
				// service list with the old list. It is true when the service holds no playlist or
				// plays the old list, and always false when audioService is null.
				boolean isPlayingOldList = activity.audioService != null ? 
							(activity.audioService.getPlaylist() == null || 
									activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : 
									false;
				RepeatMode wantMode = RepeatMode.OFF;
				// Read before activity.playlist is replaced, so the old playlist's mode, or else
				// the service's mode or SEQUENTIAL, carries over to the new list, while repeat is
				// reset to OFF.
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Radio22129_PlaylistManager.getCurrentPlaylist();
				// A null holder leaves the activity, the list and the service as they were.
				if ( newPlaylist != null ) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(wantMode);
					activity.playlist.setPlaylistMode(playlistMode);
					// By now activity.playlist is already newPlaylist, so the matches check inside
					// updateServicePlaylist compares the service list with the new list.
					activity.updateServicePlaylist(activity.playlist);
					
					activity.refreshList( activity.getListView() ); 
					
					// Each load is written straight back to the same JSON file through the
					// manager.
					activity.savePlaylist();
					// A service that played the old list or had none is moved to the new list,
					// even where updateServicePlaylist returned early.
					if ( isPlayingOldList ) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(3);
					}

					//Use state from service to update UI
					activity.updatePlaybackUi();
					
					// A paused service restarts the blinking time after the refresh above made it
					// visible.
					if ( activity.audioService != null && activity.isPlaylistActive()
							&& activity.audioService.getState() == PlayerState.Paused ) {
						activity.stopProgressTimer();
					}
				}
			} else if ( "com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
				// No usable saved file, so the list is rebuilt from the resource arrays and the
				// spinner is shown.
				activity.expandPlaylist();
			} else if ( "com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
				// Handled like PLAYLIST_LOADED but without saving, which the expand request
				// already asked for, and without a controls refresh.
				boolean isPlayingOldList = activity.audioService != null ? 
						(activity.audioService.getPlaylist() == null || 
								activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : 
								false;
				RepeatMode wantMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Radio22129_PlaylistManager.getCurrentPlaylist();
				if ( newPlaylist != null ) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(wantMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					
					activity.refreshList( activity.getListView() ); 
					if ( isPlayingOldList ) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(3);
					}
				}
				
				//The expansion has ended
				activity.hideRefreshProgress(); 
			} else if ( "com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
				
			} else if ( "com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.ERROR".equals(action) ) {
				// PlaylistStatus.valueOf throws IllegalArgumentException for a status that is not
				// a constant name. Only ERROR_EXPANDING has an effect, ending the spinner; other
				// statuses are ignored.
				String status = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
				if ( status != null ) {
					switch( PlaylistStatus.valueOf(status) ) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
						
					default:
						break;
					}
				}
			}
		}
	}
	
	private PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Turns audio service broadcasts into changes on the activity's controls. Registered in
	 * onStart and unregistered in onStop.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio22129 activity;
		
		public AudioServiceReceiver(Radio22129 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Broadcasts about another playlist, or arriving with no service bound, change nothing
			// on this screen.
			if ( activity.isPlaylistActive() ) {
				if ( "com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action) ) {
					String playerState = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
					switch( PlayerState.valueOf(playerState) ) {
					// Preparing is shown as playing, with the pause button, a steady time and the
					// progress zeroed, before any audio is heard.
					case Preparing:
						if ( activity.audioService != null ) {
							activity.setTrackTitle( activity.audioService.getNowPlayingText() );
						}
						
						activity.updatePlayButtons(true);
						activity.startProgressTimer();
						
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
						
					case Stopped:
						activity.resetProgress();
						activity.updatePlayButtons(false);
						activity.startProgressTimer();
						
						// A real title is blanked when playback stops, but the no_track
						// placeholder stays; a null statusText leaves the title unchanged.
						if ( activity.statusText != null && 
									!activity.statusText.equals( activity.getString(R.string.no_track) ) ) {
							activity.setTrackTitle("");
						}
						break;
						
					case Playing:
						// updatePlaybackUi also schedules progressUpdater while playing.
						activity.updatePlaybackUi();
						activity.updatePlayButtons(true);
						activity.startProgressTimer();
						break;
						
					case Paused:
						activity.updatePlayButtons(false);
						activity.stopProgressTimer();
						break;
						
					default:
						break;
					
					}

					// Rows are redrawn after every state change so they can show the new state.
					BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
					if ( listAdapter != null ) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ( "com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action) ) {
					// The seek bar is optional: without one, only the time text changes; a missing
					// position extra counts as 0.
					if (activity.seekBar == null)
					    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if ( activity.seekBar != null ) {
						int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText( TimeFormatter.format(position) );
					} else {
						int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
						activity.setTimeText( TimeFormatter.format(position) );
					}
				} else if ( "com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
					String currentText = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder. While stopped, any real text is
					// replaced by "" unless the placeholder is shown. After a stop the title is
					// "", not no_track, so later text stays blank until playback resumes.
					if ( currentText == null || currentText.length() == 0 ) {
						currentText = activity.getString(R.string.no_track);
					} else {
						if ( activity.audioService != null ) {
							if ( activity.audioService.getState() == PlayerState.Stopped ) {
								if ( activity.statusText != null && 
										!activity.statusText.equals( activity.getString(R.string.no_track) ) ) {
									currentText = "";
								}
							}
						}
					}
					activity.setTrackTitle(currentText);
				} else if ( "com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action) ) {
					
				} else if ( "com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action) ) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
					// The error message replaces the title, and a broadcast without a message is
					// ignored.
					if ( errorMessage != null ) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	private AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Receives the two SetRingtoneService result actions between onStart and onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio22129 activity;
		
		public SetRingtoneReceiver(Radio22129 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			//No action is taken on these broadcasts
			if ( "com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action) ) {
			} else if ( "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action) ) {
			}
		}
	}
	
	// Playlist
	Playlist playlist;
	PendingTask playlistLoader;
	
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Both onCreateContextMenu and onContextItemSelected check these flags before offering or
	 * acting on the ringtone, notification and alarm entries.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	
	String statusText;
	
	/**
	 * Used as context menu group ids, and onContextItemSelected switches on the group, so the
	 * values must stay distinct; the item id carries the list position.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1,
							CONTEXT_MENU_NOTIFICATION_SOUND = 2,
							CONTEXT_MENU_ALARM_SOUND = 3,
							CONTEXT_MENU_SHARE = 4,
							CONTEXT_MENU_PLAY = 14,
							CONTEXT_MENU_TRACK_INFO = 6,
							CONTEXT_MENU_PLAY_NOW = 15,
							CONTEXT_MENU_PAUSE = 16,
							CONTEXT_MENU_STOP = 17,
							CONTEXT_MENU_RESTART = 18;
	
	private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19,
							CONTEXT_MENU_PLAY_OFF_WIFI = 11,
							CONTEXT_MENU_CACHE_OFF_WIFI = 12,
							CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	
	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ALERT = 0,
					DIALOG_TRACK_INFO = 2;
	
	private static final int DIALOG_GETTING_INFO_PROGRESS = 3;
	
	/**
	 * The item whose info is being looked up; it is saved as "GettingTrackInfo", and a restored
	 * non-null value makes onCreate treat track info as in progress.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * different objects. It stores the mode name under PLAYLIST_MODE with a synchronous commit and
	 * toasts only a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if ( playlist != null ) {
			playlist.setPlaylistMode(playlistMode);
		}
			
		Playlist servicePlaylist =
				audioService != null ? 
						audioService.getPlaylist() : 
						null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences prefsSource = 
				getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
		if (prefsSource != null) {
			SharedPreferences.Editor editor = prefsSource.edit();
			if (editor != null) {
				editor.putString(
						"PLAYLIST_MODE", 
						playlistMode.name()
				);
				
				editor.commit();
			}
		}
		
		if ( message != null && message.length() > 0 ) {
			showToast(message);
		}
	}
	
	/**
	 * The service gets the mode through its own setter, not through its playlist; the name is
	 * stored under REPEAT_MODE. A later playlist load still resets the playlist's repeat mode to
	 * OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if ( audioService != null ) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if ( playlist != null ) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefsSource = 
				getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
		if (prefsSource != null) {
			SharedPreferences.Editor editor = prefsSource.edit();
			if ( editor != null ) {
				editor.putString(
						"REPEAT_MODE", 
						repeatMode.name()
				);
				editor.commit();
			}
		}
		
		if ( message != null && message.length() > 0 ) {
			showToast(message);
		}
	}
	
	/**
	 * One Toast is reused, so quick mode changes replace the text on screen instead of queueing
	 * toasts.
	 */
	private Toast toast = null;
	private void showToast(String message) {
		if ( message != null && message.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText(
						this, 
						"", 
						Toast.LENGTH_SHORT
				);
			}
			
			if ( toast != null ) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	// The phase of the paused time's blink.
	boolean canSetLocalTrackInfo;
	
	private MenuItem refreshMenuItem;
	
	/**
	 * playlistExpandable comes from the resource track types; needRefreshAction decides whether
	 * the refresh item stays in the menu; selectionPending makes refreshList start track 0.
	 */
	private boolean playlistExpandable,
					progressVisible, //used only when the menu item is not ready
					needRefreshAction,
					selectionPending;
	
	/**
	 * Assumes telephony when no TelephonyManager is returned; otherwise PHONE_TYPE_NONE, as on a
	 * device with no phone radio, gives false.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		
		TelephonyManager tm = (TelephonyManager) 
				this.getSystemService(Context.TELEPHONY_SERVICE);
		if ( tm != null ) {
			result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return result;
	}
	
	//for restoring position on orientation change
	private Parcelable listState;
	
	// track info
	private BackgroundTask loadTask;
	/**
	 * Holds whichever lookup task onPrepareDialog started; onDestroy cancels it, and showTrackInfo
	 * and a failed asset open clear it.
	 */
	TrackInfoTask infoTask;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
    /**
     * Inflates the radio controls into the stub, wires the buttons and action bar, restores saved
     * dialog, title and spinner state, and then picks the playlist source. An expandable playlist
     * is requested from the manager unless a load or expansion is already running, whose result
     * then arrives through the receiver registered in onStart; a fixed playlist is built and shown
     * at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if ( stub != null ) {
        	
        	stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id given in the radio_controls layout instead of overwriting the
            // inflated root's id.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if ( inflated != null ) {
				TextView leadingText = 
						(TextView) inflated.findViewById(R.id.track_title);
				if ( leadingText != null ) {
					// If ColorParser throws IllegalArgumentException, the title keeps its default
					// color.
					try {
						leadingText.setTextColor( 
								ColorParser.parse("#bebebe") 
						);
					} catch ( IllegalArgumentException e ) {
						//keep the default color
					}
				}
            } else {
            	// Hides the stub when inflation returns nothing.
            	stub.setVisibility(View.GONE);
            }
        }
        
        if ( playButton == null ) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if ( this.playButton != null ) {
			playButton.setOnClickListener(this);
		}
        
        if ( pauseButton == null ) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if ( this.pauseButton != null ) {
			pauseButton.setOnClickListener(this);
		}
        
        if ( stopButton == null ) {
        	stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if ( this.stopButton != null ) {
			stopButton.setOnClickListener(this);
		}
        
        // Resolved only while still -1, so each instance computes it once.
        if ( themeId == -1 ) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar bar = getSupportActionBar();
        if ( bar != null ) {
        	ActionBarHelper.configure(
        			bar, 
        			false,
        			styleHelper.getDrawableId(this, "button_grid")
        	);
        	
        	ActionBarHelper.applyTheme(this, bar, themeId);
        }
        
        ListView listView = getListView();
		// Without this, long presses on rows would never reach onCreateContextMenu.
		registerForContextMenu( listView );
		
		View frost = findViewById(R.id.background_frosting);
        if ( frost != null ) {
        	frost.setBackgroundColor(0x7f333333);
        }
		
		//inspect saved state
		boolean needNewTrackInfo = false;
		
		if ( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog that was showing, or a lookup that was in flight, both count as needing
			// track info.
			needNewTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
				// Puts back the last title before any service broadcast arrives.
				setTrackTitle(statusText);
			}
			
			// Restored so a recreated activity keeps the spinner and the refresh action while an
			// expansion is still running.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		selectionPending = false;
		
		// The manager is idle, so a new request is safe; while it is busy, no request is sent and
		// the running one's broadcast fills the playlist.
		if ( !Radio22129_PlaylistManager.isLoadingOrExpanding(this) ) {
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Radio22129_track_types, 
					R.array.Radio22129_track_files
			);
			
			if ( playlistExpandable ) {
				needRefreshAction = true;
				
				//Track info state is tied to the current data, so accept any saved playlist then
				long maxAge = showingTrackInfo || needNewTrackInfo ? 0 : 24 * 60 * 60 * 1000;
				// With an expandable playlist, the screen stays empty until the load or expansion
				// broadcast arrives.
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId(
							"Radio22129/radio_playlist_163243_130378_22129"
					)
					.setTracks(
							this,
							R.array.Radio22129_track_files,
							R.array.Radio22129_track_titles,
							R.array.Radio22129_track_descriptions,
							R.array.Radio22129_track_types
					)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// With saved state, the restored playlistExpandable and needRefreshAction are kept,
			// and these are recomputed only on a fresh start.
			if ( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Radio22129_track_types, 
						R.array.Radio22129_track_files
				);
				needRefreshAction = playlistExpandable;
			}
			
			// Restores the spinner when the running job is an expansion rather than a load.
			if ( Radio22129_PlaylistManager.isExpanding(this) ) {
				showRefreshProgress();
			}
		}
		
		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);
		ActivityTracker.track(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if ( display != null ) {
			displayRotation = display.getRotation();
		}
    }
    
    /**
     * Creates the adapter on first use and afterwards swaps the playlist into it. A BackgroundTask
     * starts only when the cache service is bound, and any earlier one is cancelled first. The
     * saved scroll position is restored, and a pending selection may start track 0.
     */
    private void refreshList(ListView listView) {
    	
    	if ( listView != null ) {
			if ( getListAdapter() == null ) {
				
				setListAdapter(
						new PlaylistAdapter(
								this, 
								playlist,
								R.layout.audio_list_row_radio22129
						)
				);
				
			} else {
				PlaylistAdapter adapterView = (PlaylistAdapter) getListAdapter();
				if ( adapterView != null ) {
					adapterView.setPlaylist(playlist);
				} 
				
			}
			
			if ( cacheService != null ) {
				if ( loadTask != null ) {
					loadTask.cancel(true);
				}
				loadTask = new BackgroundTask();
				loadTask.radio = this;
				loadTask.execute();
			}
			
			//Restore saved position
			SharedPreferences ps = getPreferences(MODE_PRIVATE);
			if ( ps != null ) {
				int listIndex = ps.getInt("listIndex", 0);
				int listTop = ps.getInt("listTop", 0);
				
				// Offsets saved by savePosition, default 0 and 0, are applied to the activity's
				// list view, not to the argument.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if ( selectionPending && playlist != null && audioService != null ) {
        		boolean playlistActive = playlist.isSamePlaylist( audioService.getPlaylist() );
        		// Track 0 starts only if the service is idle, or paused on another playlist; the
        		// pending flag is cleared either way.
        		if ( audioService.isIdle() ||
        				(
        				audioService.isPaused() &&
        				!playlistActive
        				) 
        			) {
        			playTrack(0);
        		}
        		
        		selectionPending = false;
        	}
		}
    }
    
    /**
     * The row position plus listOffset gives the playlist index; with offset 0, row 3 plays index
     * 3, and a negative index plays nothing.
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if ( index >= 0 ) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}
    
    /**
     * Play hands the activity's playlist to the service and sends the play action with the current
     * index, or 0 when there is no playlist. Pause and stop just send their actions. Prev and next
     * move the service only when it holds this playlist, and otherwise only move the playlist's
     * own index and redraw rows without playing.
     */
    @Override
	public void onClick(View v) {
		if ( v != null ) {
			int id = v.getId();
			if ( id == R.id.play ) {
				if ( audioService != null ) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(3);
					
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass()
					);
					intent.putExtra(EXTRA_TRACK_INDEX, 
							playlist != null ? 
									playlist.getCurrentIndex() : 
									0);
					intent.putExtra(
							"com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 
							3
					);
					startService(intent);
				}
			} else if ( id == R.id.pause ) {
				if ( audioService != null ) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			} else if ( id == R.id.stop ) {
				if ( audioService != null ) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
			} else if ( id == R.id.prev ) {
				if ( isPlaylistActive() ) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				} else {
					if ( playlist != null ) {
						playlist.previous();
						
						//refresh dimmed items
						BaseAdapter adapterView = (BaseAdapter) getListAdapter();
						if ( adapterView != null ) {
							adapterView.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
					}
				}
			} else if ( id == R.id.next ) {
				if ( isPlaylistActive() ) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				} else {
					if ( playlist != null ) {
						// Here the playlist is advanced with ExpandMode.MANUAL.
						playlist.next(ExpandMode.MANUAL);
						
						//refresh dimmed items
						BaseAdapter adapterView = (BaseAdapter) getListAdapter();
						if ( adapterView != null ) {
							adapterView.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
					}
				}
			} else if ( id == R.id.indicator_shuffle_box ) {
				//We alternate between shuffle and sequential modes
				PlaylistMode currentMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if ( currentMode == PlaylistMode.SEQUENTIAL ) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE, 
							"Shuffle is on."
					);
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL, 
							"Shuffle is off."
					);
				}
			} else if ( id == R.id.indicator_repeat_box ) {
				//We cycle off, repeat one and repeat all 
				//states in this order.
				RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// The cycle runs OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist the current
				// mode counts as OFF, so the next mode is ONE_TRACK.
				switch( currentMode ) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song)
					);
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs)
					);
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF, 
							getString(R.string.repeat_is_off)
					);
					break;
				default:
					break;
				}
			}
		}
	}
    
    /**
     * The activity's playlist wins, then the service's mode, then SEQUENTIAL; the stored
     * preference is not read here.
     */
    final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		
		if ( playlistMode == null ) {
			if ( playlist != null ) {
				playlistMode = playlist.getPlaylistMode();
			} else if ( audioService != null ) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL; //default
			}
		}
		
		return playlistMode;
	}
    
    /**
     * Stores the first visible row and its top pixel offset so refreshList can restore the exact
     * scroll, plus the playlist's player state name and current index, in this activity's own
     * preferences.
     */
    private void savePosition() {
    	int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int top = v == null ? 0 : v.getTop();

		SharedPreferences ps = getPreferences(MODE_PRIVATE);
		if ( ps != null ) {
			SharedPreferences.Editor e = ps.edit();
			if ( e != null ) {
				e.putInt("listIndex", listIndex);
				e.putInt("listTop", top);
				
				if ( playlist != null ) {
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				e.commit();
			}
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}
    
    /**
     * Two menu resources are inflated in order. The share action is removed unless showShareAction
     * is set. The refresh item is kept, and captured for the spinner, only when needRefreshAction
     * is set, and a deferred spinner request is applied here.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	//Setup shared options menu
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
    	if ( showShareAction ) {
        	//Setup share action menu
        	MenuItem shareItem = menu.findItem(
        			R.id.share);
        	if ( shareItem != null ) {
        		ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        		// Assumes a ShareActionProvider is attached to the share item.
        		shareActionProvider.setShareHistoryFileName("share_history.xml");
        		shareActionProvider.setShareIntent( buildShareIntent() );
        	}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	
    	inflater.inflate(R.menu.default_options_menu, menu);
    	
    	if ( needRefreshAction ) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		
			if (progressVisible) {
				showRefreshProgress();
			}
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	
		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * The services were already unbound in onStop; here the info task is cancelled, the service
     * and pending item references are dropped, and album art drawables are released.
     */
    @Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if ( infoTask != null ) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingTrackItem = null;
		this.audioService = null;
		
		if ( albumArtView != null ) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
		
	}
    
    /**
     * Returns true as soon as one handler accepts the item: this switch, then
     * ActionBarHelper.handleOptionsItem, then super.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;
		
		switch ( item.getItemId() ) {
		
		case R.id.stop:
			if ( audioService != null ) {
				Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()
				);
				startService(intent);
			}
			break;
		
		case R.id.refresh:
			// The scroll is saved before expanding so refreshList can restore it when the expanded
			// list arrives.
			savePosition();
			expandPlaylist();
			break;
		
		case R.id.share:
			startActivity( buildShareIntent() );
			break;
			
		case R.id.shuffle_mode_on:
			// itemHandled stays false, so after the mode change the item is also passed to
			// ActionBarHelper.handleOptionsItem and super.
			itemHandled = false;
			setPlaylistMode(
				PlaylistMode.SHUFFLE,
				null
			);
			break;
			
		case R.id.shuffle_mode_off:
			itemHandled = false;
			setPlaylistMode(
				PlaylistMode.SEQUENTIAL,
				null
			);
			break;
			
		case R.id.repeat_mode_off:
			// Without a playlist the repeat items count as unhandled and pass to ActionBarHelper
			// and super.
			itemHandled = playlist != null;
			if ( itemHandled ) {
				setRepeatMode(
					RepeatMode.OFF,
					null
				);
			}
			break;
			
		case R.id.repeat_mode_single:
			itemHandled = playlist != null;
			if ( itemHandled ) {
				setRepeatMode(
					RepeatMode.ONE_TRACK,
					null
				);
			}
			break;
			
		case R.id.repeat_mode_all:
			itemHandled = playlist != null;
			if ( itemHandled ) {
				setRepeatMode(
					RepeatMode.ALL_TRACKS,
					null
				);
			}
			break;
			
		case R.id.goto_current_track:
			// This item only ever shows the "no current track" toast.
			Toast.makeText(
				this,
				R.string.no_current_track,
				Toast.LENGTH_LONG
			).show();
			break;
			
		default:
			itemHandled = false;
			break;
		}
		
		return itemHandled
				|| ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}
	
	/**
	 * The item id carries the list position set in onCreateContextMenu and the group id carries
	 * the action; listOffset is added here to get the playlist index. An id of -1, or an unknown
	 * group, goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled = true;
		
		int index = item.getItemId();
		if ( index != -1 ) {
			index += listOffset;
			
			itemHandled = true;
			
			switch( item.getGroupId() ) {
			case CONTEXT_MENU_RINGTONE:
				if ( this.canSetRingtone ) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case CONTEXT_MENU_NOTIFICATION_SOUND:
				if ( this.canSetNotification ) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case CONTEXT_MENU_ALARM_SOUND:
				if ( this.canSetAlarm ) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case CONTEXT_MENU_SHARE:
				if ( canShare ) {
					Intent shareIntent = null;
					
					if ( playlist != null ) {
						// getItem's result is checked for null, and a missing item gives a toast
						// instead of a share.
						AudioItem p = playlist.getItem(index);
						if ( p != null ) {
							String shareText = buildTrackLabel(p);
							
							if ( shareText.length() == 0 ) {
								//fall back to sharing the station name
								shareText = getString(R.string.listening_to, 
										ActionBarHelper.getTitle(this, themeId));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
								this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG
							).show();
						}
					} else {
						Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
					}
					
					if ( shareIntent != null ) {
						startActivity(shareIntent);
					}
				}
				break;
				
			case CONTEXT_MENU_TRACK_INFO:
				if ( playlist != null ) {
					AudioItem p = playlist.getItem(index);
					if ( p != null ) {
						p.getTrackType().isLiveStream();
						pendingTrackItem = p;
						
						// showDialog triggers onPrepareDialog, which starts the lookup for
						// pendingTrackItem.
						showDialog(DIALOG_GETTING_INFO_PROGRESS);
					}
				}
				break;
				
			case CONTEXT_MENU_PLAY_OFF_WIFI:
				if (
					playlist != null 
				) {
					AudioItem p = playlist.getItem(index);
					// Only downloadable items that are not live streams are fetched, either
					// through the bound cache service or, when it is unbound, by starting it with
					// a DOWNLOAD intent; the autoplay flag is true here and false for the
					// cache-only entry below.
					if ( p != null && p.isDownloadable() && !p.getTrackType().isLiveStream() ) {
						if ( cacheService != null ) {
							cacheService.download(
								p.getUri()
								, false, true
							);
						} else {
							Intent startPlaylistService = new Intent(
								"com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
								null,
								this.getApplicationContext(),
								AudioCacheService.class
							);
							startPlaylistService.putExtra(
								"com.mivorio.dev130378.app163243.extra.FROM_URI",
								p.getUri()
							);
							startPlaylistService.putExtra( "com.mivorio.dev130378.app163243.extra.AUTOPLAY" , true );
							
							startService(startPlaylistService);
						}
					}
				}
				break;
				
			case CONTEXT_MENU_CACHE_OFF_WIFI:
				if (
					playlist != null
				) {
					AudioItem p = playlist.getItem(index);
					if ( p != null && p.isDownloadable() && !p.getTrackType().isLiveStream() ) {
						if ( cacheService != null ) {
							cacheService.download(
								p.getUri()
								, false, false
							);
						} else {
							Intent startPlaylistService = new Intent(
								"com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
								null,
								this.getApplicationContext(),
								AudioCacheService.class
							);
							startPlaylistService.putExtra(
								"com.mivorio.dev130378.app163243.extra.FROM_URI",
								p.getUri()
							);
							startPlaylistService.putExtra( "com.mivorio.dev130378.app163243.extra.AUTOPLAY" , false );
							
							startService(startPlaylistService);
						}
					}
				}
				break;
				
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; with it unbound, nothing happens.
				if ( playlist != null && cacheService != null ) {
					AudioItem p = playlist.getItem(index);
					if ( p != null ) {
						cacheService.cancelDownload( p.getUri() );
					}
				}
				break;
				
			case CONTEXT_MENU_PLAY:
				playTrack(index);
				break;
				
			case CONTEXT_MENU_PLAY_NOW:
				playTrack(index);
				break;
				
			case CONTEXT_MENU_PAUSE:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing; any other row does nothing.
				if (
						audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist( audioService.getPlaylist() ) &&
						playlist.isCurrentIndex(index)
				) {
					audioService.setPlayerType(3);
					audioService.setAutoPlay(false);
					
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
				break;
				
			case CONTEXT_MENU_STOP:
				if (
						audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist( audioService.getPlaylist() ) &&
						playlist.isCurrentIndex(index)
				) {
					audioService.setPlayerType(3);
					audioService.setAutoPlay(false);
					
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(intent);
				}
				break;
				
			case CONTEXT_MENU_RESTART:
				if (
						audioService != null &&
						playlist != null
				) {
					// For the current track of the active playlist, playback seeks to 0 and the
					// cached progress is zeroed. For any other row, only the cached progress is
					// zeroed, and only when the cache service is bound. For example, a non-current
					// row with the cache service unbound changes nothing and redraws nothing.
					boolean activePlaylist = playlist.isSamePlaylist( audioService.getPlaylist() ) &&
							playlist.isCurrentIndex(index);
					if ( activePlaylist ) {
						audioService.setPlayerType(3);
						audioService.setAutoPlay(false);
						
						audioService.seekTo(0);

						if ( cacheService != null ) {
							cacheService.setProgress(
									playlist.getUri(index), 0
							);
						}
					}
					
					if ( !activePlaylist && cacheService != null ) {
						cacheService.setProgress(
								playlist.getUri(index), 0
						);
						activePlaylist = true;
					}
					
					if ( activePlaylist ) {
						BaseAdapter adapterView = (BaseAdapter) getListAdapter();
						if ( adapterView != null ) {
							adapterView.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case CONTEXT_MENU_DELETE_DOWNLOAD:
				if ( playlist != null ) {
					AudioItem p = playlist.getItem(index);
					if ( p != null ) {
						if ( cacheService != null ) {
							cacheService.deleteCachedFile(
								p.getUri()
							);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev130378.app163243.AudioCache.action.DELETE",
									null,
									this.getApplicationContext(),
									AudioCacheService.class
							);
							intent.putExtra(
									"com.mivorio.dev130378.app163243.extra.FROM_URI",
									p.getUri()
							);
							startService(intent);
						}
					}
				}
				break;
				
			default:
				itemHandled = super.onContextItemSelected(item);
				break;
						
			}
		} else {
			itemHandled = super.onContextItemSelected(item);
		}
		
		return itemHandled;
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Stores the scroll position each time the activity leaves the foreground.
		savePosition();
		retainingInstance = false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded. An EXPANDED status triggers a fresh expansion,
		// SAVED a load accepting files up to one day old, and any other status nothing.
		if ( playlistExpandable ) {
			ActivityLifecycleHelper.onRestart();
			
			//see if the playlist has changed and reload now
			PlaylistStatus playlistStatus = Radio22129_PlaylistManager.getStatus(this);
			if ( playlistStatus == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( playlistStatus == PlaylistStatus.SAVED ) {
				long allowedAgeMillis = 24 * 60 * 60 * 1000;
				loadPlaylist(allowedAgeMillis);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, which applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes do not jump back.
		if ( listState != null ) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true; //Assume the activity will be restarted shortly
		
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys written here must match the ones onCreate and onRestoreInstanceState read.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if ( pendingTrackItem != null ) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		//Save track info state
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog is showing with its view
		// inflated; otherwise the key is absent and onCreate falls back to 0.
		if ( showingTrackInfo && trackInfoView != null ) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if ( trackInfoScrollView != null ) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		//If progress is running show we were progressing
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		
		//Show refresh action?
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds the audio service with its START action and the cache service, registers the three
	 * receivers, and refreshes the controls from the service. Each step is guarded by its flag or
	 * a null receiver, so a second onStart without onStop adds nothing.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(
				getSupportActionBar(), 
				themeId
		);
		
		mediaType = PodcastPreferences.getPlayerType(this);
		
		if ( !serviceConnected && !bindRequested ) {
			bindRequested = true;
			
			Intent intent = new Intent(
					"com.mivorio.dev130378.app163243.audio.action.START",
					null,
					this,
					AudioService.class
			);
			intent.putExtra(
					"com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 
					3);
			bindService(
				intent,
				audioConnection,
				Context.BIND_AUTO_CREATE
			);
		}
		
		if ( !cacheServiceBound ) {
			// bindService's result is stored, so a failed bind leaves the flag false and the next
			// onStart tries again.
			cacheServiceBound = bindService(
				new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this, AudioCacheService.class),
				cacheConnection,
				Context.BIND_AUTO_CREATE
			);
		}
		
		if ( audioServiceReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.broadcast.ERROR"
			);
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			
			if ( audioServiceReceiver != null ) {
				registerReceiver( 
						audioServiceReceiver, 
						intentFilter 
				);
			}
		}
		
		if ( ringtoneReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.SetRingtoneService.ERROR"
			);
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			
			if ( ringtoneReceiver != null ) {
				registerReceiver( 
						ringtoneReceiver, 
						intentFilter 
				);
			}
		}
		
		if ( playlistReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_LOADED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_SAVED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			);
			
			intentFilter.addAction(
					"com.mivorio.dev130378.app163243.Radio22129.PlaylistManager.broadcast.ERROR"
			);
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new PlaylistManagerReceiver(this);
			
			if ( playlistReceiver != null ) {
				registerReceiver( 
						playlistReceiver, 
						intentFilter 
				);
			}
		}
		
		//update player state on start so we don't show stale values
		updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * background task, unbinds both services, unregisters all three receivers, and drops cached
	 * views. Unbinding when only a bind was requested also cancels that pending bind.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if ( playlistExpandable ) { //got expanded, save it back out
			if ( !Radio22129_PlaylistManager.isSavingOrExpanding(this) ) {
				savePlaylist();
			}
		}
		
		if ( loadTask != null ) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if ( serviceConnected || bindRequested ) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if ( cacheServiceBound ) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		
		if ( audioServiceReceiver != null ) {
			
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if ( ringtoneReceiver != null ) {
			
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if ( playlistReceiver != null ) {
			
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
			
		}
		
		trackTitleView = null;
		seekBar = null;
		
		// Also clears any deferred spinner request, so a later menu does not show one.
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	/**
	 * Builds the menu only for a valid playlist index. It offers track info (when the item exists)
	 * plus the ringtone, notification, alarm and share entries allowed by their flags. The
	 * ringtone entry also needs telephony, the same rule setAsRingtone enforces. The item id is
	 * the bare row position, and onContextItemSelected adds listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int itemPos = adapterMenuInfo.position + listOffset;
		
		if ( playlist != null && playlist.isValidIndex(itemPos) ) {
			AudioItem p = playlist.getItem(itemPos);
			if ( p != null ) {
				menu.setHeaderTitle( p.getTitle() );
				menu.add(CONTEXT_MENU_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			
			if ( this.canSetRingtone && hasTelephony() ) {
				menu.add(CONTEXT_MENU_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if ( this.canSetNotification ) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if ( this.canSetAlarm ) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if ( canShare ) {
				menu.add(CONTEXT_MENU_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
			
		}
		
	}
	
	/**
	 * Only the three RingtoneManager types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSetTypeLabel(int ringtoneType) {
		String type;
		
		switch( ringtoneType ) {
		case RingtoneManager.TYPE_RINGTONE:
			type = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			type = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return type;
	}
	
	/**
	 * Managed dialogs are created once per id and reused until removeDialog; the info dialog's
	 * content view is kept in trackInfoView for onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch( id ) {
		case DIALOG_ALERT:
			
			dialog = DialogFactory.create(this);
			
			break;
			
		case DIALOG_TRACK_INFO:
			
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
		            .setOnCancelListener(new InfoCancelListener(this) )
		            .create();
			
			break;
			
		case DIALOG_GETTING_INFO_PROGRESS:
			
			ProgressDialog trackInfoProgressDialog =
				new ProgressDialog(this);
			dialog = trackInfoProgressDialog;
			
			trackInfoProgressDialog.setMessage( getString(R.string.getting_track_info) );
			trackInfoProgressDialog.setIndeterminate(true);
			trackInfoProgressDialog.setOnCancelListener(new InfoProgressCancelListener(this));
			
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Runs on every showDialog. For the info dialog it fills the title, using a placeholder when
	 * it is empty. Each of artist, album, year, shoutcast and description shows its heading,
	 * divider and text only when non-empty, and all three are hidden otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch ( id ) {
		case DIALOG_TRACK_INFO:
			
			// When the dialog is not showing, its views keep their previous contents.
			if ( showingTrackInfo && trackInfoView != null ) {
				TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if ( trackInfoTitleView != null ) {
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						trackInfoTitleView.setText(trackInfoTitle);
					} else {
						trackInfoTitleView.setText( getString(R.string.track_has_no_title) );
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					//there is something to show

					if ( artistHeadingView != null ) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if ( artistLineView != null ) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if ( artistTextView != null ) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( artistHeadingView != null ) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if ( artistLineView != null ) {
						artistLineView.setVisibility(View.GONE);
					}
					if ( artistTextView != null ) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					//there is something to show

					if ( albumHeadingView != null ) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if ( albumLineView != null ) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if ( albumTextView != null ) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( albumHeadingView != null ) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if ( albumLineView != null ) {
						albumLineView.setVisibility(View.GONE);
					}
					if ( albumTextView != null ) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					//there is something to show

					if ( yearHeadingView != null ) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if ( yearLineView != null ) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if ( yearTextView != null ) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( yearHeadingView != null ) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if ( yearLineView != null ) {
						yearLineView.setVisibility(View.GONE);
					}
					if ( yearTextView != null ) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					//there is something to show

					if ( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if ( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if ( shoutcastTextView != null ) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if ( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if ( shoutcastTextView != null ) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					//there is something to show

					if ( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if ( descriptionLineView != null ) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if ( descriptionTextView != null ) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if ( scrollView != null ) {
							// The scroll runnable is posted so it runs after the new text has been
							// laid out.
							scrollView.post(
									new Radio22129ScrollToBottomRunnable(this, scrollView)
							);
						}
					}
				} else {
					if ( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if ( descriptionLineView != null ) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if ( descriptionTextView != null ) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}

			}
			
			break;

		// onPrepareDialog runs on every showDialog, so each request starts a new lookup for
		// pendingTrackItem. Streams use RemoteFetchTask, bundled assets use MetadataTask, and other
		// sources use RemoteInfoTask.
		case DIALOG_GETTING_INFO_PROGRESS:
			// The local copy keeps the item for the failure runnable after the field is cleared
			// below.
			AudioItem pendingTrackItem = this.pendingTrackItem;
			
			if (  pendingTrackItem != null ) {
				if (
					pendingTrackItem.getTrackType().isLiveStream() 
				) {
					//live stream: look up the stream's info
					this.pendingTrackItem = pendingTrackItem;
					
					RemoteFetchTask infoTask = new RemoteFetchTask(
							new TrackInfoCallback(this, pendingTrackItem)
					);
					this.infoTask = infoTask;
					
					infoTask.execute( pendingTrackItem.getUri() );
				} else {
					this.pendingTrackItem = pendingTrackItem;
					InfoResultHandler callback = new InfoResultHandler(this, pendingTrackItem);
					if ( pendingTrackItem.isAsset() ) {
						//read the metadata from the bundled asset
						MetadataTask infoTask = new MetadataTask(callback);
						this.infoTask = infoTask;
						
						try {
							String path = pendingTrackItem.getUri();
							String tracksFolder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path: folder "tracks"
							// and URI "a.mp3" open "tracks/a.mp3".
							if ( tracksFolder != null && !"".equals(tracksFolder) ) {
								path = tracksFolder + "/" + path;
							}
							// openFd throws IOException when the asset cannot be opened as a file
							// descriptor, which sends control to the catch below.
							infoTask.execute(
								getAssets().openFd(path)
							);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the task and pending item are cleared so the lookup is
							// not saved or resumed, and the failure runnable gets the item through
							// the local copy.
							this.infoTask = null;
							this.pendingTrackItem = null;
							
							if ( handler != null ) {
								handler.post(
										new InfoFailureRunnable(this, pendingTrackItem)
								);
							}
						}
					} else {
						RemoteInfoTask infoTask = new RemoteInfoTask(callback);
						this.infoTask = infoTask;
						infoTask.execute( pendingTrackItem.getUri() );
					}
				}
			} else {
				// Reached when the progress dialog is prepared with no pending item, for example
				// on a reshow after the item was cleared; the posted runnable handles that case.
				if ( handler != null ) {
					handler.post(
							new Radio22129NoItemRunnable(this)
					);
				}
			}
			
			break;
		
		}
	}
 	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
}
