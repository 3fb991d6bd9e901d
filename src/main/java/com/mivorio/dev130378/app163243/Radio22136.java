/*
 * Drives a list screen for a playlist of audio tracks, with play, pause and stop controls and
 * per-track context actions. onCreate either builds the playlist directly from string-array
 * resources or, when it is expandable, asks Radio22136_PlaylistManager to load or expand it; the
 * PlaylistManagerReceiver later installs that result through populateList. onStart binds
 * AudioService and AudioCacheService and registers three receivers, and onStop unbinds and
 * unregisters them, so service calls and broadcast updates only happen between those callbacks.
 * Playback commands reach the bound service as intents, with the activity's own playlist object
 * handed over first, and isPlayingThisPlaylist gates most display updates. Track info is fetched
 * by a background task started from onPrepareDialog and survives recreation through the saved
 * instance state.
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

/**
 * The {@link Radio22136} class is the user interface for a simple audio
 * list along with stream controls.
 */
public class Radio22136 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one lookup serves every instance; onCreate uses it to resolve the action bar's
	 * grid button drawable by resource name.
	 */
	private static ResourceLookup themeHelper = new ResourceLookup();
	
    private static boolean DEBUG = true;

    /* 
     * Context menu option group IDs.
     */
    private final static int GROUP_RINGTONE = 1;
    /**
     * Each context menu entry gets one of these as its group ID while its item ID carries the list
     * position, so onContextItemSelected dispatches on the group alone.
     */
    private final static int GROUP_NOTIFICATION = 2;
    private final static int GROUP_ALARM = 3;
    private final static int GROUP_SHARE = 4;
    private final static int GROUP_TRACK_INFO = 6;
    /**
     * onContextItemSelected handles the cache, cached-playback, reset and uncache groups, but
     * onCreateContextMenu adds entries only for the track info, ringtone, notification, alarm and
     * share groups.
     */
    private final static int GROUP_CACHE_AUTOPLAY = 11;
    private final static int GROUP_CACHE_QUEUE = 12;
    private final static int GROUP_CACHE_CANCEL = 13;
    private final static int GROUP_CACHED_PLAY = 14;
    private final static int GROUP_CACHE_PLAY = 15;
    private final static int GROUP_CACHED_PAUSE = 16;
    private final static int GROUP_CACHED_STOP = 17;
    private final static int GROUP_RESET_POSITION = 18;
    private final static int GROUP_UNCACHE = 19;

    /** Dialog IDs */
    private final static int DIALOG_DEFAULT = 0;
    /**
     * DIALOG_TRACK_INFO shows the fetched metadata; DIALOG_GETTING_TRACK_INFO is the indeterminate
     * progress dialog whose preparation in onPrepareDialog starts the fetch itself.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /* List and playback state. */
    private boolean retainingInstance;
    /**
     * Scroll state saved in onSaveInstanceState and read back in onRestoreInstanceState; onResume
     * applies it once and then clears it, so later resumes do not jump back to an old position.
     */
    private Parcelable listState;
    /**
     * These three are package-visible so the broadcast receivers and helper runnables can update
     * them. Each view is looked up lazily with findViewById and stays null if the layout lacks it;
     * statusText mirrors whatever was last passed to setTrackTitle and is saved across recreation.
     */
    TextView timeCurrentText;
    String statusText;
    SeekBar seekBar;

    PendingTask playlistLoader;
    /**
     * Cache-state refresh started by populateList when the cache service is connected; any
     * previous one is cancelled before a new one starts, and onStop cancels and drops it.
     */
    private CacheStateRefreshTask playlistTask;

    /** Play button */
    private ImageButton playButton;

    /** Pause button */
    private ImageButton pauseButton;

    /** Stop button */
    private ImageButton stopButton;

    /**
     * Receiver for broadcasts from {@link AudioService}.
     */
    private Radio22136$AudioServiceReceiver audioServiceReceiver;

    /**
     * Receiver for broadcasts from {@link SetRingtoneService}.
     */
    private Radio22136$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receiver for broadcasts from {@link Radio22136_PlaylistManager}. 
     */
    private Radio22136$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * onDestroy clears both of its drawables before dropping the reference, so the images are not
     * held by a view of a finished activity.
     */
    private ImageView albumArtView;

    /** View displaying track title while playing a track. */
    private TextView trackTitleText;

    /* Track info view, scroll position, and loader task */
    private View trackInfoView;
    /**
     * Track info state filled by the lookup callbacks and written into the DIALOG_TRACK_INFO views
     * by onPrepareDialog. All of it goes into the instance state bundle, and trackInfoScrollY is
     * the saved vertical offset of the dialog's scroll view.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It must be set before
     * showDialog(DIALOG_GETTING_TRACK_INFO) because onPrepareDialog reads it to choose and start
     * the task, and it is saved so onCreate can tell that a lookup was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * The lookup task currently running, if any; onDestroy cancels it with interruption.
     */
    TrackInfoTask fetchTask;

    /**
     * Started when playback pauses; the Stopped, Playing and Preparing broadcasts stop it and make
     * the time text visible again, so the time text is only left to the timer while paused.
     */
    ProgressTimer displayTimer = new ProgressTimer(new Radio22136BlinkRunnable(this));

    /** Periodically refreshes the current time text. */
    Runnable progressUpdater = new Radio22136ProgressRunnable(this);

    /** Current theme ID */
    int themeId = -1;

    /**
     * The same object is handed to the service by setPlaylist, so index changes made here are seen
     * by the service; the playlist manager receiver replaces it with the manager's current
     * playlist after a load or expansion.
     */
    Playlist playlist;

    /** Offset added to list positions to get playlist indices. */
    private int listOffset;

    /** Player type stored in preferences. */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and reused, so each new shuffle or repeat message goes
     * through one toast object.
     */
    private Toast toast = null;

    /** Audio service retains complete playlist and current playback position. */
    AudioService audioService;

    /**
     * Connection to {@link AudioService} binds activity to service.
     */
    private ServiceConnection audioServiceConnection = new Radio22136AudioServiceConnection(this);

    /**
     * Current binding to {@link AudioService}. The service will be unbound in
     * {@link #onStop()} if {@code true}.
     */
    boolean serviceBound = false;
    /**
     * Set while a bind is pending so onStart and playTrack do not bind twice. onStop resets it
     * together with serviceBound, whether the service is bound or the bind is still pending.
     */
    private boolean serviceConnecting = false;

    /**
     * Audio cache service, once connected.
     */
    AudioCacheService radioService;

    /**
     * Connection to {@link AudioCacheService}.
     */
    private ServiceConnection radioServiceConnection = new Radio22136CacheServiceConnection(this);

    /**
     * Refresh menu item whose action view shows progress while the playlist
     * loads; set to {@code null} if no refresh item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set to {@code true} when progress should be shown once the refresh
     * menu item is available.
     */
    private boolean progressShown;

    /**
     * Set to {@code true} when the refresh option menu item is needed.
     */
    private boolean refreshPending;

    /**
     * Set to {@code true} when the playlist is expandable.
     */
    private boolean playlistExpandable;

    /**
     * Whether the set-as-ringtone context menu option is offered.
     */
    private boolean ringtoneEnabled = false;

    /**
     * Whether the set-as-notification-sound context menu option is offered.
     */
    private boolean notificationEnabled = false;

    /**
     * Whether the set-as-alarm-sound context menu option is offered.
     */
    private boolean alarmEnabled = false;

    /**
     * Whether the share context menu option is offered.
     */
    private boolean shareEnabled = true;

    /**
     * Whether the share action is shown in the options menu.
     */
    private boolean shareActionEnabled = false;

    /**
     * If {@code true}, {@link #populateList(ListView)} starts the first
     * track when the service is idle.
     */
    boolean needsReload;

    boolean autoPlay = false;

    /** Handler for posting to the UI thread. */
    private final Handler handler = new Handler();

    /**
     * Set as soon as bindService is called rather than when the connection arrives, so onStop
     * unbinds whenever a bind was requested; onCacheDisconnected leaves it set.
     */
    boolean cacheServiceBound = false;

    /**
     * Display rotation when the activity was created.
     */
    private int displayRotation = -1;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and control views must exist before the saved title is
        // shown, and the saved flags must be restored before the playlist branch reads
        // showingTrackInfo and playlistExpandable.
        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.audio_list);

        // The controls bar is a ViewStub replaced by the radio_controls layout; NO_ID keeps the
        // inflated root's own ID instead of overriding it.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            final View indicatorView = stub.inflate();

            // If inflation yields no view the stub is hidden; otherwise only the track title text
            // inside it gets the fixed grey color.
            if (indicatorView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // A parse failure surfacing as IllegalArgumentException leaves the title at its
                // layout color; inflation and the rest of onCreate continue.
                try {
                    final TextView titleView = (TextView) indicatorView.findViewById(R.id.track_title);
                    if (titleView != null) {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                } catch (final IllegalArgumentException e) {
                    // Fail silently on invalid colors.
                }
            }
        }

        // Each button is looked up only if not already held, and every button found sends its
        // clicks to onClick; a layout lacking a button just leaves that control null.
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        if (null == stopButton) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (null != stopButton) {
            stopButton.setOnClickListener(this);
        }

        // themeId starts at -1, so the theme is resolved once per instance and reused by the
        // action bar and by onStart's action bar update.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Apply the theme to the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configure(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
        	
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Registering the list makes a long press on a row call onCreateContextMenu with that
        // row's AdapterContextMenuInfo.
        final ListView list = getListView();
        registerForContextMenu(list);

        // Tint the background frosting.
        final View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(2134061875);
        }

        /*
         * Restore the state saved before the activity was recreated.
         */
        boolean restoringTrackInfo = false;
        // On recreation the track info fields, the status text and the progress and refresh flags
        // come back from the bundle; restoringTrackInfo records whether a lookup item was pending,
        // which shortens the saved-playlist age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrackItem != null;

            // Pick up where we left off.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also writes the value back into statusText, so the restored title is
            // both shown and kept for the next save.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These flags let onCreateOptionsMenu keep the refresh item and show its spinner as
            // the previous instance did.
            progressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared so populateList does not auto-start the first track for this launch.
        needsReload = false;

        // When the manager is idle, an expandable playlist is requested from it and a plain one is
        // built here; when it is busy, its result will arrive through the receiver, so only flags
        // and progress are set.
        if (!Radio22136_PlaylistManager.isLoadingOrExpanding(this)) {
            // Initialize playlist expandable flag if necessary
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio22136_track_types,
                    R.array.Radio22136_track_files);
            // refreshPending makes onCreateOptionsMenu keep the refresh item, which lets the user
            // expand the playlist again.
            if (playlistExpandable) {
                refreshPending = true;
                // Accept a saved playlist up to a day old unless track info
                // is being restored
                final long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? 1000 * 60 * 60 * 24 : 0L;
                // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int before widening to
                // long; with track info shown or a lookup pending the age passed is 0.
                loadPlaylist(maxAgeMillis);
            } else {
                // Generate the playlist synchronously
                playlist = new PlaylistBuilder(this)
                        .setId("Radio22136/radio_playlist_163243_130378_22136")
                        .setTracks(this,
                                R.array.Radio22136_track_files,
                                R.array.Radio22136_track_titles,
                                R.array.Radio22136_track_descriptions,
                                R.array.Radio22136_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                // The playlist exists at this point, so the adapter can be attached at once; the
                // expandable path attaches it later from the playlist manager receiver.
                populateList(list);
            }
        } else {
            // The playlist manager is already at work
            if (savedInstanceState == null) {
                // Only a fresh start recomputes the flags here; after recreation the values
                // restored from the bundle stand.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio22136_track_types,
                        R.array.Radio22136_track_files);
                refreshPending = playlistExpandable;
            }
            // Shows progress for an expansion still running from an earlier instance; if the
            // refresh item is not created yet, showProgress only records the request for
            // onCreateOptionsMenu.
            if (Radio22136_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front, even
        // when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);

        // The rotation is read only when the window manager returns a default display; otherwise
        // displayRotation stays at -1.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * @return The current {@link PlaylistMode}.
     */
    final PlaylistMode getPlaylistMode() {
        // Fallback order is the activity's playlist, then the service's playlist, then SEQUENTIAL.
        // Example: before the service connects and before the playlist is built, the result is
        // SEQUENTIAL; once the playlist exists its own mode wins even if the service's differs.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Clean up after the activity once it's finished.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // The lifecycle helper is notified before the base class tears the activity down.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // No dialog can show the lookup's result after destruction, so the task is cancelled with
        // interruption and the pending item dropped.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        // Clearing the foreground and background drawables releases the images the view holds
        // before the reference itself is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Callback when the user selects a track from the playlist.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int pos, final long id) {
        // List positions become playlist indices by adding listOffset; with an offset of 0,
        // tapping the third row (pos 2) plays index 2. A negative sum is ignored and only the base
        // class sees the click.
        final int index = listOffset + pos;

        // Start playback at the new index.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, pos, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUserLeaveHint() {
        // Nothing to do.
    }

    /**
     * Hook for activity results.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast holds because the context menu is registered only for the list view in
        // onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Each entry's item ID is the raw list position, not the playlist index;
        // onContextItemSelected adds listOffset again, so the offset is applied exactly once per
        // selection.
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Add track info option
                menu.add(GROUP_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // With the default flags (ringtone, notification and alarm off, share on) only Track
            // info and Share appear; ringtone additionally needs a device with telephony.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(GROUP_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_NOTIFICATION, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_ALARM, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // Items without an ID are left to the base class.
        final int index = item.getItemId();
        // Items this menu adds carry a list position as ID, which is never -1, so an ID of -1 goes
        // straight to the base class.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        // The context menu item IDs are the adapter's item indices.
        final int actualIndex = listOffset + index;
        // Each option checks its enabled flag again, so a selection cannot act on an option that
        // is switched off.
        switch (item.getGroupId()) {
            case GROUP_RINGTONE: {
                if (ringtoneEnabled) {
                    setAsRingtone(actualIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
                break;
            case GROUP_NOTIFICATION: {
                if (notificationEnabled) {
                    setAsRingtone(actualIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
                break;
            case GROUP_ALARM: {
                if (alarmEnabled) {
                    setAsRingtone(actualIndex, RingtoneManager.TYPE_ALARM);
                }
            }
                break;
            case GROUP_SHARE: {
                Intent shareIntent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        final AudioItem shareItem = playlist.getItem(actualIndex);
                        if (shareItem != null) {
                            // Construct a message like "Listening to X..."
                            String itemDescr = describeItem(shareItem);
                            // describeItem returns an empty string when the item has neither a
                            // title nor a URI; the screen title then goes into the "listening to"
                            // text instead.
                            if (itemDescr.length() == 0) {
                                itemDescr = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemDescr);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            }
                break;
            case GROUP_TRACK_INFO: {
                // Start loading the track info in a background task.
                if (playlist != null) {
                    final AudioItem trackInfoItem = playlist.getItem(actualIndex);
                    if (trackInfoItem != null) {
                        trackInfoItem.getTrackType().isLiveStream();

                        // Show the progress dialog while the track info loads.
                        pendingTrackItem = trackInfoItem;
                        // onPrepareDialog reads pendingTrackItem to start the lookup, so the field
                        // is set before the dialog is shown.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            }
                break;
            case GROUP_CACHE_AUTOPLAY: {
                // Download the track into the cache and play it.
                if (playlist != null) {
                    final AudioItem streamItem = playlist.getItem(actualIndex);
                    // Only downloadable items that are not live streams are cached. With the cache
                    // service bound the download is requested directly; otherwise an intent starts
                    // AudioCacheService with the URI and the autoplay flag, so the request still
                    // goes through when unbound.
                    if (streamItem != null && streamItem.isDownloadable() && !streamItem.getTrackType().isLiveStream()) {
                        if (radioService != null) {
                            radioService.download(streamItem.getUri(), false, true);
                        } else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI",
                                    streamItem.getUri());
                            intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
            }
                break;
            case GROUP_CACHE_QUEUE: {
                // Download the track into the cache without playing it.
                if (playlist != null) {
                    final AudioItem streamItem = playlist.getItem(actualIndex);
                    // Same checks and service-or-intent choice as the autoplay case, with the
                    // autoplay extra false so the track is only stored.
                    if (streamItem != null && streamItem.isDownloadable() && !streamItem.getTrackType().isLiveStream()) {
                        if (radioService != null) {
                            radioService.download(streamItem.getUri(), false, false);
                        } else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", streamItem.getUri());
                            intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }
                break;
            case GROUP_CACHE_CANCEL: {
                // Cancel the track's download.
                if (playlist != null && radioService != null) {
                    // Cancelling needs the bound cache service; with it unbound this option does
                    // nothing.
                    final AudioItem trackItem = playlist.getItem(actualIndex);
                    if (trackItem != null) {
                        radioService.cancelDownload(trackItem.getUri());
                    }
                }
            }
                break;
            // Both cached and uncached play options start playback through playTrack, which also
            // hands this playlist to the service.
            case GROUP_CACHED_PLAY:
            case GROUP_CACHE_PLAY:
                // Play the track.
                playTrack(actualIndex);
                break;
            case GROUP_CACHED_PAUSE:
                // Pause the track if it is the current one of this playlist.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualIndex)) {
                    // Reached only when the service holds this playlist and the chosen index is
                    // its current one, so choosing pause or stop on another row does nothing.
                    // Autoplay is turned off before the intent goes out.
                    audioService.setPlayerType(3);
                    audioService.setAutoPlay(false);
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            case GROUP_CACHED_STOP:
                // Stop the track if it is the current one of this playlist.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualIndex)) {
                    audioService.setPlayerType(3);
                    audioService.setAutoPlay(false);
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case GROUP_RESET_POSITION: {
                // The current track is rewound in the service and its saved cache position set to
                // 0; any other track only has its saved position reset, which needs the cache
                // service. adapterChanged records whether either happened, so the list redraws
                // only then.
                if (audioService != null && playlist != null) {
                    boolean adapterChanged;

                    // If the item is the current one, seek to the beginning.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualIndex)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (radioService != null) {
                            radioService.setProgress(playlist.getUri(actualIndex), 0);
                        }
                        adapterChanged = true;
                    } else if (radioService != null) {
                        // Otherwise just reset the item's saved position.
                        radioService.setProgress(playlist.getUri(actualIndex), 0);
                        adapterChanged = true;
                    } else {
                        adapterChanged = false;
                    }

                    // Only redraw the list after everything is done.
                    if (adapterChanged) {
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case GROUP_UNCACHE: {
                // Remove the track from the cache.
                if (playlist != null) {
                    final AudioItem cacheItem = playlist.getItem(actualIndex);
                    if (cacheItem != null) {
                        // Deleting works bound or unbound: a direct call with the cache service
                        // connected, a DELETE intent to AudioCacheService otherwise.
                        if (radioService != null) {
                            radioService.deleteCachedFile(cacheItem.getUri());
                        } else {
                            final Intent intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", cacheItem.getUri());
                            startService(intent);
                        }
                    }
                }
            }
                break;
            default:
                // More processing is required, let the base class have it.
                return super.onContextItemSelected(item);
        }

        // Don't continue event propagation.
        return true;
    }

    /**
     * Builds a "listening to" description of the item.
     * 
     * @param item The item to describe.
     * 
     * @return String Human-readable description of the item.
     */
    private String describeItem(final AudioItem item) {
        // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)",
        // followed by " " and the URI when the item has a shareable URI. An empty or null title
        // uses the URI alone, and an empty URI yields "".
        String artist = "";
        String track = "";
        String album = "";
        if (item != null) {
            track = item.getTitle();
            if (track != null && track.length() > 0) {
                artist = item.getArtist();
                album = item.getAlbum();
                final String year = item.getYear();

                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                // Populate indicator text
                if (hasArtist || hasAlbum || hasYear) {
                    track += " (";
                    // Present parts are joined by ", " in artist, album, year order and absent
                    // ones skipped, so the parentheses never start with a comma or stay empty.
                    if (hasArtist) {
                        track += artist;
                        if (hasAlbum) {
                            track += ", " + album;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasAlbum) {
                        track += album;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                }

                // Append the item's URI for link items
                if (item.hasShareableUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUri();
                }
            } else {
                // Without a title, artist is only a holder for the URI to test whether it is
                // non-empty.
                artist = item.getUri();
                if (artist != null && artist.length() > 0) {
                    track = item.getUri();
                } else {
                    track = "";
                }
            }
        }

        // A non-empty track is wrapped in the listening_to string; an empty one gives "".
        return track.length() > 0 ? getString(R.string.listening_to, track) : "";
    }

    /**
     * Starts a service that sets the specified file as ringtone, notification
     * or alarm sound. Displays a toast when that is not possible.
     * 
     * @param position The position of the ringtone file in the list.
     * @param ringtoneType
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        // Mounted external storage is checked before anything else; without it the toast names the
        // requested sound type and no item is looked up.
        final boolean hasMedia = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (hasMedia) {
            if (playlist != null) {
                AudioItem ringItem = null;
                // An out-of-range position leaves ringItem null, which leads to the "could not get
                // selected item" toast rather than an exception.
                if (playlist.isValidIndex(position)) {
                    ringItem = playlist.getItem(position);
                }

                if (ringItem != null) {
                    // Live streams are refused with a toast naming the sound type; only other
                    // items reach the service.
                    if (ringItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Don't let user set phoneless device ringtone
                        final boolean hasPhoneService = hasPhoneService();
                        // Devices without telephony may still set notification and alarm sounds;
                        // only the ringtone type is blocked there.
                        if (!hasPhoneService && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Start service to save the file as the actual
                            // ringtone
                            final Intent service = new Intent(this, SetRingtoneService.class);
                            // The service gets the item, the playlist's folder and the sound type;
                            // its RINGTONE_SET and ERROR broadcasts go to SetRingtoneReceiver
                            // while the activity is started.
                            service.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", ringItem);
                            service.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            service.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(service);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display string; any other type throws
     * IllegalArgumentException, and the callers here only pass the ringtone, notification and
     * alarm constants.
     */
    private String getRingtoneTypeName(final int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     * 
     * @param maxAgeMillis Maximum age of the saved playlist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED, which installs its playlist, or
        // PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist; the file name must
        // match the one used by savePlaylist and expandPlaylist.
        final Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.LOAD", null, this,
                Radio22136_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22136_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // A playlist with this screen's ID and modes but no tracks set here is made the manager's
        // current playlist before the service starts, and the resource array IDs tell the manager
        // which titles, files, descriptions and types to read.
        final Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio22136_PlaylistManager.class);
        final Playlist expandable = new PlaylistBuilder(this)
                .setId("Radio22136/radio_playlist_163243_130378_22136")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        // If the builder returns null, the list is populated with whatever playlist the activity
        // already holds and no expansion starts.
        if (expandable != null) {
            Radio22136_PlaylistManager.setCurrentPlaylist(expandable);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio22136_track_files);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio22136_track_titles);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio22136_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio22136_track_types);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                    "Radio22136_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress stays up until the receiver gets PLAYLIST_EXPANDED or an ERROR with the
            // ERROR_EXPANDING status, or until onStop hides it.
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Asks the playlist manager to save the playlist.
     */
    final void savePlaylist() {
        // The manager saves its current playlist, so this activity's playlist is made current
        // before the service starts; the PLAYLIST_SAVED answer needs no action.
        final Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.SAVE", null, this,
                Radio22136_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22136_playlist.json");
        Radio22136_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Sets up the list adapter for the playlist and restores the list
     * position.
     * 
     * @param view The list view.
     */
    void populateList(final ListView view) {
        // The adapter is created once and afterwards only given the new playlist, so reloads keep
        // the same adapter object attached to the list.
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio22136));
            } else {
                final PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Scrolls back to the row and pixel offset stored by saveListPosition; both default to
            // 0, so a first run starts at the top.
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A previous refresh task is cancelled first so only one task updates the rows;
            // without a cache service no task starts.
            if (radioService != null) {
                if (playlistTask != null) {
                    playlistTask.cancel(true);
                }
                playlistTask = new CacheStateRefreshTask();
                playlistTask.radio = this;
                playlistTask.execute();
            }
            // Auto-start happens once per request: because && binds tighter than ||, an idle
            // service always starts index 0, while a stopped one does so only if it holds another
            // playlist. needsReload is cleared either way.
            if (needsReload && playlist != null && audioService != null) {
                final boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isStopped() && !playingThis) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    /**
     * Stores the list position and current track in the preferences.
     */
    private void saveListPosition() {
        // The first visible row and its top offset, negative when that row is partly scrolled off,
        // are exactly what setSelectionFromTop needs in populateList.
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // Player state and current index are stored as well; populateList reads back only
                // listIndex and listTop.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes the preferences synchronously, so the position is on disk before
                // the pause completes.
                editor.commit();
            }
        }
    }

    /**
     * Starts playback of the track at the specified index.
     * 
     * @param index The playlist index.
     */
    void playTrack(final int index) {
        // The index is set on the activity's playlist first; the service then receives that same
        // object and sees the new index.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter is asked for the item at the playlist index, so an adapter must be attached
        // before this is called; with no service connected nothing is sent.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoPlay(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", index);
            startService(playIntent);
            // updateNowPlaying only writes the title while trackTitleText is null, so clearing it
            // lets the new track's title be shown.
            trackTitleText = null;
            // Starting the service plays the track; the bind is only added when not yet bound, and
            // serviceConnecting keeps onStart from binding a second time while it is pending.
            if (!serviceBound) {
                serviceConnecting = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands the playlist to the service, keeping the service's current track
     * when the service plays an equal playlist.
     * 
     * @param activity The activity.
     * @param playlist The new playlist.
     */
    static void syncPlaylist(final Radio22136 activity, final Playlist playlist) {
        // Only acts when a service is connected and a playlist is given; then the service always
        // ends up holding the given playlist, unless it currently holds a different playlist, in
        // which case nothing changes.
        if (activity.audioService != null && playlist != null) {
            final Playlist currentPlaylist = activity.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkState();
                if (!currentPlaylist.matches(activity.playlist)) {
                    // A service playing a different playlist is left alone and is not switched to
                    // this one.
                    if (!currentPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Example: the service's playlist is at index 4 and its item equals the
                    // service's current item, so 4 is kept; otherwise the current item is searched
                    // in the new playlist, first as an item and then by URI, and found at index 2,
                    // 2 is used. An index of -1 or out of range leaves the new playlist's index
                    // unchanged.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        final AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOf(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state whenever the service held
                // any playlist.
                playlist.setPlayerState(activity.audioService.getState());
            }
            // Reached even when the service had no playlist, which is how a first playlist is
            // handed over.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.setPlayerType(3);
        }
    }

    /**
     * @param uri The track URI.
     * @return {@code true} if the track's cache file exists.
     */
    boolean isCached(final String uri) {
        // Short-circuits on a missing cache service or an empty or null URI, so getFilePath is
        // only asked about non-empty URIs; the file's existence is checked on each call.
        return radioService != null && uri != null && uri.length() > 0
                && new File(radioService.getFilePath(uri)).exists();
    }

    /**
     * Sets the current track title.
     * 
     * @param title The title to display.
     */
    void setTrackTitle(final String title) {
        // statusText is kept even when no title view exists, so it is saved in onSaveInstanceState
        // and shown again after recreation.
        statusText = title;

        // Update the track title text field.
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    /**
     * Sets the current time text.
     * 
     * @param text The time to display.
     */
    void setTimeText(final String text) {
        // The view is looked up only while the field is null; onStop does not clear it, so the
        // same view stays in use between starts.
        if (timeCurrentText == null) {
            timeCurrentText = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentText != null) {
            timeCurrentText.setText(text);
        }
    }

    /**
     * Binds to {@link AudioService} and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // The stored player type is read on every start, so a preference changed elsewhere applies
        // after returning.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceBound && !serviceConnecting) {
            // The bind is guarded by both flags; onStop resets them together, so each start binds
            // at most once.
            serviceConnecting = true;
            final Intent intent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start without a pending bind and unbound in onStop,
        // matching the receivers' lifetime.
        if (!cacheServiceBound) {
            bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), radioServiceConnection, Context.BIND_AUTO_CREATE);
            cacheServiceBound = true;
        }

        // Receivers are created only while null; onStop unregisters and nulls them, so each start
        // registers one of each.
        if (audioServiceReceiver == null) {
            // Initialize receiver for audio service state changes.
            final IntentFilter audioServiceIntentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT lets broadcasts that carry that category still match the
            // filter.
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio22136$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // Initialize receiver for service broadcasts.
            final IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio22136$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Initialize receiver for playlist loaded, expanded, saved broadcasts.
            final IntentFilter playlistIntentFilter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio22136$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistIntentFilter);
            }
        }

        // On a first start the service is usually not connected yet, so audioService is null and
        // this does nothing.
        updateNowPlaying();
    }

    /**
     * Restores the list's scroll state.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Finish scrolling the list to the last viewed index/position.
        if (listState != null) {
            // Applied here rather than in onRestoreInstanceState, and cleared afterwards so it is
            // used only once.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Refreshes the expandable playlist before resuming the activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed: an EXPANDED stored status expands again from
        // resources, a SAVED one reloads a saved copy up to 86,400,000 ms old, and any other
        // status leaves the playlist as it is.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus playlistStatus = Radio22136_PlaylistManager.getStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                final long maxAgeMillis = 1000 * 60 * 60 * 24;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * Stores the list position.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Store the current playlist position.
        saveListPosition();

        // Reset on every pause; onRetainNonConfigurationInstance sets it back to true when the
        // instance is retained.
        retainingInstance = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Saves the list, track info and progress state.
     * 
     * @param outState Persistent instance data about the state of the
     *            activity (if destroyed and now being recreated).
     * 
     *            <p>
     *            {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept in listState too, and saved with the list's own state object.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Store the item being queried for track data
        if (pendingTrackItem != null) {
            // A pending lookup item is only saved when present; onCreate then reads null and
            // treats no lookup as pending.
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        // Also save dialog state
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Store the scrollview position
        if (showingTrackInfo && trackInfoView != null) {
            // The scroll offset is read only while the info dialog is shown and its view exists;
            // otherwise no offset is written and onCreate reads the 0 default.
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // Null strings are stored as null and come back as null in onCreate, which onPrepareDialog
        // treats like empty values.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressShown);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Unbinds from the service and unregisters the receivers.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the playlist manager is busy saving.
        if (playlistExpandable && !Radio22136_PlaylistManager.isSavingOrExpanding(this)) {
            // Only expandable playlists are saved, and not while the manager reports saving or
            // expanding.
            savePlaylist();
        }

        // Clean up...
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        // Unbinds for a pending bind as well as a finished one, then clears both flags so the next
        // onStart binds again.
        if (serviceBound || serviceConnecting) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceConnecting = false;
        }
        if (cacheServiceBound) {
            unbindService(radioServiceConnection);
            cacheServiceBound = false;
        }

        // ...and everything else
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

        // These views are dropped so the lazy lookups fetch them again after the next start; the
        // audio service receiver looks up the seek bar again when it needs it.
        trackTitleText = null;
        seekBar = null;

        // Clears both the spinner and progressShown, so a pending progress request is not carried
        // into the next start.
        hideProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Notes that the instance is being retained.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DEFAULT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView because onPrepareDialog fills its
                // children and onSaveInstanceState reads its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                        .setOnCancelListener(new DialogCancelListener2(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener2(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills in the track info dialog, or starts loading the track info while
     * the progress dialog is shown.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // For each field the heading, divider and text are shown together when the value is
            // non-empty and hidden together otherwise; an empty or null title shows the "no title"
            // string instead.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll offset is restored by a posted runnable, only when a
                        // description is present, so it runs after the views are set up.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // Live streams use a stream metadata task on the URI; other items use an asset
                // metadata task when they are assets and a remote info task otherwise. fetchTask
                // holds whichever task was started, so onDestroy can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    final Radio22136MetadataCallback streamListener = new Radio22136MetadataCallback(this, item);
                    final RemoteFetchTask streamTask = new RemoteFetchTask(streamListener);
                    fetchTask = streamTask;
                    streamTask.execute(new String[] { item.getUri() });
                } else {
                    pendingTrackItem = item;
                    final RadioTrackInfoCallback trackListener = new RadioTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        final MetadataTask assetTask = new MetadataTask(trackListener);
                        fetchTask = assetTask;
                        try {
                            final String fileName = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null
                            // or empty folder, or no playlist, leaves "a.mp3".
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (final IOException e) {
                            // When the asset cannot be opened the lookup state is cleared and
                            // TrackInfoRunnable is posted with the item instead of starting a
                            // task.
                            e.printStackTrace();
                            fetchTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        final RemoteInfoTask urlTask = new RemoteInfoTask(trackListener);
                        fetchTask = urlTask;
                        urlTask.execute(new String[] { item.getUri() });
                    }
                }
            } else if (handler != null) {
                // With no pending item, such as after a recreation that lost it,
                // TrackInfoErrorRunnable4 is posted instead of starting a lookup.
                handler.post(new TrackInfoErrorRunnable4(this));
            }
        }
    }

    /**
     * Initializes the option menu.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Create menu from resource XML.
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // shareActionEnabled starts false, so by default the share item is removed and no share
        // provider is set up.
        if (shareActionEnabled) {
            final MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) shareMenu.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default options are inflated into the same menu after the share handling, so the
        // refresh item checked below comes from this inflation.
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // If showProgress was called before the menu existed, progressShown is still true and the
        // spinner is attached now that the refresh item is known.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShown) {
                showProgress();
            }
        } else {
            // Without a refresh item, showProgress only records a request and hideProgress only
            // clears the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle selections in the option menu.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
            }
                break;
            case R.id.refresh: {
                // The list position is saved first so populateList can restore it after the
                // expanded playlist is installed.
                saveListPosition();
                expandPlaylist();
                handled = true;
            }
                break;
            case R.id.share: {
                final Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
            }
                break;
            case R.id.shuffle_mode_on: {
                // Turn shuffle on, globally.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // handled stays false for the shuffle items, so after the mode change they are
                // still passed to ActionBarHelper and the base class.
                handled = false;
            }
                break;
            case R.id.shuffle_mode_off: {
                // Turn shuffle off, globally.
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
            }
                break;
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists; otherwise they fall
                // through like unknown items.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            }
                break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            }
                break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
                break;
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
                break;
        }

        // Unhandled items go to ActionBarHelper first, and to the base class only if the helper
        // returns false.
        return handled ? handled : ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    private Intent createShareIntent() {
        // Share the current song if playing, else the currently selected song.
        String itemDescr = "";
        // While the service has a current track, the text comes from its now-playing text, skipped
        // when it equals the "no track" string, plus the item's URI when shareable; otherwise the
        // activity's current item is described.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    itemDescr = getString(R.string.listening_to, title);
                }
            }

            AudioItem shareItem = audioService.getCurrentItem();
            if (shareItem != null && shareItem.hasShareableUri()) {
                if (itemDescr.length() > 0) {
                    itemDescr += " ";
                }
                itemDescr += shareItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                itemDescr = describeItem(playlist.getCurrentItem());
            }
        }

        // Without a track description, share the title instead.
        if (itemDescr.length() == 0) {
            // Example: no current track and no playlist index gives the "listening to" string
            // filled with the screen title.
            itemDescr = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        final Intent shareIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(
                android.content.Intent.EXTRA_TEXT, itemDescr);
        return shareIntent;
    }

    /**
     * Change the shuffle mode of the current playlists.
     * 
     * @param playlistMode Shuffle mode (on or off)
     * @param message Message to display (null if no message shown).
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        // Both the activity's and the service's playlists are updated, since the service may hold
        // a different playlist object.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        final Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(playlistMode);
        }

        // Use preferences to persist playlist mode across sessions
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        // The mode goes into the shared AudioActivity preferences, separate from this activity's
        // own preferences that hold the list position.
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // Only show the toast when necessary.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Change the repeat mode of the currently playing playlist.
     * 
     * @param repeatMode Repeat mode (single repeat, global repeat, or no
     *            repeat).
     * @param message Message to display (null if no message shown).
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        // Update service repeat mode.
        if (audioService != null) {
            // The service is updated through its own setter, then the activity's playlist, then
            // the stored preference, so all three agree.
            audioService.setRepeatMode(repeatMode);
        }

        // Update local playlist repeat mode.
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Use preferences to persist repeat mode across sessions
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Only show the toast when necessary.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Show the specified message in a toast.
     * 
     * @param message Message to display.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            // Empty or null messages show nothing; the menu paths pass null, so only the indicator
            // taps in onClick produce a toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }

    }

    /**
     * Updates the track title, time and play/pause buttons from the service.
     */
    final void updateNowPlaying() {
        // Does nothing unless the service is connected and holds this playlist, so updates for
        // another playlist never reach these controls.
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    // Update the track title text field.
                    if (trackTitleText == null) {
                        // The title is written only while trackTitleText is null, that is on first
                        // display and after playTrack or onStop cleared it.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Force a time update to display the correct time.
                    final int position = audioService.getPosition();
                    // A position of -1 means the service has none, and the time shows "0:00".
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    // If the track is currently playing, schedule the next
                    // time update in one second.
                    if (audioService.isPlaying()) {
                        if (timeCurrentText != null) {
                            // Schedules progressUpdater once, one second later; further updates
                            // are left to that runnable.
                            timeCurrentText.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                // Update the play and pause buttons.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Update the play/pause toggle button.
     * 
     * @param toPause If {@code true}, set the button to pause. If
     *            {@code false}, set the button to play.
     */
    void updatePlayPauseButtons(final boolean toPause) {
        // Pause is shown only when requested and the service plays this playlist; every other case
        // shows play. Example: toPause true while the service holds another playlist still shows
        // the play button.
        boolean isPlaying = false;
        if (toPause) {
            isPlaying = isPlayingThisPlaylist();
        }

        // Update playButton, if available
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update pauseButton, if available
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Return {@code true} if this type of device can phone. Return {@code false}
     * if this is a tablet, Google TV, etc.
     * 
     * @return Boolean indicating if the device has phone services enabled.
     */
    private boolean hasPhoneService() {
        final TelephonyManager tele = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Without a TelephonyManager the device is treated as able to phone; otherwise any phone
        // type other than NONE counts.
        if (tele == null) {
            return true;
        }

        return tele.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * @return {@code true} if player service's current playlist is the same
     *         as this activity's current playlist, otherwise
     *         {@code false}.
     */
    final boolean isPlayingThisPlaylist() {
        // Compares playlists only, so it is true for a paused or stopped service that holds this
        // playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Displays the progress bar with no text.
     */
    private void showProgress() {
        // With the refresh item present, the spinner replaces its icon at once and the request
        // flag is cleared; otherwise progressShown asks onCreateOptionsMenu to show it once the
        // item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShown = false;
        } else {
            progressShown = true;
        }
    }

    /**
     * Hides the progress bar.
     */
    final void hideProgress() {
        // progressShown is cleared even when there is no refresh item, which cancels a request
        // still waiting for the menu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressShown = false;
    }

    /**
     * Handles the player control buttons.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play hands over the activity's playlist and its current index, or 0 without a
                // playlist, so the service starts from the activity's selection.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist; otherwise
                // only the activity's playlist moves and the list redraws, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    // Attempt to start playback of the preceding media item, if available
                    final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                	playlist.previous();
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    // Attempt to start playback of the next media item, if available
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(ExpandMode.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with a toast
                // either way.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with
                // no playlist it starts from OFF, so the first tap sets ONE_TRACK.
                final RepeatMode playlistMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (playlistMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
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
     * Notifies the lifecycle helper before going back.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /** The image and the URI of the item whose track info is shown. */
    String trackInfoImageUrl;
    String trackInfoUrl;

    /** Kept for the helpers that call it; the service's state needs no refresh of its own. */
    static void resetTrackInfo() {
    }

    /** The playlist mode a screen starts from. */
    static PlaylistMode getPlaylistKey() {
        return PlaylistMode.SEQUENTIAL;
    }

    static String formatTime(final int millis) {
        return TimeFormatter.format(millis);
    }

    static void showTime(final Radio22136 radio, final String time) {
        radio.setTimeText(time);
    }

    /** A paused session blinks its time, as a Paused broadcast does. */
    static void resumePlayback(final Radio22136 radio) {
        // Matches the receiver's Paused handling; displayTimer needs no null check here because
        // its field initializer always sets it.
        radio.updatePlayPauseButtons(false);
        radio.displayTimer.start();
    }

    static void restorePendingList(final Radio22136 radio) {
        radio.populateList(radio.getListView());
    }

    static void restorePendingState(final Radio22136 radio) {
        radio.updateNowPlaying();
    }

    static boolean hasCacheReference(final Radio22136 radio, final String uri) {
        return radio.isCached(uri);
    }

    static void onCacheDisconnected(final Radio22136 radio) {
        // Only the reference is cleared; cacheServiceBound stays true, so onStop still unbinds.
        radio.radioService = null;
    }

    static void clearTrackInfo(final Radio22136 radio) {
        // Every field becomes an empty string rather than null, so onPrepareDialog hides all
        // optional rows and shows the "no title" text.
        radio.trackInfoTitle = "";
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = "";
        radio.trackInfoImageUrl = "";
        radio.trackInfoUrl = "";
        radio.trackInfoScrollY = 0;
    }

    /** The lookup is over: its task and item are let go. */
    static void prepareTrackInfoDialog(final Radio22136 radio) {
        // Clearing fetchTask keeps onDestroy from cancelling a finished lookup, and clearing
        // pendingTrackItem keeps it out of the next saved state.
        radio.fetchTask = null;
        radio.pendingTrackItem = null;
    }

    /** The track's description goes with the info read for it. */
    static void updateTrackInfoViews(final Radio22136 radio) {
        // Reads pendingTrackItem, so it only has an effect when called before
        // prepareTrackInfoDialog clears that field.
        if (radio.pendingTrackItem != null) {
            radio.trackInfoDescription = radio.pendingTrackItem.getDescription();
        }
    }
}
