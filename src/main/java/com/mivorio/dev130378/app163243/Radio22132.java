/*
 * Runs a list screen for one radio playlist. It shows the tracks, drives an AudioService for
 * playback and an AudioCacheService for downloads, and mirrors their broadcasts in the play,
 * pause, time and title views. The playlist is either built straight from four resource arrays or
 * handled by Radio22132_PlaylistManager, a service asked by intent to load, expand or save it. Its
 * results come back as broadcasts to PlaylistManagerReceiver, and the playlist itself passes
 * through that manager's static setPlaylist and getPlaylist. onStart binds both services and
 * registers the receivers, and onStop saves, unbinds and unregisters them, so broadcasts reach the
 * screen only between those calls. Track info uses two managed dialogs: dialog 3 shows progress
 * while a background task reads metadata, and showTrackInfo then swaps it for dialog 2.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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
 * List activity that is also the click listener for the play, pause and stop buttons wired in
 * onCreate. Its package-private fields are read and written directly by the nested receivers and
 * by the helper classes that get this activity in their constructors.
 */
public class Radio22132 extends SherlockListActivity implements View.OnClickListener {

    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio22132 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to Radio22132_PlaylistManager broadcasts: LOADED and EXPANDED install the new
     * playlist, NOT_LOADED falls back to expanding, and ERROR with status ERROR_EXPANDING ends the
     * refresh progress. It holds a strong reference to the activity and is registered in onStart
     * and unregistered in onStop.
     */
    static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio22132 activity;

        public PlaylistManagerReceiver(Radio22132 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Decides whether the service should be handed the new playlist. It is true only when
            // the service is bound and has no playlist, or has one that is the same playlist as
            // the activity's. The check reads activity.playlist before the next lines replace it,
            // so it compares against the old playlist.
            boolean updateService = false;
            String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (activity.audioService != null) {
                    updateService = (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                }
                // Repeat mode is set to OFF on every load, whatever was stored earlier, while the
                // shuffle mode is carried over from the current playlist or service through
                // currentShuffleMode.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode shuffleMode = activity.currentShuffleMode();
                // The manager keeps the loaded playlist in a static holder. If it is null, nothing
                // in this branch runs and the screen keeps whatever it showed before.
                Playlist loadedPlaylist = Radio22132_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);
                    // syncPlaylist gives the service the new playlist while keeping the service's
                    // current track where it can. bindListAdapter then points the list at the same
                    // object and may start track 0 if needsPlaylistSync is set.
                    activity.syncPlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    // Writes the just-loaded playlist back through the manager, so the repeat and
                    // shuffle modes applied above are stored with it.
                    activity.savePlaylist();
                    // updateService can only be true when audioService was non-null at the check
                    // above, so the dereference here relies on that earlier test.
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }
                    activity.updatePlaybackUi();
                    if (activity.audioService != null) {
                        // Same as the Paused case of AudioServiceReceiver: if the service is
                        // paused on this playlist, the progress timer is started again after the
                        // UI refresh.
                        if (activity.isPlaybackActive()) {
                            if (activity.audioService.getState() == PlayerState.Paused) {
                                if (activity.progressTimer != null) {
                                    activity.progressTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved copy was found, so the playlist is rebuilt from the resource
                // arrays. expandPlaylist shows refresh progress, which ends on EXPANDED or on
                // ERROR with ERROR_EXPANDING.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Mirrors the LOADED branch with two differences. It does not call savePlaylist,
                // because the expand intent already asks the manager to save after expanding, and
                // it does not refresh the playback views.
                if (activity.audioService != null) {
                    updateService = (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode shuffleMode = activity.currentShuffleMode();
                Playlist expandedPlaylist = Radio22132_PlaylistManager.getPlaylist();
                if (expandedPlaylist != null) {
                    activity.playlist = expandedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);
                    activity.syncPlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }
                }
                // Runs even when the manager returned no playlist, so the refresh spinner never
                // stays on after an EXPANDED broadcast.
                activity.hideRefreshProgress();
            } else if (!"com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is handled; every other status
                    // is ignored and leaves any refresh progress showing.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns AudioService broadcasts (state, position, now-playing text, error) into updates of the
     * controls. It reads and sets the activity's view fields, and looks views up itself when
     * onStop has nulled them.
     */
    static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio22132 activity;

        public AudioServiceReceiver(Radio22132 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped unless the service is playing this activity's playlist.
            // Events about another playlist therefore never touch this screen.
            if (activity.isPlaybackActive()) {
                if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                    // The STATE extra must name a PlayerState. Enum.valueOf throws
                    // NullPointerException when the extra is missing and IllegalArgumentException
                    // for any other name.
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                        // Preparing shows the pause button, puts the service's now-playing text in
                        // the title and resets the seek bar and the time to 0:00 before any
                        // position arrives.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null) {
                                // The timer is stopped only when the time view has already been
                                // looked up; otherwise the timer is left as it is.
                                if (activity.timeCurrentView != null) {
                                    activity.progressTimer.stop();
                                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            // updatePlaybackUi refreshes the title (when the title view is unset)
                            // and the time, and schedules progressUpdater while the service is
                            // playing.
                            activity.updatePlaybackUi();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null) {
                                if (activity.timeCurrentView != null) {
                                    activity.progressTimer.stop();
                                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case Stopped:
                            // onStop sets seekBar to null, so it is looked up again here before
                            // being reset.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null) {
                                if (activity.timeCurrentView != null) {
                                    activity.progressTimer.stop();
                                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }
                            // statusText holds the last title passed to setTrackTitle. The title
                            // is cleared on stop unless it already shows the no_track text, so
                            // that text survives a stop.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null) {
                                // Paused is the only state that starts the progress timer;
                                // Preparing, Playing and Stopped stop it.
                                activity.progressTimer.start();
                            }
                            break;
                    }
                    // After any state change the list is redrawn so its rows read the playlist's
                    // updated state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates pass the same SEEK_POSITION value, default 0, to the seek
                    // bar and to TimeFormatter.format. When no seek bar exists in the layout, only
                    // the time text is updated.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        activity.setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text becomes the no_track string. A real text is replaced
                    // by an empty one while the service is stopped, unless the title currently
                    // shows no_track. For example, text "Song" while stopped and the title showing
                    // "Old" gives an empty title.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                    activity.setTrackTitle(title);
                } else if (!"com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                    String error = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                    if (error != null) {
                        activity.setTrackTitle(error);
                    }
                }
            }
        }
    }

    /**
     * Receives the RINGTONE_SET and ERROR results of SetRingtoneService, which setTrackAsSound
     * starts. Neither action changes the screen.
     */
    static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio22132 activity;

        public SetRingtoneReceiver(Radio22132 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Shared by all instances; onCreate uses it to look up the "button_grid" drawable id by name
     * for the action bar.
     */
    private static ResourceLookup resourceLookup = new ResourceLookup();
    private static boolean showFirstRunHint = true;

    /**
     * The playlist this screen shows. It is null until onCreate builds it or a manager broadcast
     * delivers it, and it is replaced wholesale on every LOADED or EXPANDED broadcast.
     */
    Playlist playlist;
    /**
     * The running track-info lookup started in onPrepareDialog for dialog 3. It is cleared by
     * showTrackInfo and cancelled in onDestroy.
     */
    TrackInfoTask itemLoadTask;
    /**
     * Cache sync task restarted by each bindListAdapter while the cache service is bound, and
     * cancelled in onStop.
     */
    private Radio22132CacheSyncTask trackInfoTask;
    PendingTask pendingRequest;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Started when playback pauses and stopped on Preparing, Playing and Stopped. Its listener
     * gets this activity.
     */
    ProgressTimer progressTimer = new ProgressTimer(new TimeBlinkListener(this));
    /**
     * Posted with a 1000 ms delay on the time view by updatePlaybackUi while the service is
     * playing.
     */
    Runnable progressUpdater = new Radio22132ProgressUpdater(this);
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * True from showTrackInfo while the info dialog is meant to be up. It is saved in the bundle
     * and makes onPrepareDialog fill dialog 2.
     */
    boolean showingTrackInfo;
    private boolean shareProviderEnabled = false;
    /**
     * Item whose info lookup is running. Non-null means a lookup is pending. It is saved as
     * "GettingTrackInfo" so onCreate can tell a lookup was interrupted.
     */
    AudioItem pendingTrackInfoItem;
    private boolean retainingConfiguration;
    /**
     * List view state captured in onSaveInstanceState and read in onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private Parcelable savedListState;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private TextView trackTitleView;
    /**
     * Looked up lazily by setCurrentTimeText. The receivers only stop the timer when this is
     * non-null.
     */
    TextView timeCurrentView;
    /**
     * Looked up lazily; onStop sets it to null so the next broadcast finds it again.
     */
    SeekBar seekBar;
    private ImageView artworkView;
    /**
     * Root view of the info dialog, inflated once in onCreateDialog and reused by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Values shown by dialog 2. They are set by showTrackInfo, saved and restored across
     * recreation, and an empty or null value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, saved only while the dialog is showing and reset to 0 for
     * each new lookup.
     */
    int trackInfoScrollY;
    /**
     * -1 means not yet read; onCreate fills it from ActionBarHelper.getThemeId, and it is reused
     * for the action bar and the share fallback title.
     */
    int themeIndex = -1;
    /**
     * Set only when needRefreshAction keeps the refresh item in the options menu, otherwise null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Pending request to show refresh progress, set when the menu item does not exist yet.
     * onCreateOptionsMenu acts on it and the value survives recreation in the bundle.
     */
    private boolean refreshInProgress;
    /**
     * These private flags are assigned only here, so ringtone, notification and alarm entries
     * never appear in the context menu while Share does.
     */
    private boolean alarmEnabled = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean shareEnabled = true;
    // Toast in which to show various pieces of status information.
    private Toast statusToast = null;
    /**
     * serviceBinding is true between a bindService call and the end of binding. onStart skips
     * binding while either flag is set, and onStop unbinds if either is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Added to list positions to get playlist indexes. Nothing in this class assigns it, so it
     * stays 0 and list positions equal playlist indexes.
     */
    private int listOffset;
    /** The phase of the paused time's blink. */
    boolean dialogShown = false;
    AudioService audioService;
    /**
     * Holds the boolean returned by bindService in onStart, and decides whether onStop unbinds
     * cacheConnection.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable and
     * saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next bindListAdapter that finds both a playlist and a bound service may start
     * track 0, and then clears it. onCreate resets it to false.
     */
    boolean needsPlaylistSync;
    /**
     * Whether the playlist comes from the manager rather than the resource arrays directly.
     * onRestart and onStop only touch the manager when it is true.
     */
    private boolean playlistExpandable;
    /** Handler used to post track info results to the UI thread. */
    private final Handler mainHandler = new Handler();
    /**
     * Screen rotation read once in onCreate; it stays -1 if no display is returned.
     */
    private int displayRotation = -1;

    /**
     * Builds the listening_to text for one item. With a title, whichever of artist, album and year
     * are present follow in parentheses, comma-separated. For example, title "Song", artist
     * "Band", no album and year "1999" give "Song (Band, 1999)". A shareable URI is then appended
     * after a space. Without a title only the URI is used. A null item, or one with neither title
     * nor URI, yields an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlaying += " (";
                    if (haveArtist) {
                        nowPlaying += artist;
                        if (haveAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlaying += album;
                        if (haveYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // The URI is added only for items with a shareable URI, separated by a space from
                // the title part built above.
                if (item.hasShareableUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // Without a title the raw URI is used whether or not it is shareable.
                String description = item.getUri();
                if (description != null && description.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        // Only a non-empty result is wrapped in the listening_to string. An empty result stays
        // empty, which lets callers fall back to the screen title.
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Maps sound types 1, 2 and 4 to their labels for user messages. Any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String soundTypeLabel(int soundType) {
        String soundName;
        switch (soundType) {
            case 4:
                soundName = getString(R.string.alarm_sound);
                break;
            case 2:
                soundName = getString(R.string.notification_sound);
                break;
            case 1:
                soundName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundName;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream, and the device can ring when type 1 is asked for. Each failed
     * check shows its own long toast; when all pass, SetRingtoneService gets the item, the
     * playlist folder and the type.
     */
    private void setTrackAsSound(int position, int soundType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String message =
                                getString(R.string.unable_to_set_live_stream, soundTypeLabel(soundType));
                        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Type 1 needs telephony; notification (2) and alarm (4) sounds are
                        // allowed on devices without a phone.
                        if (isPhoneCapable() || soundType != 1) {
                            String folder = playlist.getFolder();
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", folder);
                            intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(soundType));
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing requiredAge as the maximum age in
     * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long requiredAge) {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.action.LOAD",
                null, this, Radio22132_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22132_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", requiredAge);
        startService(intent);
    }

    /**
     * Sets up the Activity's adapter.
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only swap its playlist, so list views stay
            // attached to the same adapter.
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(this, playlist,
                            R.layout.audio_list_row_radio22132));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Any earlier sync task is cancelled before a new one starts, so at most one runs at a
            // time. Nothing starts while the cache service is unbound.
            if (audioCacheService != null) {
                if (trackInfoTask != null) {
                    trackInfoTask.cancel(true);
                }
                trackInfoTask = new Radio22132CacheSyncTask();
                trackInfoTask.radio = this;
                trackInfoTask.execute();
            }
            // Restore the list position.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // The index and pixel offset come from savePlaybackState, run on pause and before
                // a refresh; with no saved values the list goes to the top with offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // If the service is idle, track 0 starts. If it is stopped, track 0 starts only when
            // the service holds a different playlist. The flag is cleared only when both playlist
            // and service exist, so otherwise a later bind tries again.
            if (needsPlaylistSync) {
                if (playlist != null && audioService != null) {
                    boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isIdle()) {
                        playTrack(0);
                    } else if (audioService.isStopped()) {
                        if (!matchesService) {
                            playTrack(0);
                        }
                    }
                    needsPlaylistSync = false;
                }
            }
        }
    }

    /**
     * Hands the given playlist to the service, keeping the service's current
     * track and playback state where possible.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist matches the activity's current one, no index mapping
                // is done and only the player state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    // A service holding an unrelated playlist is left alone: the method returns
                    // before handing over the new playlist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if its item is the service's current item.
                    // Otherwise the current item is looked up in the new playlist, first as an
                    // item and then by URI. For example, if the current item is at index 4 of the
                    // new list, the new playlist is set to 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached also when the service had no playlist, in which case the new playlist is
            // handed over without index or state mapping.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, stores its name
     * under PLAYLIST_MODE with a synchronous commit, and shows status only when it is non-empty.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String status) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
        }
        Playlist servicePlaylist = (audioService != null)
                ? audioService.getPlaylist()
                : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * Same pattern as setShuffleMode, except that the service gets the repeat mode through its own
     * setter and the key is REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    private void showToast(String status) {
        if (status != null && status.length() > 0) {
            // A single Toast is reused, so quick repeated toggles replace the text shown instead
            // of queueing new toasts.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Playing is shown only when the service is also on this playlist, so while another
        // playlist plays this screen shows the play button. Exactly one of the two buttons is
        // visible when both exist.
        playing = (playing && isPlaybackActive());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the track has been downloaded to the cache.
     */
    boolean isTrackCached(String uri) {
        // The && chain stops before getFilePath when the cache service is unbound or the URI
        // is null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The adapter must already be set, since the item is read through getListAdapter;
     * bindListAdapter sets it. The service gets the playlist and a play intent carrying
     * TRACK_INDEX.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", position);
                startService(intent);
                // Force it to reload the track name.
                trackTitleView = null;
                if (!serviceBound) {
                    // Bind to the service if it is not bound yet.
                    serviceBinding = true;
                    // The same play intent is used to bind; once playerConnection connects, the
                    // bound service is available to the rest of the class.
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTrackTitle(String name) {
        // statusText is updated even when no title view exists. It is saved in the bundle and
        // compared against no_track by the receivers.
        statusText = name;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(name);
        }
    }

    String statusText;

    /**
     * Ends a track info lookup for item: the progress dialog goes and the info dialog shows the
     * given fields with the item's description.
     */
    void showTrackInfo(AudioItem item, String title, String artist, String album, String year, String shoutcast) {
        // removeDialog discards the progress dialog instead of just hiding it, so the next lookup
        // gets a fresh one. Clearing the task and pending item keeps onSaveInstanceState from
        // storing a finished lookup.
        removeDialog(3);
        itemLoadTask = null;
        pendingTrackInfoItem = null;
        trackInfoTitle = title;
        trackInfoArtist = artist;
        trackInfoAlbum = album;
        trackInfoYear = year;
        trackInfoShoutcast = shoutcast;
        trackInfoDescription = item.getDescription();
        trackInfoScrollY = 0;
        showingTrackInfo = true;
        showDialog(2);
    }

    private ServiceConnection playerConnection = new PlayerServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio22132CacheServiceConnection(this);

    /**
     * Builds an empty playlist with the fixed id, places it in the manager's static holder and
     * asks the manager to fill it from the four resource arrays and save it. If the builder
     * returns null, a toast is shown and the list is rebound to the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio22132_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setId("Radio22132/radio_playlist_163243_130378_22132")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(currentShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Radio22132_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio22132_track_files);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio22132_track_titles);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio22132_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio22132_track_types);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                    "Radio22132_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Takes the mode from the activity's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode currentShuffleMode() {
        PlaylistMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /*
     * Remember the list position, the player state and the current track.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        // listTop is the pixel offset of the first visible row, 0 when the list has no children.
        // Player state and current index are written only when a playlist exists.
        int listTop = (child == null) ? 0 : child.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns true if the service is playing this activity's playlist.
     */
    final boolean isPlaybackActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isPhoneCapable() {
        // Defaults to true when no TelephonyManager is returned; false only for PHONE_TYPE_NONE.
        boolean isPhoneCapable = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            int phoneType = telephony.getPhoneType();
            isPhoneCapable = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isPhoneCapable;
    }

    /**
     * Uses the service's current track first (its now-playing text unless it is no_track, plus a
     * shareable URI), else the activity's current item through buildNowPlayingText, and finally
     * listening_to with the screen title. For example, no service and a current item titled "Song"
     * with no other fields gives listening_to of "Song".
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return sendIntent;
    }

    /**
     * Shows the progress indicator in the refresh menu item, or remembers
     * to show it once the menu item has been created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // The menu item does not exist yet; show the progress once the
            // options menu is created.
            refreshInProgress = true;
        }
    }

    /**
     * Also clears the pending flag, so a later onCreateOptionsMenu will not show the progress
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Updates the playback status display.
     */
    final void updatePlaybackUi() {
        // Does nothing while the service is unbound or playing another playlist, so calling it
        // early in onStart has no effect until the service connects.
        if (audioService != null) {
            if (isPlaybackActive()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Update the current position values.
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means none is known and is shown as 0:00.
                    if (currentPosition != -1) {
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    // Each call while playing posts progressUpdater again with a one-second delay
                    // on the time view.
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    // No track is loaded yet, so reset the current position.
                    setCurrentTimeText("0:00");
                }

                // Update the state of the playback controls.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.action.SAVE",
                null, this, Radio22132_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22132_playlist.json");
        // The manager reads the playlist from its static holder, not from the intent, so the
        // holder is set before the service is started.
        Radio22132_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the service this playlist and starts it at the playlist's current index,
            // or 0 when there is no playlist, with player type 3.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null) {
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", 0);
                    }
                    intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service.
                // Otherwise only the activity's playlist index moves, and the list is redrawn to
                // show it.
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // Local stepping uses ExpandMode.MANUAL, unlike the AUTOMATIC mode the
                        // playlist is built with.
                        playlist.next(ExpandMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the mode
                // currentShuffleMode reports.
                if (currentShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
                // it counts as OFF, so the first tap asks for ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Menu items carry the list position as their item id and the action as their group id, as set
     * in onCreateContextMenu. The playlist index is listOffset plus that id; an id of -1 goes
     * straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId != (-1)) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1: // Set as Ringtone
                    // The feature flags are checked again here, so a disabled action does nothing
                    // even if its item is selected.
                    if (ringtoneEnabled) {
                        setTrackAsSound(position, 1);
                    }
                    break;
                case 2: // Set as Notification sound
                    if (notificationEnabled) {
                        setTrackAsSound(position, 2);
                    }
                    break;
                case 3: // Set as Alarm sound
                    if (alarmEnabled) {
                        setTrackAsSound(position, 4);
                    }
                    break;
                case 4: // Share track info
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Shares the chosen row's text, not the playing track's, falling
                                // back to the screen title when the row has neither title nor URI.
                                String shareText = buildNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6: // Track Info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is stored before showDialog(3) because onPrepareDialog
                            // reads pendingTrackInfoItem to start the lookup.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Groups 11 and 12 differ only in the autoplay value: true for 11,
                            // false for 12, passed both to a bound cache service and in the
                            // fallback DOWNLOAD intent. Live streams and items that are not
                            // downloadable are skipped.
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13: // Cancel
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; with it unbound, nothing
                        // happens.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case 14: // Play
                    playTrack(position);
                    break;
                case 15: // Play
                    playTrack(position);
                    break;
                case 16: // Pause
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause and stop act only on the row the service is currently playing
                            // from this playlist; other rows are ignored.
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(position)) {
                                    audioService.setPlayerType(3);
                                    audioService.setAutoPlay(false);
                                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 17: // Stop
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(position)) {
                                    audioService.setPlayerType(3);
                                    audioService.setAutoPlay(false);
                                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 18: // Rewind
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean rewound = false;
                            // On the current track the service seeks to 0 and the cached progress
                            // is reset. On any other row only the stored progress is reset, which
                            // needs the cache service. The list is redrawn only if one of these
                            // happened.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.setPlayerType(3);
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getCacheKey(position), 0);
                                }
                                rewound = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getCacheKey(position), 0);
                                    rewound = true;
                                }
                            }
                            if (rewound) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19: // delete
                    // Tell the service to remove the file from the cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts the cache service for it.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, without setting result
                    // to true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // Inflate the playback controls.
            int controlsResId = R.layout.radio_controls;
            stub.setLayoutResource(controlsResId);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
            // of taking a new one.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                // Hide the stub if nothing was inflated.
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If the colour string cannot be parsed, the title keeps its layout colour.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeIndex == (-1)) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up or home drawable is found by name through resourceLookup before the theme is
            // applied.
            ActionBarHelper.configure(actionBar, false, resourceLookup.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        // Tint the frosted background.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // Set when the bundle carried a pending track-info item, that is, a lookup was interrupted
        // by recreation.
        boolean stopFetchRunnable = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = icicle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                stopFetchRunnable = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // When the manager is idle, an expandable playlist is loaded from its saved copy, and a
        // non-expandable one is built from the resource arrays and bound at once. The maximum age
        // is 0 when a track-info lookup or dialog was in progress, and 86400000 ms (24 hours)
        // otherwise.
        if (!Radio22132_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio22132_track_types,
                    R.array.Radio22132_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                if (stopFetchRunnable || showingTrackInfo) {
                    loadPlaylist(0L);
                } else {
                    loadPlaylist(86400000L);
                }
            } else {
                // The playlist is not expandable, so build it directly from the resources.
                Playlist playlist = new PlaylistBuilder(this)
                    .setId("Radio22132/radio_playlist_163243_130378_22132")
                    .setTracks(this,
                            R.array.Radio22132_track_files,
                            R.array.Radio22132_track_titles,
                            R.array.Radio22132_track_descriptions,
                            R.array.Radio22132_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(currentShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                this.playlist = playlist;
                bindListAdapter(listView);
            }
        } else {
            // The manager is already busy. On a fresh start both flags are computed here; after
            // recreation they come from the bundle. The result arrives later by broadcast, once
            // onStart has registered the receiver.
            if (icicle == null) {
                playlistExpandable =
                        needRefreshAction =
                            Playlist.isExpandable(
                                    this,
                                    R.array.Radio22132_track_types,
                                    R.array.Radio22132_track_files);
            }
            boolean loading = Radio22132_PlaylistManager.isExpanding(this);
            if (loading) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo comes from the list view registered in onCreate. The item id stored is
        // info.position without listOffset, which onContextItemSelected adds back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // Track Info is offered only when the row has an item; Share is offered for
                    // any valid row.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    // Ringtone entries are added only on devices with telephony, matching the
                    // check in setTrackAsSound.
                    if (isPhoneCapable()) {
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch  (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it each
                // time and onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio22132TrackInfoOkListener(this))
                    .setOnCancelListener(new Radio22132TrackInfoCancelListener(this))
                    .create();
            }
            break;
            case 3:
            {
                // Indeterminate progress for the metadata lookup; cancelling it goes to
                // LoadingCancelListener.
                ProgressDialog creatingDialog = new ProgressDialog(this);
                dialog = creatingDialog;
                creatingDialog.setMessage(getString(R.string.getting_track_info));
                creatingDialog.setIndeterminate(true);
                creatingDialog.setOnCancelListener(new LoadingCancelListener(this));
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // shareProviderEnabled is false and nothing in this class changes it, so the share item is
        // removed here.
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
          menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. If progress was requested before
        // the menu existed, it is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                // The progress variable will be reset by showRefreshProgress().
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancels the running lookup and drops the pending item so no late result is applied to a
        // destroyed activity.
        if (itemLoadTask != null) {
            itemLoadTask.cancel(true);
            itemLoadTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        // Drawables are removed from the artwork view before the reference is dropped.
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        // With listOffset at 0 this is the clicked position, which is never negative.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // The list position is saved first, so the bindListAdapter that follows the
                // EXPANDED broadcast can restore it.
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items set the mode and report not consumed, so ActionBarHelper and the
                // superclass also get the item.
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                consumed = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items are consumed only when a playlist exists; otherwise they fall
                // through to ActionBarHelper and the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                consumed = false;
        }
        return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Save the list position and the playback state.
        savePlaybackState();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fills dialog 2 only while showingTrackInfo is set. Each section's heading, line
                // and text are visible when its value is non-empty and GONE otherwise, and an
                // empty title shows track_has_no_title.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleTextView != null) {
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                titleTextView.setText(trackInfoTitle);
                            } else {
                                titleTextView.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.VISIBLE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setText(trackInfoArtist);
                                artistTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.GONE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.GONE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setVisibility(View.GONE);
                            }
                        }
                        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.VISIBLE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setText(trackInfoAlbum);
                                albumTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.GONE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.GONE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setVisibility(View.GONE);
                            }
                        }
                        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeadingView != null) {
                                yearHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.VISIBLE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeadingView != null) {
                                yearHeadingView.setVisibility(View.GONE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.GONE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setVisibility(View.GONE);
                            }
                        }
                        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.GONE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.GONE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setVisibility(View.GONE);
                            }
                        }
                        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setText(trackInfoDescription);
                                descriptionTextView.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Posted so that TrackInfoScrollRunnable runs on the UI thread
                                    // after this method returns, with the description already set.
                                    scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                                }
                            }
                        } else {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.GONE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.GONE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case 3:
                final AudioItem pendingItem = pendingTrackInfoItem;
                if (pendingItem != null) {
                    // Live streams are read from their URI by RemoteFetchTask, assets
                    // through an AssetFileDescriptor, and everything else as a file path. The task
                    // is kept in itemLoadTask so onDestroy can cancel it.
                    if (pendingItem.getTrackType().isLiveStream()) {
                        // Each showDialog(3) starts a new lookup here, and the task's callback
                        // gets this activity and the pending item.
                        pendingTrackInfoItem = pendingItem;
                        Radio22132StreamInfoCallback callback = new Radio22132StreamInfoCallback(this, pendingItem);
                        RemoteFetchTask loader = new RemoteFetchTask(callback);
                        itemLoadTask = loader;
                        String address = pendingItem.getUri();
                        loader.execute(new String[] { address });
                    } else {
                        pendingTrackInfoItem = pendingItem;
                        TrackInfoCallback3 callback = new TrackInfoCallback3(this, pendingItem);
                        if (pendingItem.isAsset()) {
                            MetadataTask loader = new MetadataTask(callback);
                            itemLoadTask = loader;
                            try {
                                String pathname = pendingItem.getUri();
                                String sourceFolder = (playlist != null) ? playlist.getFolder() : null;
                                // A non-empty playlist folder is prefixed to the asset name. For
                                // example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
                                if (sourceFolder != null && !"".equals(sourceFolder)) {
                                    pathname = sourceFolder + "/" + pathname;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(pathname);
                                loader.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                // A missing or unreadable asset clears the task and pending item
                                // and posts TrackInfoErrorRunnable3, so the lookup ends instead of
                                // waiting.
                                e.printStackTrace();
                                itemLoadTask = null;
                                pendingTrackInfoItem = null;
                                if (mainHandler != null) {
                                    TrackInfoErrorRunnable3 runnable = new TrackInfoErrorRunnable3(this, pendingItem);
                                    mainHandler.post(runnable);
                                }
                            }
                        } else {
                            RemoteInfoTask loader = new RemoteInfoTask(callback);
                            itemLoadTask = loader;
                            loader.execute(new String[] { pendingItem.getUri() });
                        }
                    }
                } else {
                    // With no pending item, NoTrackRunnable is posted.
                    if (mainHandler != null) {
                        NoTrackRunnable runnable = new NoTrackRunnable(this);
                        mainHandler.post(runnable);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, the manager's stored status decides what happens. EXPANDED
        // triggers a new expand, SAVED a load with the 24-hour age limit, and any other status
        // nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio22132_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read here but applied in onResume, which runs after this method.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            // Restore the list position saved in onSaveInstanceState().
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Remembers that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list state is kept both in the bundle and in the field; onResume applies the field
        // only when it is set.
        super.onSaveInstanceState(outState);
        // Save the state of the ListView
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // And of the dialogs.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is saved only while the info dialog is showing; otherwise the
        // bundle has no TrackInfoScrollY and onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // These keys mirror the reads in onCreate, so the refresh flags, expandability and title
        // survive recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        // The player type is re-read from preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // The player service is bound only when neither bound nor binding, which avoids a second
        // bind while one is pending. The intent carries player type 3, the same value used
        // elsewhere.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent aintent = new Intent(
                        "com.mivorio.dev130378.app163243.audio.action.START",
                        null, this, AudioService.class);
                aintent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                bindService(aintent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            // bindService's return value is stored as cacheServiceBound, so a failed bind leaves
            // the flag false and onStop does not unbind.
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop nulls the
        // field, so every start registers each receiver exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22132.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio22132.PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update the current position values and the playback controls.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop only when the manager is not already saving or
        // expanding.
        if (playlistExpandable &&
            !Radio22132_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds when binding is still pending too, since bindService was called in either case.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // View references are dropped so the receivers and setters look them up again after the
        // next start.
        trackTitleView = null;
        seekBar = null;

        // Hides the refresh spinner and clears the pending flag when the screen is no longer
        // visible.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
