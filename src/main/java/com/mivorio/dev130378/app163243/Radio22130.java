/*
 * Runs a radio playlist screen: a list of tracks with play, pause and stop controls, a track-info
 * dialog and per-row context actions. The playlist is either built at once from resource arrays
 * or, when those arrays need expanding, loaded, expanded and saved by Radio22130_PlaylistManager,
 * which answers through broadcasts to PlaylistManagerReceiver. The screen binds to AudioService
 * for playback and to AudioCacheService for downloads in onStart and lets both go in onStop, with
 * the broadcast receivers registered and unregistered in the same pair. The playlist field is the
 * shared state: it is handed to the service, compared with the service's own list by
 * isSamePlaylist, and replaced whenever the manager reports a new one. UI updates for playback
 * come from AudioServiceReceiver and are applied only while this screen's playlist is the one the
 * service holds.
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

// Radio22130_PlaylistManager: service that loads, saves and expands playlists.
//
// PlaylistMode: shuffle or not?
// RepeatMode: repeat off, repeat current track, or repeat all tracks?
//
//
public class Radio22130 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Added to every list position before it is used as a playlist index, in row clicks and in the
     * context menu. It is private and never assigned in this class, so it stays 0 and list
     * positions equal playlist indexes.
     */
    private int listOffset;
    /**
     * Gates the per-row Share entry in the context menu and its handler; true from the start, so
     * that entry is offered.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Together with the next two flags, decides whether the ringtone, notification and alarm
     * entries are added to the context menu; onContextItemSelected checks the same flag again
     * before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * True when the track arrays must be expanded by the playlist manager. This decides whether
     * onStop saves the playlist and whether onRestart reloads or re-expands it, and it is carried
     * across recreation in the saved bundle.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance; // True if retaining instance on orientation change.
    /**
     * List scroll state taken in onSaveInstanceState and read back in onRestoreInstanceState;
     * onResume applies it once and then clears it, so a later resume does not jump back to an old
     * position.
     */
    private Parcelable listState;
    private View trackInfoView;          // Dialog's view
    AudioItem pendingTrackItem;          // Pending track item (only one at a time).
    boolean showingTrackInfo;            // Are we showing the track info dialog?
    private boolean showProgress;        // True to show progress while expanding playlist.
    private boolean needRefreshAction;   // True to show real Refresh action while expanding playlist.
    /**
     * Null until the options menu has been built with the refresh action kept; showRefreshProgress
     * and hideRefreshProgress fall back on the showProgress flag while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists so that it can be
     * saved and restored; the audio receiver compares it with the no_track string before blanking
     * the title.
     */
    String statusText;
    /**
     * The list this screen shows. It is replaced whenever the manager reports a loaded or expanded
     * list, and it may differ from the service's playlist, which is checked with isSamePlaylist
     * rather than by reference.
     */
    Playlist playlist;
    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Looked up lazily by the audio receiver and dropped in onStop, so a stale view is never kept
     * across a stop.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText; the audio receiver also uses it to decide whether to
     * start the position updater.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView albumArtView;
    PendingTask pendingTask;
    /**
     * Null until the player connection supplies it and again after onDestroy; the code here tests
     * it for null before each call.
     */
    AudioService audioService;
    /**
     * A single toast reused by showToast, so a new message replaces the text shown by the previous
     * one instead of queueing behind it.
     */
    private Toast toast = null;
    boolean serviceBound = false;       // Service binding status
    private boolean bindRequested = false;
    /**
     * Holds the boolean returned by bindService, so onStop unbinds the cache connection only when
     * a binding was actually made.
     */
    boolean cacheServiceBound;
    /**
     * Created during construction on the activity's thread; the track-info path posts its result
     * runnables through it.
     */
    private final Handler handler = new Handler();
    private static boolean sEnabledFlag = true;
    /**
     * Each connection object is created once per activity, so the same instance passed to
     * bindService is later passed to unbindService, which requires that match.
     */
    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
    /**
     * Each of the three receivers is non-null exactly while it is registered: onStart creates and
     * registers it only when the field is null, and onStop unregisters it and sets it back to
     * null.
     */
    private Radio22130.AudioServiceReceiver audioServiceReceiver;
    private Radio22130.SetRingtoneReceiver setRingtoneReceiver;
    private Radio22130.PlaylistManagerReceiver playlistManagerReceiver;
    AudioCacheService audioCacheService;  // Audio cache service that downloads files for us
    /**
     * At most one cache refresh runs at a time: updateListView cancels the previous task before
     * starting a new one, and onStop cancels it.
     */
    private CacheRefreshTask metadataTask;
    /**
     * The running track-info lookup; kept so that onDestroy can cancel it with interruption.
     */
    TrackInfoTask trackInfoTask;
    int trackInfoScrollY;    // Scroll Y
    /**
     * This field and the next four texts fill the rows of the track-info dialog; a null or empty
     * value hides the row, and all of them travel through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    ProgressTimer positionUpdater = new ProgressTimer(new VisibilityToggleRunnable(this));    // Update position bar
    Runnable positionRunnable = new ProgressUpdateRunnable4(this);                         // Update position text
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    private static ResourceLookup sThemeHelper = new ResourceLookup();
    /**
     * -1 means the theme is not resolved yet; onCreate resolves it once and the value is then used
     * for the action bar and for the title in share texts.
     */
    int themeStyle = -1;
    boolean forceRefresh = false;
    boolean pendingSelectionSync;         // If we haven't synced player selection

    /**
     * Given as the id to every playlist this screen builds, both from resources and before
     * expansion, so the lists it produces carry the same id.
     */
    final static String PLAYLIST_NAME =
            "Radio22130/radio_playlist_163243_130378_22130";
    /**
     * File name handed to the manager for load, save and expand, so all three work on the same
     * stored playlist.
     */
    final static String PLAYLIST_FILENAME =
            "Radio22130_playlist.json";

    /**
     * Writes everything the screen needs after recreation; listState is read back in
     * onRestoreInstanceState and every other key in onCreate, so key names must match in both
     * places.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list's own state is captured here so that onResume can put the scroll position back
        // after recreation.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Storing the item whose info is being fetched lets onCreate see that a lookup was
        // pending; when this key is absent it reads back as null.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog view only while the dialog shows;
        // otherwise no key is written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Recreate, given the saved instance state (called after onStart)
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is restored here, because onCreate has already read the other keys
        // before it decides how to obtain the playlist.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Builds the controls and action bar, restores saved state, then takes one of three paths to a
     * playlist: build it directly from resources, ask the manager to load it from file, or wait
     * for a load or expansion the manager is already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is replaced by the radio controls layout; with the inflated id set to -1
        // (View.NO_ID) the inflated view keeps the id it has in that layout.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(-1);
            View controlsView = controlStub.inflate();
            if (controlsView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)controlsView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // A parse failure is swallowed, leaving the title with the colour given in
                        // the layout.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            }
        }

        // Each button is looked up only if not yet known and wired to this activity; onClick then
        // dispatches on the view id, and a layout without the button is simply skipped.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Resolves the theme only when it is still the -1 sentinel.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ActionBarHelper.configure(ab, false, sThemeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }

        // Set up registration so context menu will show for items
        ListView lv = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu with that
        // row's position.
        registerForContextMenu(lv);

        View v = findViewById(R.id.background_frosting);

        if (v != null) {
            // A fixed ARGB colour is applied to the frosting view when the layout has one.
            v.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoActive;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // The track-info flow counts as active when the dialog was showing or a lookup was
            // pending; this decides the maximum age passed to the load below.
            trackInfoActive = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle writes statusText back unchanged and shows it in the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoActive = false;
        }

        // Cleared on each creation; updateListView performs the selection sync only while this is
        // true.
        pendingSelectionSync = false;

        // When the manager is not already loading or expanding, this screen starts the work
        // itself; otherwise it only waits for the manager's broadcast.
        if (!Radio22130_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio22130_track_types,
                    R.array.Radio22130_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 * 60 * 60 * 1000, one day. Recreation with the track-info
                // dialog showing or a lookup pending passes 0 instead.
                long maxAge = (!showingTrackInfo && !trackInfoActive) ? 86400000L : 0L;
                loadPlaylistFromFile(maxAge);
            } else {
                // A list that needs no expansion is built synchronously from the four resource
                // arrays and shown at once, with no manager broadcast involved.
                playlist = new PlaylistBuilder(this).setId(PLAYLIST_NAME)
                        .setTracks(this,
                                R.array.Radio22130_track_files,
                                R.array.Radio22130_track_titles,
                                R.array.Radio22130_track_descriptions,
                                R.array.Radio22130_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListView(lv);
            }
        } else {
            // On a fresh start while the manager is busy, the expandable flag is computed here;
            // after recreation the values restored from the bundle are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Radio22130_track_types,
                                R.array.Radio22130_track_files);
            }
            // The options menu may not exist yet, in which case showRefreshProgress only records
            // that the spinner is wanted.
            if (Radio22130_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        ActivityTracker.track(this);

        // The current rotation is stored in displayRotation.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, not a live stream, and for
     * a ringtone a telephony-capable device. Any failed check shows a long toast and stops.
     * Otherwise the item, playlist folder and type go to SetRingtoneService, whose result arrives
     * later as a broadcast. Example: a notification sound passes the last check on a device with
     * no phone radio, while a ringtone there gets unable_to_set_ringtone_on_wifi.
     */
    private void setAsTone(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // getTypeLabel throws IllegalArgumentException for any type other than ringtone,
            // notification or alarm, and it is called only while building these failure messages.
            String s = getString(
                    R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));

            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;

            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }

            if (item != null) {
                if (item.getTrackType().isLiveStream()) { // is it a remote stream?
                    String s = getString(
                            R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));

                    Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                } else {
                    // The telephony check applies only to TYPE_RINGTONE; every other type goes
                    // straight to the service.
                    if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(i);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved playlist no older than maxAgeMillis. The answer comes
     * back as PLAYLIST_LOADED, which installs the list, or PLAYLIST_NOT_LOADED, which starts an
     * expansion.
     */
    private void loadPlaylistFromFile(long maxAgeMillis) {
        Intent i = new Intent("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.action.LOAD",
                null, this, Radio22130_PlaylistManager.class);

        i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(i);
    }

    /**
     * Creates the adapter on the first call and later only swaps its playlist. It then restarts
     * the cache refresh task when the cache service is bound, restores the saved scroll position,
     * and performs the pending selection sync at most once. A null list view makes it do nothing.
     */
    void updateListView(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) { // set up the list adapter (the first time)
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio22130));
            } else { // playlist has changed
                PlaylistAdapter adapter =
                        (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The refresh task runs only while the cache service is bound; the earlier task is
            // cancelled first, and its radio field is set before execute so the task can reach
            // this activity.
            if (audioCacheService != null) {
                if (metadataTask != null) {
                    metadataTask.cancel(true);
                }
                metadataTask = new CacheRefreshTask();
                metadataTask.radio = this;
                metadataTask.execute();
            }

            // Reads the first row and pixel offset written by savePlaybackState; with nothing
            // stored both default to 0, the top of the list.
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);

            if (sp != null) {
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Runs only while the flag set for a pending sync is on and both lists are available;
            // when the service reports itself active it plays track 0, and the flag is then
            // cleared so this happens once.
            if (pendingSelectionSync && playlist != null && audioService != null) {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isActive() || (audioService.isActive() && !matches)) {
                    playTrack(0);
                }

                pendingSelectionSync = false;
            }
        }
    }

    // Keep player's properties if possible.
    private void syncServicePlaylist(Playlist newList) {
        // Does nothing until both the service and the new list exist; with no list in the service
        // it skips straight to handing over the new one.
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.checkState();

                // When the service's list matches this screen's current list, no index search is
                // needed and only the player state is copied over.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newList)) {
                        // A service list that belongs to another playlist is left alone: the
                        // method returns before setPlaylist, so that playback continues untouched.
                        return;
                    }

                    // The service list's index is trusted only if the item at that index is the
                    // service's current item; otherwise the current item is looked up in the new
                    // list.
                    int currentIndex = serviceList.getCurrentIndex();

                    if (currentIndex == -1 ||
                            !AudioItem.isSameItem(serviceList.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        currentIndex = -1;

                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            // The new list is searched first for the item itself and then for its
                            // URI string; -1 from both lookups means no match.
                            currentIndex = newList.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newList.indexOf(item.getUri());
                            }
                        }
                    }

                    // An index of -1 or one outside the new list leaves the new list's own current
                    // index in place. Example: the service plays item 4, the same item sits at 4
                    // in the new list, so the new list's current index becomes 4.
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                }

                // The new list takes the service's state, so a list that replaces a playing one
                // still reports as playing.
                newList.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newList);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, then stores it as the enum
     * constant's name under PLAYLIST_MODE, so renaming a constant changes what is stored. The
     * toast shows only for a non-empty string; the options menu passes null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastString) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist currentPlaylist = audioService != null ?
                audioService.getPlaylist() : null;

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the value is on disk when this method returns.
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service itself receives the mode rather
     * than its playlist; the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Creates the toast once with empty text and then only changes its text, so quick successive
     * calls show the latest message in place of the earlier one.
     */
    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(str);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. The playing flag is forced to false when this
     * screen's playlist is not the service's, so playback started elsewhere still shows the play
     * button here.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            int visibility = playing ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibility);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            int visibility = playing ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibility);
        }
    }

    // True if the cache service holds a file for the given URI.
    boolean isCached(String uri) {
        // False with no bound cache service, a null URI or an empty URI; otherwise true only when
        // a file exists at the path the service gives for the URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the list's current index, reads the row from the adapter, then hands the playlist to
     * the service and sends a play intent carrying TRACK_INDEX. The adapter must already exist,
     * which updateListView ensures. startService is used as well as binding, so playback does not
     * depend on this screen staying bound.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoPlay(false);

            Intent i = new Intent(audioService.getPlayAction(),  null,
                    this, audioService.getClass());
            i.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", index);

            startService(i);
            // Clearing the title view makes the next updateNowPlayingUi look it up again and set
            // the new title, since that method sets the title only when the view reference is
            // null.
            trackTitleView = null;

            // When no binding exists yet, the UI refresh waits for the connection; bindRequested
            // is set first so onStart will not bind a second time and onStop will unbind this
            // request.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * The time label is found lazily and re-found after being dropped; without the view the text
     * is simply not shown.
     */
    private void setCurrentTimeText(String t) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(t);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other value throws, which
     * the ringtone checks in setAsTone rely on never happening.
     */
    private String getTypeLabel(int ringtoneType) {
        String s;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return s;
    }

    private void setTrackTitle(String s) {
        // The text is kept in statusText even when no title view exists, so it can still be saved
        // and restored.
        statusText = s;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * Builds a playlist with only id, modes and owner, places it in the manager's current-playlist
     * slot, and sends the resource ids, file name and a save-after flag. The result arrives as
     * PLAYLIST_EXPANDED or as an ERROR broadcast, and the spinner stays on until then.
     */
    final void expandPlaylist() { // start the playlist expansion process
        Intent i = new Intent("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio22130_PlaylistManager.class);

        Playlist pl = new PlaylistBuilder(this).setId(PLAYLIST_NAME)
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (pl != null) {
            // The playlist goes into the manager's current-playlist slot before startService, so
            // it is there when the service handles the intent.
            Radio22130_PlaylistManager.setCurrentPlaylist(pl);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio22130_track_files);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio22130_track_titles);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio22130_track_descriptions);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio22130_track_types);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(i);
            showRefreshProgress();
        } else {
            // Without a playlist to expand, the list is redrawn with whatever playlist it already
            // holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    // Current shuffle mode.
    final PlaylistMode getPlaylistMode() {
        // Preference order: this screen's playlist, then the service's mode, then SEQUENTIAL.
        // Example: before the playlist has loaded but after the service is bound, the service's
        // mode is returned.
        PlaylistMode pm = null;

        if (pm == null) {
            if (playlist != null) {
                pm = playlist.getPlaylistMode();
            } else if (audioService != null) {
                pm = audioService.getPlaylistMode();
            } else {
                pm = PlaylistMode.SEQUENTIAL;
            }
        }

        return pm;
    }

    /**
     * Saves the first visible row and its top offset so updateListView can restore the exact
     * scroll, plus the player state name and current index. Example: row 7 scrolled 20 px above
     * the top is stored as index 7, top -20, which setSelectionFromTop(7, -20) restores.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no row on screen the offset is 0.
        int top = (v == null ? 0 : v.getTop());

        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Is our playlist currently active?
    final boolean isPlaylistActive() {
        // False while unbound or before a playlist exists; the service's list is compared by
        // isSamePlaylist, not by reference.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // True unless the device reports that it has no phone radio.
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony, so only a reported
        // PHONE_TYPE_NONE blocks ringtones.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text preference: the service's now-playing text (unless it equals no_track) followed by the
     * current item's shareable URI; else this playlist's current item through buildNowPlayingText;
     * else listening_to with the screen title. Example: now-playing "Song" with a shareable URI
     * gives listening_to("Song") followed by a space and the URI.
     */
    private Intent createShareIntent() {
        AudioItem item;
        String s = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, title);
            }
            item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (s.length() > 0) {
                    s += " ";
                }
                s += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (s.length() == 0) {
            s = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, s);

        return i;
    }

    /**
     * Builds "title (album, artist, year)", leaving out empty parts and the brackets when all
     * three are empty, then appends a shareable URI after a space. Without a title the URI alone
     * is used. Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)".
     */
    private String buildNowPlayingText(AudioItem item) {
        String s = "";

        if (item != null) {
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                s = title;

                if (hasAlbum || hasArtist || hasYear) {
                    s += " (";

                    if (hasAlbum) {
                        s += album;

                        if (hasArtist) {
                            s += ", " + artist;
                        }

                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasArtist) {
                        s += artist;

                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }

                if (item.hasShareableUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            } else {
                String u = item.getUri();

                if (u != null && u.length() > 0) {
                    s = item.getUri();
                }
            }
        }

        // Wrapped in listening_to; an item with neither title nor URI gives an empty string.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * Dispatches on the clicked view's id; the play, pause and stop buttons and the shuffle and
     * repeat boxes need no other state from this screen.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this screen's playlist to the service first, so the index sent
                    // refers to this list; with no playlist the index is 0.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);

                    Intent i = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    i.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);

                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, previous goes to the service; otherwise only
                // the list's own index moves and the rows redraw, with no playback.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Next is the same, and the local move passes ExpandMode.MANUAL.
                    playlist.next(ExpandMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL counts as shuffle off; any other mode switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts from OFF, so the first tap gives ONE_TRACK.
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
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem mi) {
        int itemId = mi.getItemId();
        boolean handled;

        if (itemId != -1) {
            int index = listOffset + itemId;

            switch (mi.getGroupId()) {
                case 1:
                    // Each tone entry checks its flag again, so it acts only when the matching
                    // menu entry could have been offered.
                    if (ringtoneEnabled) {
                        setAsTone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsTone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsTone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent i;

                        // Sharing one row uses buildNowPlayingText on that item and falls back to
                        // the screen title when it yields an empty string.
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);

                            if (item != null) {
                                String s = buildNowPlayingText(item);

                                if (s.length() == 0) {
                                    s = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeStyle));
                                }

                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, s);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                i = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            i = null;
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            // Remembering the item and showing dialog 3 starts the lookup, because
                            // onPrepareDialog for that dialog launches the track-info task for
                            // pendingTrackItem.
                            pendingTrackItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);

                        // Downloads apply only to downloadable items that are not live streams. A
                        // bound cache service is called directly; otherwise the cache service is
                        // started with a DOWNLOAD intent. Group 11 passes true as the third
                        // argument and as AUTOPLAY, group 12 passes false in both.
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", item.getUri());
                                i.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", item.getUri());
                                i.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    // Both groups play the chosen row.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the list the
                    // service is playing; any other row is ignored.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
                    }
                    break;
                // Rewind: for the track the service is on, playback seeks to 0 and the cached
                // progress resets; for any other row only the stored progress under its cache key
                // resets. The rows redraw only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getCacheKey(index), 0);
                            }

                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getCacheKey(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // A bound cache service deletes directly; otherwise a DELETE intent carries
                    // the URI to the service.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item.getUri());
                            } else {
                                Intent i = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", item.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(mi);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(mi);
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Header and entries are built for a valid playlist index only. The Track info entry needs
        // a non-null item, and the tone and share entries follow their flags, with ringtone also
        // needing telephony. Ids are raw positions, and onContextItemSelected adds listOffset
        // back.
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is registered on the list view, so its info carries the adapter position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2, each of artist, album, year, shoutcast and description shows its heading,
        // line and text only when the value is non-empty, and the title falls back to
        // track_has_no_title. For dialog 3, a new lookup starts every time the dialog is prepared.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The info rows are filled only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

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

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted to the scroll view's queue, so it runs
                            // after the view has had its layout pass rather than during it.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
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
        } else if (id == 3) {
            AudioItem item = pendingTrackItem;

            if (item != null) {
                // Live streams are read through StreamMetadataTask on the stream URI; other items
                // use MetadataTask on an asset file, or RemoteInfoTask on the URI when the item is
                // not an asset.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    StreamMetadataListener listener = new StreamMetadataListener(this, item);
                    StreamMetadataTask task = new StreamMetadataTask(listener, StreamTitleReceiver.INTERVAL);
                    // The task is kept in trackInfoTask so that onDestroy can cancel it.
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallback2 listener = new TrackInfoCallback2(this, item);

                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;

                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the URI. Example:
                            // folder "audio" with URI "a.mp3" opens "audio/a.mp3"; a null or empty
                            // folder opens "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup state is cleared and a
                            // runnable is posted to the handler with the item instead of a
                            // metadata result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no pending item, an error runnable is posted instead of starting any task.
                handler.post(new TrackInfoErrorRunnable2(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b = true;
        MenuInflater mi = getSupportMenuInflater();

        mi.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
                // The provider keeps its share history in its own file and starts with the intent
                // from createShareIntent.
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        mi.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        b = super.onCreateOptionsMenu(menu);

        return b;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b;

        b = super.onPrepareOptionsMenu(menu);

        return b;
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * With the refresh item present the spinner is shown at once; otherwise showProgress records
     * the request, which onCreateOptionsMenu applies and which survives recreation in the bundle.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * showProgress is cleared either way, so a spinner requested while the menu was missing is not
     * applied later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        showProgress = false;
    }

    final void updateNowPlayingUi() {
        // Updates only while this screen's list is the one the service plays. The title is set
        // only when the title view reference is null, a position of -1 shows "0:00", and while
        // playing the position text runnable is scheduled 1000 ms later.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();

                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionRunnable, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // Like expandPlaylist, the playlist goes through the manager's current-playlist slot
        // before the service starts; the service's reply arrives as PLAYLIST_SAVED.
        Intent i = new Intent("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.action.SAVE",
                null, this, Radio22130_PlaylistManager.class);

        i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio22130_PlaylistManager.setCurrentPlaylist(playlist);

        startService(i);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService as = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Invoked when the user has clicked the list item at the given position; plays that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row positions are shifted by listOffset; a negative result is not played, but the
        // superclass is still notified.
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        int id = mi.getItemId();
        boolean b = false;

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                b = true;
                break;
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                b = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                b = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    b = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService as = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                b = true;
                break;
        }

        if (!b) {
            // Items not handled above go to ActionBarHelper first and then to the superclass.
            b |= ActionBarHelper.handleOptionsItem(this, mi);
            if (!b) {
                b = super.onOptionsItemSelected(mi);
            }
        }

        return b;
    }

    // Save list position and playback state.
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        savePlaybackState();
        // Cleared here and set again by onRetainNonConfigurationInstance when a configuration
        // change follows.
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed: a manager status of EXPANDED re-expands, SAVED
        // reloads from file with a one-day maximum age, and any other status does nothing.
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio22130_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(86400000L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStart() {
        // Binds the player and the cache service, registers the three receivers and refreshes the
        // now-playing UI. Each receiver is created only while its field is null, so each start and
        // stop pair registers it exactly once.
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerMode = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind between the request and the connection callback.
        // onStop clears both flags after unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // Stores whether the bind succeeded, so onStop does not unbind a connection that was
            // never bound.
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // The audio receiver listens for state, now-playing text, position, track change and
            // error broadcasts from the player.
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");

            iFilter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio22130.AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, iFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");

            iFilter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio22130.SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, iFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // The manager receiver listens for loaded, not loaded, saved, expanded and error
            // broadcasts.
            IntentFilter iFilter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_LOADED");

            iFilter.addAction("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iFilter.addAction("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iFilter.addAction("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iFilter.addAction("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio22130.PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, iFilter);
            }
        }

        // Shows the service's current state right away; while the service is not yet bound this
        // does nothing.
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, stops
        // the cache refresh, unbinds and unregisters, and drops view references so they are looked
        // up again on the next start.
        super.onStop();

        if (playlistExpandable) {
            if (!Radio22130_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds an existing or a pending binding.
        if (serviceBound || bindRequested) {
            // Unbinding with the same connection object used to bind, and clearing both flags,
            // lets the next onStart bind again.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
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

        // With the title view dropped, the next updateNowPlayingUi looks it up and sets the title
        // again.
        trackTitleView = null;
        seekBar = null;

        // The spinner is hidden and the pending request cleared, so it does not return on the next
        // menu creation.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }

    String trackInfoUrl;    // URI of the item whose track info is shown

    // Kept for the helpers that call it; the service's state needs no refresh of its own.
    void syncPlaybackState() {
    }

    // The playlist mode a screen starts from.
    PlaylistMode getPlaybackSettings() {
        return PlaylistMode.SEQUENTIAL;
    }

    String formatTime(int millis) {
        // Formats a millisecond position through TimeFormatter, the same formatter used for the
        // time label.
        return TimeFormatter.format(millis);
    }

    void setCurrentTimeLabel(String t) {
        setCurrentTimeText(t);
    }

    void clearCacheState() {
        // With the cache reference dropped, the context actions take their intent path to
        // AudioCacheService and isCached returns false.
        audioCacheService = null;
    }

    void clearTrackInfo() {
        // Fields are set to empty strings rather than null; onPrepareDialog hides a row for either
        // value, and the title falls back to track_has_no_title.
        trackInfoTitle = "";
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
        trackInfoUrl = "";
        trackInfoScrollY = 0;
    }

    // The lookup is over: its task and item are let go.
    void resetTrackInfoFields() {
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    // The track's description goes with the info read for it.
    void prepareTrackInfo() {
        if (pendingTrackItem != null) {
            trackInfoDescription = pendingTrackItem.getDescription();
        }
    }

    /**
     * Handles player broadcasts only while this screen's playlist is the service's, so playback
     * started from another list never changes this screen.
     */
    class AudioServiceReceiver extends BroadcastReceiver {
        final Radio22130 activity;

        public AudioServiceReceiver(Radio22130 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isActive = activity.isPlaylistActive();

            if (isActive) {
                if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                    String playerStateName = intent.getStringExtra(
                            "com.mivorio.dev130378.app163243.extra.STATE");
                    // valueOf throws if the STATE extra is missing or is not a constant name.
                    PlayerState ps = PlayerState.valueOf(playerStateName);

                    switch (ps) {
                        // Preparing shows the service's now-playing text, the pause button and the
                        // time label, and resets the seek bar and time to zero.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                            activity.updatePlayPauseButtons(true);

                            if (activity.positionUpdater != null && activity.timeCurrentView != null) {
                                activity.positionUpdater.start();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            // Playing refreshes the whole now-playing UI, which also schedules the
                            // position text update.
                            activity.updateNowPlayingUi();
                            activity.updatePlayPauseButtons(true);

                            if (activity.positionUpdater != null && activity.timeCurrentView != null) {
                                activity.positionUpdater.start();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            break;
                        case Paused:
                            // Paused shows the play button and stops the position updater.
                            activity.updatePlayPauseButtons(false);

                            if (activity.positionUpdater != null) {
                                activity.positionUpdater.stop();
                            }
                            break;
                        case Stopped:
                            // Stopped finds the seek bar again if onStop dropped it, resets the
                            // bar and time, and shows the play button.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setCurrentTimeText("0:00");
                            activity.updatePlayPauseButtons(false);

                            if (activity.positionUpdater != null && activity.timeCurrentView != null) {
                                activity.positionUpdater.start();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            // The title is blanked unless it already shows no_track, which stays
                            // visible.
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }

                    // Any state change redraws the rows, since they can show the current track and
                    // its state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                    int seekPosition;

                    // The seek bar is looked up again after onStop dropped it, as on Stopped.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String s = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");

                    // An empty text becomes no_track. Example: with the player stopped and the
                    // title showing an old track name, a new non-empty text is replaced by an
                    // empty title.
                    if (s == null || s.length() == 0) {
                        s = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null &&
                            (activity.audioService.getState() ==
                                    PlayerState.Stopped) &&
                            (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track)))
                       ) {
                        s = "";
                    }

                    activity.setTrackTitle(s);
                } else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title only when the broadcast carries one.
                    String msg = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio22130 activity;

        public SetRingtoneReceiver(Radio22130 activity) {
            super();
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
     * Installs playlists the manager reports, asks for expansion when no saved list loads, and
     * hides the spinner when an expansion ends or fails.
     */
    class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio22130 activity;

        public PlaylistManagerReceiver(Radio22130 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: the service gets the new list only if
                // it had none or was already playing this screen's old list.
                boolean allowSync = (activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist pl = Radio22130_PlaylistManager.getCurrentPlaylist();

                if (pl != null) {
                    activity.playlist = pl;
                    // Each loaded list starts with repeat OFF and the mode this screen currently
                    // has.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // Syncing first carries the service's current index and state into the new
                    // list, then the list view and the stored copy are updated.
                    activity.syncServicePlaylist(activity.playlist);

                    activity.updateListView(activity.getListView());
                    activity.savePlaylist();

                    if (allowSync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }

                    activity.updateNowPlayingUi();

                    // A paused player keeps its position shown but stops the position updater.
                    if (activity.audioService != null && activity.isPlaylistActive() &&
                            activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.stop();
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved list, so the resource arrays are expanded instead.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean allowSync = (activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist pl = Radio22130_PlaylistManager.getCurrentPlaylist();

                if (pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.updateListView(activity.getListView());

                    if (allowSync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }
                }

                // The spinner is hidden even when the manager holds no playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev130378.app163243.Radio22130.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusEnumName = intent.getStringExtra(
                        "com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
                if (statusEnumName != null) {
                    // Only ERROR_EXPANDING acts, by hiding the spinner; valueOf throws for a name
                    // that is not a constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusEnumName);
                    switch (status) {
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

    /**
     * Static nested receiver with its own activity field instead of an implicit reference to an
     * outer instance.
     */
    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio22130 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
