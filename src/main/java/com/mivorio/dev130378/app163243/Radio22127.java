/*
 * Shows one radio playlist as a list and drives playback through a bound AudioService, with
 * downloads and cached progress through an AudioCacheService. onStart binds both services and
 * registers three receivers that push playback, playlist-file and ringtone events back into this
 * object's package-visible fields; onStop saves an expandable playlist unless a save is running,
 * unbinds, unregisters and drops cached views, so those receivers only act between the two calls.
 * A fixed playlist is built at once from resource arrays, while an expandable one is loaded or
 * expanded by Radio22127_PlaylistManager and handed over through its static current playlist when
 * the playlist receiver hears back. Button taps, list clicks and context menu items become service
 * intents or direct service calls, and shuffle and repeat choices are also stored in shared
 * preferences.
 */
package com.mivorio.dev130378.app163243;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio22127 extends SherlockListActivity
		implements View.OnClickListener {
    /**
     * Last text given to setTrackTitle, kept even while the title view is missing; it is saved in
     * the instance state and compared with no_track by the receivers to decide whether to blank
     * the title.
     */
    String statusText;

    private static boolean sFirstLaunch = true;

    /**
     * One lookup shared by all instances; onCreate uses it to find the action bar drawable by its
     * resource name.
     */
    private static ResourceLookup resourceResolver = new ResourceLookup();
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cleared in onStop; onStart and playTrack read it, with bindRequested in onStart, so
     * bindService is not called again while a bind is held or pending.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * These three flags gate the ringtone, notification and alarm entries both when the context
     * menu is built and when an entry is chosen.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    private boolean shareAllowed;
    private boolean showShareAction;
	/**
	 * When true, the next updateListAdapter call may start track 0; onCreate sets it false and
	 * updateListAdapter clears it once it has checked the service.
	 */
	boolean needsReload;
    /**
     * Keeps the refresh menu item in the options menu; it is saved across rotation and set from
     * the expandable check in onCreate.
     */
    private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Remembers a refresh indicator requested before the menu item existed, so onCreateOptionsMenu
	 * can show it later; also saved in the instance state.
	 */
	private boolean refreshInProgress;
	TextView timeCurrentView;
	SeekBar seekBar;
    private View trackInfoView;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info text, saved on rotation and applied again when the dialog
     * is prepared.
     */
    int trackInfoScrollY;
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state read in onRestoreInstanceState and applied in onResume, when the list view
	 * is ready, then dropped.
	 */
	private Parcelable savedListState;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int listOffset;
    /**
     * -1 means the theme has not been read yet; onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;

    Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private Toast toast = null;
    private ImageButton playButton;
    AudioService audioService;
    AudioCacheService audioCacheService;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheConnection;
    private Radio22127$AudioServiceReceiver audioServiceReceiver;
    private Radio22127$SetRingtoneReceiver setRingtoneReceiver;
    private Radio22127$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    boolean mediaPending = false;
    /**
     * Display rotation read at the end of onCreate; stays -1 if no default display is returned.
     */
    private int displayRotation = -1;

    /**
     * The running track info task, set while dialog 3 is prepared and cancelled and cleared in
     * onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Item whose info is being looked up; set before dialog 3 is shown and saved under
     * GettingTrackInfo, so a rotation can resume the lookup.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Holds the return value of bindService for the cache service, so onStop unbinds only a bind
     * that was accepted.
     */
    boolean cacheServiceBound;
    PendingTask playlistLoadTask;
    /**
     * Holds the CacheCleanupTask started by updateListAdapter while the cache service is bound; a
     * new one cancels the previous one and onStop cancels it.
     */
    private CacheCleanupTask trackInfoTask;

    /**
     * Connections, the ProgressTimer and the position runnable are built once per instance here,
     * so they exist before onStart binds the services and before any receiver reaches them.
     */
    public Radio22127() {
        super();
        serviceBound = false;
        bindRequested = false;
        ringtoneAllowed = false;
        alarmAllowed = false;
        notificationAllowed = false;
        shareAllowed = true;
        showShareAction = false;
        mediaPending = false;
        themeId = -1;

        audioServiceConnection = new AudioServiceConnection2(this);

        audioCacheConnection = new CacheServiceConnection22(this);

        seekBarUpdater = new ProgressTimer(new BlinkRunnable2(this));
        positionUpdater = new ProgressUpdateRunnable2(this);
    }

    /**
     * Builds the share text for one item. Example: title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)", followed by a space and the URI when URI sharing is on for the
     * item. With no title the URI alone is used. A null item or an empty URI gives an empty
     * string. A non-empty result goes through the listening_to format.
     */
    private String describeNowPlaying(AudioItem item) {
        String details;
        if (item != null) {
            details = item.getTitle();
            if (details != null && details.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Inside the parentheses artist comes first, then album, then year, joined by a
                // comma and space and skipping absent parts. Example: title "Song", album "B" and
                // year "2001" with no artist give "Song (B, 2001)"; a title with no artist, album
                // or year stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    details += " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    details += ")";
                }

                // The URI is added before the listening_to formatting below, so it becomes part of
                // the formatted text.
                if (item.hasShareableUri()) {
                    if (details.length() > 0) {
                        details += " ";
                    }

                    details += item.getUri();
                }
            } else {
                details = item.getUri();
                if (details == null || details.length() <= 0) {
                    details = "";
                } else {
                    details = item.getUri();
                }
            }
        } else {
            details = "";
        }
        if (details.length() > 0) {
            details = getString(R.string.listening_to, details);
        }
        return details;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper runs before super, which by default finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts it at the playlist's current index, or 0
     * with no playlist; pause and stop only send intents and do nothing without a bound service.
     * Previous and next go to the service only when it plays this playlist; otherwise they move
     * this playlist's own position and redraw the list, or toast when there is no playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Send start intent to service
                if (audioService != null) {
                    // TRACK_INDEX below is taken from the same playlist that the service is given
                    // here, before the intent is sent.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    final Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }

            } else if (id == R.id.pause) {
                // Send pause intent to service
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.stop) {
                // Send stop intent to service
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    // isPlayingThisPlaylist also proves that audioService is non-null in this
                    // branch.
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));

                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));

                } else if (playlist != null) {
                    // Moves this playlist locally with ExpandMode.MANUAL; the service is not told
                    // in this branch.
                    playlist.next(ExpandMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as
                // on, so the tap switches it to SEQUENTIAL.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A null playlist counts as
                // OFF, so the tap still sends ONE_TRACK to the service and stores it in the
                // preferences.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu item ids are list positions set in onCreateContextMenu, so listOffset is added to reach
     * the playlist index, and the group id picks the action. Id -1 and unknown groups go to super;
     * every listed group reports the item handled even when its guard stops it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            int group = item.getGroupId();
            switch (group) {
                // Groups 1 to 3 pass the matching RingtoneManager type to setAsRingtone, which
                // makes its own storage, item and phone checks.
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String message = describeNowPlaying(audioItem);
                                // An item that yields no description falls back to the
                                // listening_to text built from the screen title, so the shared
                                // text is not empty.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Stored before showDialog(3) because preparing that dialog reads this
                            // field to choose and start the lookup.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Live streams and items that are not downloadable are skipped. A bound cache
                // service is called directly; otherwise the cache service is started with a
                // DOWNLOAD intent carrying the URI and AUTOPLAY true, the same flag passed as the
                // third download argument.
                case 11:
                    // Download for playing
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                final Intent startIntent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI",
                                        audioItem.getUri());
                                startIntent
                                        .putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                // As the group above, but with AUTOPLAY false both in the direct call and in the
                // intent.
                case 12:
                    // Download for caching
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                final Intent startIntent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI",
                                        audioItem.getUri());
                                startIntent
                                        .putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; without one this choice does nothing.
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen index.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the service holds this playlist and the chosen
                // index is its current one; autoplay is switched off before the intent is sent.
                case 16:
                    // Pause if this is the current track
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // Stop if this is the current track
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // For the current track of the service's playlist the player seeks to 0 and the
                // cached progress is cleared if the cache service is bound; for any other track
                // only the cached progress is cleared, which needs the cache service. The list is
                // redrawn only when one of these happened.
                case 18:
                    // Reset progress
                    if (audioService != null && playlist != null) {
                        boolean dataSetChanged = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String fromUri = playlist.getUri(index);
                                audioCacheService.setProgress(fromUri, 0);
                            }
                            dataSetChanged = true;
                        } else {
                            if (audioCacheService != null) {
                                String fromUri = playlist.getUri(index);
                                audioCacheService.setProgress(fromUri, 0);
                                dataSetChanged = true;
                            }
                        }

                        if (dataSetChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound cache service, or starts the cache
                // service with a DELETE intent carrying the URI.
                case 19:
                    // Delete
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                final Intent startIntent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * The layout and controls stub are inflated before the buttons are looked up, and saved state
     * is read before the playlist is requested, because a showing or pending info dialog forces a
     * fresh load. If the manager is already loading, nothing new is requested and the screen waits
     * for the playlist receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View localStubView = stub.inflate();
            if (localStubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) localStubView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        int color = ColorParser.parse("#bebebe");
                        trackTitleView.setTextColor(color);

                    } catch (IllegalArgumentException e) {
                        // Keep the default text colour
                    }
                }
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        // Each button is optional in the layout; a missing one simply gets no listener.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, resourceResolver.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView lv = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        // Semi-transparent frosting behind the list.
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // True when the saved state holds a pending info lookup or a showing info dialog; either
        // forces the cached playlist to be reloaded below.
        boolean activeOrders = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            activeOrders = pendingTrackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is shown at once, before any service is bound.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // When no load is running, playlistExpandable is recomputed from the resources below;
            // when one is running, these saved values stand.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsReload = false;
        boolean loading = Radio22127_PlaylistManager.isLoading(this);
        if (!loading) {
            // The expandable check looks at the track types and files resource arrays and is made
            // fresh on every create without a running load.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio22127_track_types,
                    R.array.Radio22127_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Expandable playlist loaded from cache
                long maxAge = 24 * 60 * 60 * 1000; // Start with 1 day...
                if (showingTrackInfo || activeOrders) {
                    maxAge = 0; // Track info is showing or pending: force a reload.
                }

                loadPlaylist(maxAge);
            } else {
                // Fixed length playlist

                playlist = new PlaylistBuilder(this)
                        .setId("Radio22127/radio_playlist_163243_130378_22127")
                        .setTracks(this, R.array.Radio22127_track_files,
                                R.array.Radio22127_track_titles,
                                R.array.Radio22127_track_descriptions,
                                R.array.Radio22127_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
                        .build();

                updateListAdapter(lv);
            }
        } else {
            // Load in progress

            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio22127_track_types,
                        R.array.Radio22127_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The indicator is restored only while an expansion runs; a plain load shows none.
            boolean expanding = Radio22127_PlaylistManager.isExpanding(this);
            if (expanding) {
                showRefreshIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);

        // Keep track of rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Menu items get the list position as id, and onContextItemSelected adds listOffset back. An
     * index the playlist rejects leaves the menu empty; the ringtone entry also needs a phone
     * service, and only groups 1, 2, 3, 4 and 6 are added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position;
        index += listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 shows track info in a view kept in
     * trackInfoView, so onPrepareDialog and onSaveInstanceState can reach its fields; dialog 3 is
     * an indeterminate progress dialog shown while the info is fetched. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new StationClickDismissListener(this))
                        .setOnCancelListener(
                                new StationCancelDismissListener(this)).create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new StationCancelTaskListener(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Two menu resources are inflated in turn. The share item stays only when showShareAction
     * holds and gets its intent from buildShareIntent when the menu is built; the refresh item
     * stays only when needRefreshAction holds, and a refresh requested earlier is shown now
     * through refreshInProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                // The share history is kept in a file of this name.
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

		inflater.inflate(R.menu.default_options_menu, menu);
		
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info lookup and drops the service and album art references; the album art
     * drawables are cleared before the view reference is dropped.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService localService = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Positions become playlist indices through listOffset; a negative index is not played, but
     * super still runs.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here set handled, so the fallback to ActionBarHelper and super below is
     * skipped for them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
			// The list position is saved before expanding, so updateListAdapter can restore it
			// when the expanded playlist arrives.
			case R.id.refresh:
			    savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService localService = audioService;

                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super
                    .onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the list position and playback state on every pause, which also covers a rotation.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        savePlaybackState();
        configChanging = false;
    }

    /**
     * For dialog 2 the title falls back to track_has_no_title, and each of artist, album, year,
     * shoutcast and description shows its heading, line and text only when non-empty, hiding all
     * three otherwise, so a dialog reused for another track keeps no rows of the earlier one.
     * Nothing is filled unless showingTrackInfo is set and trackInfoView exists.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll is applied by a runnable posted to the scroll
                            // view's queue, so it runs after this preparation rather than during
                            // it.
                            scrollView.post(new ScrollToPositionRunnable2(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Picks a loader by item kind and keeps it in trackInfoLoader: live streams use
            // RemoteFetchTask with RadioMetadataCallback2, asset items are read from a file
            // descriptor, and other items use RemoteInfoTask with the item URI.
            if (pendingTrackInfoItem != null) {
                AudioItem item = pendingTrackInfoItem;
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    RadioMetadataCallback2 callback = new RadioMetadataCallback2(this, item);
                    RemoteFetchTask task = new RemoteFetchTask(callback);
                    trackInfoLoader = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    StationTrackInfoCallback callback = new StationTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoLoader = task;
                        try {
                            String uri = item.getUri();
                            // Asset paths get the playlist folder as prefix. Example: folder
                            // "music" and URI "a.mp3" open "music/a.mp3"; a null or empty folder
                            // leaves "a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }

                            // openFd throws for an asset stored compressed, which lands in the
                            // IOException branch below.
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException ex) {
                            // When the asset cannot be opened the lookup state is cleared and a
                            // runnable for the item is posted instead of a task result.
                            ex.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlainTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item no lookup starts and an error toast runnable is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));

                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed on restart: EXPANDED status starts a new expansion,
     * SAVED a load with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

		if (playlistExpandable) {
		    ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio22127_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
		        loadPlaylist(maxAge);
            }
		}		
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {  
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks a configuration change; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate or onRestoreInstanceState under the same
     * name, so renaming one side loses that value after rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        savedListState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", savedListState);

        // The item is written only when present; onCreate then reads null and no lookup is
        // resumed.
        if (pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is read from the dialog only while it shows; otherwise the last
        // stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binding and receiver registration are each guarded, so a repeated onStart without onStop
     * does neither twice. refreshNowPlayingUi runs at the end with whatever service is already
     * bound.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
    	// The player type preference is read again on each start.
    	playerType = PodcastPreferences.getPlayerType(this);
		
        if (!serviceBound && !bindRequested) {
        	// bindRequested is set before the call, so a later onStart does not bind again while
        	// this bind is pending.
        	bindRequested = true;
            final Intent startIntent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // cacheServiceBound takes the result of bindService, so a refused bind is tried again on
        // the next onStart.
        if (!cacheServiceBound)
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
			// Each receiver gets this screen, so its onReceive changes the screen's fields
			// directly.
			audioServiceReceiver = new Radio22127$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Radio22127$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio22127$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        refreshNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

		// The expandable playlist is saved unless the manager is already saving it.
		if (playlistExpandable && (!Radio22127_PlaylistManager
                .isSaving(this))) {
			savePlaylist();
		}

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds when bound or when a bind is pending. bindRequested is cleared too, so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped; setTrackTitle, setTimeText and the receivers look them up
        // again when needed.
        trackTitleView = null;
        seekBar = null;

		// Clears the indicator and refreshInProgress, so the next menu does not show a spinner
		// from before the stop.
		hideRefreshIndicator();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService localService = audioService;

    }

    /**
     * Stores the first visible row and its pixel offset in this activity's private preferences,
     * which updateListAdapter reads back with setSelectionFromTop. Example: row 12 scrolled 30 px
     * past the top stores listIndex 12 and listTop -30. The playlist's player state and current
     * index are stored too when a playlist exists.
     */
    private void savePlaybackState(){
	    final ListView lv = getListView();
    	int index = lv.getFirstVisiblePosition();
    	View v = lv.getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences claims = getPreferences(Context.MODE_PRIVATE);
	    if (claims != null) {
            final SharedPreferences.Editor claimsEditor = claims.edit();
            if (claimsEditor != null) {
	            claimsEditor.putInt("listIndex", index);
	            claimsEditor.putInt("listTop", top);

                if (playlist != null) {
                    claimsEditor.putString("playerState", playlist.getPlayerState().name());
                    claimsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously before returning.
                claimsEditor.commit();        		
            }
    	}    	
    }

    /**
     * The playlist travels to the manager through its static setCurrentPlaylist, not the intent,
     * so it must be set before startService; the intent only carries the file name.
     */
    final void savePlaylist() {
        final Intent saveIntent = new Intent(
                "com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.action.SAVE", null,
                this, Radio22127_PlaylistManager.class);
        saveIntent.putExtra(
                "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                "Radio22127_playlist.json");
        Radio22127_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * The time view is looked up lazily; when the layout has none, the text is dropped.
     */
    void setTimeText(String str) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(str);
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text still reaches the saved
     * state.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }


    /**
     * Prefers the service's now-playing text when it has a current track, skipping the no_track
     * text, and appends a shareable URI after the formatted text; otherwise it describes this
     * playlist's current item, where the URI goes inside the formatted text. Example: now-playing
     * "Song" with a shareable URI gives listening_to of "Song", a space, then the URI. An empty
     * result falls back to the screen title.
     */
    private Intent buildShareIntent() {

        String shareBody = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                shareBody = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.hasShareableUri()) {
                    if (shareBody.length() > 0) {
                        shareBody += " ";
                    }
                    shareBody += audioItem.getUri();
                }
            }
        } else if (playlist != null && (playlist.getCurrentIndex() != -1)) {
            shareBody = describeNowPlaying(playlist.getCurrentItem());
        }

        if (shareBody.length() == 0) {
            shareBody = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
                           
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        return shareIntent;
    }

    /**
     * True only when the service is bound and holds the same playlist as this screen, compared
     * with isSamePlaylist rather than identity. Several controls go to the service only in that case.
     */
    final boolean isPlayingThisPlaylist() {
        final AudioService localService = audioService;
        return localService != null && playlist != null && playlist.isSamePlaylist(localService.getPlaylist());
    }

    // Whether the cache service holds a downloaded file for the given URI.
    boolean isTrackCached(String uri) {
        // Short-circuits, so getFilePath is called only with a bound service and a non-empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected.
    void attachPlaylistToService(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens; a service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist matches this screen's current playlist, no index
                // search is made and only the player state is copied. Otherwise it must be the
                // same playlist as the new one, or the service is left untouched.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is reused only if it still points at the item the
                    // service is playing; otherwise the item is searched in the new playlist,
                    // first as an item and then by URI. Example: index -1 with the playing item at
                    // position 6 of the new playlist gives 6.
                    if (currentIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            currentIndex = newPlaylist.indexOf(activeItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(activeItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index the new playlist rejects, such as -1 when the item is missing,
                    // leaves its own current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's, which may be different
     * objects, then stores its name under PLAYLIST_MODE in the shared preferences file;
     * getShuffleMode reads the playlist, not this file.
     */
    private void setShuffleMode(PlaylistMode mode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist localPlaylist = null;
        if (audioService != null) {
            localPlaylist = audioService.getPlaylist();
        }
        if (localPlaylist != null) {
            localPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("PLAYLIST_MODE", mode.name());
                preferencesEditor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * The service is told directly, as well as the screen's playlist, and the choice is stored
     * under REPEAT_MODE in the same preferences file as the shuffle mode.
     */
    private void setRepeatMode(RepeatMode requestMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(requestMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(requestMode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("REPEAT_MODE", requestMode.name());
                preferencesEditor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * One Toast is created lazily and reused, its text replaced on each call.
     */
    private void showToast(String toastMsg) {
        if (toastMsg != null && toastMsg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio22127.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMsg);
                toast.show();
            }
        }
    }

    /**
     * Sets the index locally, then hands the playlist to the service and starts it at that index
     * with autoplay off. The item check goes through the list adapter at the same index.
     * trackTitleView is cleared so refreshNowPlayingUi reloads the title from the service; without
     * a bound service the start intent is also used to bind, otherwise the controls refresh at
     * once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                audioService.setAutoPlay(false);

                final Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                startIntent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", index);
                startService(startIntent);
                trackTitleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(startIntent, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    refreshNowPlayingUi();
                }
            }
        }
    }
	
    /**
     * 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as having a phone
     * service.
     */
    private boolean hasPhoneService() {
        boolean has = false;
        final TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	    if (tmgr != null) {
            has = tmgr.getPhoneType() != 0;
	    } else {
		    has = true;
	    }

        return has;
    }

    /**
     * Acts only when the service plays this playlist. The title is taken from the service only
     * while trackTitleView is null, so callers clear that field to force a new title. A position
     * of -1 shows 0:00, and while playing positionUpdater is posted on the time view to run once
     * after 1000 ms.
     */
    final void refreshNowPlayingUi() {
        final AudioService localService = audioService;
        if (localService != null) {
            if (isPlayingThisPlaylist()) {
                if (localService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(localService.getNowPlayingText());
                    }
                    final int position = localService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (localService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(localService.isPlaying());
            }
        }
    }

    /**
     * Seeds the manager with a playlist of the same id built without tracks, then asks it to
     * expand from the four resource arrays into the JSON file and save afterwards, showing the
     * refresh indicator; the playlist receiver handles the replies. If the build returns null, an
     * error toast shows and the list keeps the current playlist.
     */
    final void expandPlaylist() {
		final Intent expandIntent = new Intent("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio22127_PlaylistManager.class);
		final PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist initialPlaylist = builder
                .setId("Radio22127/radio_playlist_163243_130378_22127").setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();
        if (initialPlaylist != null) {
			Radio22127_PlaylistManager.setCurrentPlaylist(initialPlaylist);
	        expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
	                R.array.Radio22127_track_files);
	        expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
	                R.array.Radio22127_track_titles);
	        expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    		    R.array.Radio22127_track_descriptions);
	        expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio22127_track_types);
	        expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
	        		"Radio22127_playlist.json");
			expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
	        showRefreshIndicator();
        } else {
        	Toast.makeText(Radio22127.this, R.string.unable_to_expand_playlist,
        			Toast.LENGTH_LONG).show();     	
        	updateListAdapter(getListView());
        }
    }	

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for the ringtone type only, that a phone service exists; each
     * failure shows its own toast. The ringtone service does the work from the item, folder and
     * type.
     */
    private void setAsRingtone(int trackIndex, int type) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (!audioItem.getTrackType().isLiveStream()) {
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        } else {
                            final Intent setIntent = new Intent(this, SetRingtoneService.class);
                            setIntent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            setIntent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setIntent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setIntent);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws, and the callers
     * here pass only those three.
     */
    private String getRingtoneTypeName(int type) {
        String name;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * The maximum age goes to the manager with the file name; onCreate passes 0 to force a reload
     * and one day otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
		final Intent loadIntent = new Intent("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.action.LOAD",
				null, this, Radio22127_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                "Radio22127_playlist.json");
    	loadIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS",
    			maxAgeMillis);
    	startService(loadIntent);
	}
	
    /**
     * Without a refresh menu item the request is kept in refreshInProgress for
     * onCreateOptionsMenu; with one, the progress view replaces the item's icon and the flag is
     * cleared.
     */
    void showRefreshIndicator() {
        MenuItem indicatorMenuItem = refreshMenuItem;
        if (indicatorMenuItem != null) {
            indicatorMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;

        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Creates the adapter on the first call and later swaps the playlist into it, then restores
     * the saved scroll position. With needsReload set, track 0 starts when the service is stopped
     * or active on another playlist, and the flag is cleared after the check.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio22127));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // A fresh CacheCleanupTask replaces any running one, so one runs per refresh.
            if (audioCacheService != null) {
                if (trackInfoTask != null)
                    trackInfoTask.cancel(true);
                trackInfoTask = new CacheCleanupTask();
                trackInfoTask.radio = this;
                trackInfoTask.execute();
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsReload && playlist != null && audioService != null) {
                final Playlist localPlaylist = audioService.getPlaylist();
                final boolean playlistsMatch = playlist.isSamePlaylist(localPlaylist);
                // An active service on another playlist is also restarted at track 0 of this one,
                // replacing what it was playing.
                if (audioService.isStopped() || (audioService.isActive() && !playlistsMatch)) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    /**
     * Pause shows and play hides only when playing and the service holds this playlist. Example:
     * true while the service plays another playlist still shows play.
     */
    final void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingOrPaused = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingOrPaused) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingOrPaused) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the screen's playlist first, then the service's mode, and falls back to SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getShuffleMode() {

        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    
    /**
     * ProgressTimer around BlinkRunnable2; the paused state starts it and the playing, preparing
     * and stopped states stop it.
     */
    ProgressTimer seekBarUpdater;

    /**
     * Posted on the time view by refreshNowPlayingUi while the service plays.
     */
    Runnable positionUpdater;
    /**
     * Restores the refresh item's icon if the item exists, and clears refreshInProgress in either
     * case.
     */
    void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /** The image and the link of the item whose track info is shown. */
    String trackInfoImage;
    String trackInfoLink;

    /** Kept for the helpers that call it; the service's state needs no refresh of its own. */
    static void refreshServiceState() {
    }

    /** The playlist mode a screen starts from. */
    static PlaylistMode getDefaultSoundType() {
        return PlaylistMode.SEQUENTIAL;
    }

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void setCurrentTimeText(Radio22127 radio, String time) {
        radio.setTimeText(time);
    }

    /** A paused session blinks its time, as a Paused broadcast does. */
    static void restorePausedState(Radio22127 radio) {
        radio.updatePlayPauseButtons(false);
        // seekBarUpdater is built in the constructor, so it is non-null here.
        radio.seekBarUpdater.start();
    }

    static void loadPendingPlaylist(Radio22127 radio) {
        radio.updateListAdapter(radio.getListView());
    }

    static void updatePlaybackControls(Radio22127 radio) {
        radio.refreshNowPlayingUi();
    }

    static boolean isItemInUse(Radio22127 radio, String uri) {
        // Delegates to isTrackCached, so an item counts as in use only when its cached file
        // exists.
        return radio.isTrackCached(uri);
    }

    static void clearCacheState(Radio22127 radio) {
        // With the reference gone, the download and delete actions fall back to service intents
        // and cancel and reset do nothing until the field is set again.
        radio.audioCacheService = null;
    }

    static void clearTrackInfo(Radio22127 radio) {
        // Empty strings hide the matching dialog rows just as null would, since onPrepareDialog
        // checks for both; the title falls back to track_has_no_title.
        radio.trackInfoTitle = "";
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = "";
        radio.trackInfoImage = "";
        radio.trackInfoLink = "";
        radio.trackInfoScrollY = 0;
    }

    /** The lookup is over: its task and item are let go. */
    static void prepareTrackInfo(Radio22127 radio) {
        radio.trackInfoLoader = null;
        radio.pendingTrackInfoItem = null;
    }

    /** The track's description goes with the info read for it. */
    static void applyTrackInfo(Radio22127 radio) {
        if (radio.pendingTrackInfoItem != null)
            radio.trackInfoDescription = radio.pendingTrackInfoItem.getDescription();
    }
}
