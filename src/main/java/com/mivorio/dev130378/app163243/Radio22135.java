/*
 * Drives a radio playlist screen: it lists the tracks, controls a bound audio service through
 * intents and direct calls, and keeps the buttons, seek bar, time and title in step with that
 * service. An expandable playlist is loaded, expanded and saved through the playlist manager
 * service, whose results reach the receivers that onStart registers and onStop removes. A context
 * menu offers track info, ringtones, sharing and cache actions, and track info is fetched by a
 * task that onPrepareDialog starts. The screen, the receivers and the service share the playlist
 * object, and many actions first check whether the service holds this same playlist.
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
 * Fields without private are package-visible, and the receiver classes read and write them
 * directly.
 */
public class Radio22135 extends SherlockListActivity implements View.OnClickListener {
  private static boolean enabled = true;
  /**
   * Shared by all instances; onCreate uses it to find the action bar's button_grid drawable.
   */
  private static ResourceLookup themeResolver = new ResourceLookup();

  /**
   * Dialog ids passed to showDialog. DIALOG_TASK_INFO is the progress dialog shown while track
   * info is fetched, and DIALOG_TRACK_INFO lays out the fetched fields.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TASK_INFO = 3;

  /**
   * Context menu group ids. onCreateContextMenu puts the adapter position in each item's id, and
   * onContextItemSelected switches on the group to pick the action.
   */
  private static final int GROUP_ID_RINGTONE = 1;
  private static final int GROUP_ID_NOTIFICATION = 2;
  private static final int GROUP_ID_ALARM = 3;
  private static final int GROUP_ID_SHARE = 4;
  private static final int GROUP_ID_TRACK_INFO = 6;
  private static final int GROUP_ID_DOWNLOAD_PLAY_NOW = 11;
  private static final int GROUP_ID_DOWNLOAD_NEW = 12;
  private static final int GROUP_ID_CANCEL_DOWNLOAD = 13;
  private static final int GROUP_ID_PLAY = 14;
  private static final int GROUP_ID_PLAY_MENU = 15;
  private static final int GROUP_ID_PLAY_PAUSE_RESUME = 16;
  private static final int GROUP_ID_STOP = 17;
  private static final int GROUP_ID_RESET = 18;
  private static final int GROUP_ID_DELETE = 19;
  // Track info
  String trackInfoTitle;
  /**
   * The fetched track info, kept across recreation through onSaveInstanceState. A null or empty
   * value hides that section of the info dialog.
   */
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  /**
   * -1 means the theme id has not been read yet; onCreate reads it once from ActionBarHelper.
   */
  int themeId = -1;

  /**
   * The single toast reused by showToast.
   */
  private Toast toast = null;

  // State
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * The running info lookup; onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * The track whose info is being fetched; it is saved as GettingTrackInfo so a lookup survives
   * recreation.
   */
  AudioItem pendingTrackItem;
  private View trackInfoView;
  /**
   * Vertical scroll of the info dialog, captured only while the dialog is showing.
   */
  int trackInfoScrollY;
  boolean showingTrackInfo;
  boolean serviceBound = false;
  /**
   * Set once a bind to the audio service has been requested. Together with serviceBound it stops
   * onStart from binding twice and tells onStop to unbind.
   */
  private boolean serviceStarted = false;
  /**
   * These flags gate the context menu actions. With the values set here, the menu adds no
   * ringtone, notification or alarm entries, only track info and share.
   */
  private boolean ringtoneMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean shareMenuEnabled = true;
  /**
   * False here, so onCreateOptionsMenu removes the share item instead of wiring a
   * ShareActionProvider.
   */
  private boolean shareActionEnabled = false;
  boolean infoPending = false;

  /**
   * The receivers also look these views up lazily, and onStop clears seekBar so that a fresh
   * lookup follows.
   */
  SeekBar seekBar;
  TextView currentTimeView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private ImageView frostingImage;
  private TextView trackTitleView;
  /**
   * refreshPlaybackState posts this on the time view one second ahead whenever it finds the
   * service playing.
   */
  Runnable positionUpdater = new Radio22135ProgressRunnable(this);
  /**
   * The audio receiver starts this ticker on Paused and stops it on Preparing, Playing and
   * Stopped.
   */
  ProgressTimer positionTicker = new ProgressTimer(new Radio22135BlinkRunnable(this));
  /**
   * onPrepareDialog uses this to post the fallback and error runnables so they run after
   * preparation has returned.
   */
  private final Handler handler = new Handler();
  /**
   * playerConnection is used by bindService in onStart and playTrackAt and by unbindService in
   * onStop; cacheConnection is used only in onStart and onStop.
   */
  private ServiceConnection playerConnection = new Radio22135AudioServiceConnection(this);
  private ServiceConnection cacheConnection = new Radio22135CacheServiceConnection(this);
  /**
   * The bound audio service. onDestroy clears it, and each use in this class tests it for null
   * first.
   */
  AudioService audioService;
  /**
   * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
   * and onStop unregisters it and clears the field.
   */
  private Radio22135$AudioServiceReceiver audioServiceReceiver;
  private Radio22135$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio22135$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * The bound cache service. When it is null, download and delete fall back to starting the cache
   * service with an intent.
   */
  AudioCacheService audioCacheService;

  /**
   * Set in onRetainNonConfigurationInstance and reset in onPause.
   */
  private boolean retainingConfig;
  /**
   * When true, the next refreshListAdapter that finds a playlist and a service starts track 0 if
   * the service is idle or busy with another playlist, then clears the flag.
   */
  boolean needsPlaylistSync;
  /**
   * Whether the track arrays need expansion by the playlist manager; it is restored from state or
   * computed in onCreate.
   */
  private boolean playlistExpandable;
  /**
   * Whether the options menu keeps its refresh item.
   */
  private boolean needsRefreshAction;
  /**
   * The refresh item, which is null until the options menu is built and stays null when refresh is
   * removed.
   */
  private MenuItem refreshMenuItem;
  /**
   * Set when progress was requested before refreshMenuItem existed, so that onCreateOptionsMenu
   * can show it later.
   */
  private boolean progressPending;

  Playlist playlist;

  /**
   * Added to adapter positions to get playlist positions.
   */
  private int listOffset;
  /**
   * The list's scroll state. onRestoreInstanceState sets it and the next onResume applies it once.
   */
  private Parcelable listState;
  /**
   * The cache sync task. Each adapter refresh replaces it, and onStop cancels it.
   */
  private Radio22135CacheSyncTask backgroundTask;
  /**
   * The display rotation recorded at the end of onCreate; it stays -1 if no display was returned.
   */
  private int lastRotation = -1;
  PendingTask playlistObserver;

  /**
   * The last text given to setTrackTitle. It is saved as StatusText, and the audio receiver
   * compares it with no_track.
   */
  String statusText;
  /**
   * The result of bindService for the cache service; true means onStop must unbind.
   */
  boolean cacheServiceBound;

  /**
   * Builds the controls and restores saved state. It then either asks the playlist manager for the
   * playlist, builds a fixed playlist at once, or waits for a manager that is already working.
   * Services and receivers are attached later, in onStart.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // The controls are inflated into the stub. If inflation yields nothing the stub is hidden;
    // otherwise the title text is recoloured, and the default colour stays when parsing fails.
    final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      final View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
      else {
        final TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e) {
            //  No color change.
          }
        }
      }
    }

    // Each button is found once here; updatePlayPauseButtons reuses it or looks it up again while
    // it is still null.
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

    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(actionBar, false, themeResolver.getDrawableId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    final ListView listView = getListView();
    // A long press on a row opens the menu built by onCreateContextMenu.
    registerForContextMenu(listView);

    final View background = findViewById(R.id.background_frosting);
    if (background != null) {
      // Semi-transparent dark grey frosting.
      background.setBackgroundColor(0x7F333333);
    }

    // True when the info dialog was showing or a lookup was under way before recreation; it is
    // used below to skip the delayed playlist load.
    final boolean restoringTrackInfo;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // The saved title is shown again, and setTrackTitle also sets statusText from it.
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      // The refresh flags survive recreation, so an expansion still in progress shows its progress
      // once the menu exists.
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else {
      restoringTrackInfo = false;
    }

    // Cleared so that a fresh screen does not start playback on its first adapter refresh.
    needsPlaylistSync = false;

    // A load is started or a playlist built only when the manager is idle; while it works, its
    // broadcasts deliver the playlist later.
    if (!Radio22135_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio22135_track_types, R.array.Radio22135_track_files);
      if (playlistExpandable) {
        // The load uses a maximum age of 86,400,000 ms, which is 24 hours, or 0 while the info
        // dialog is shown or being restored.
        needsRefreshAction = true;
        // Load the playlist through the playlist manager service.
        requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      }
      else {
        // A non-expandable playlist is built at once from the four resource arrays with the fixed
        // id, the current mode and repeat off, then shown.
        final PlaylistBuilder builder = new PlaylistBuilder(this);
        playlist = builder.setId("Radio22135/radio_playlist_163243_130378_22135")
          .setTracks(this, R.array.Radio22135_track_files,
              R.array.Radio22135_track_titles, R.array.Radio22135_track_descriptions,
              R.array.Radio22135_track_types)
          .setExpandMode(ExpandMode.AUTOMATIC)
          .setPlaylistMode(currentPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwnerClass(getClass().getName())
          .build();

        refreshListAdapter(listView);
      }
    }
    else {
      // On a fresh start the flags are computed here; after recreation the restored values are
      // kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio22135_track_types, R.array.Radio22135_track_files);
        needsRefreshAction = playlistExpandable;
      }
      // While the manager is expanding, progress is requested; if the menu is not built yet,
      // progressPending defers it.
      if (Radio22135_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Volume keys adjust the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityLifecycleHelper.onCreate(this);
    ActivityTracker.track(this);

    final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  /**
   * Handles the control buttons. Play, pause and stop go to the service as intents, prev and next
   * go to the service or move the local index, and the two indicator boxes cycle the shuffle and
   * repeat modes.
   */
  @Override
  public void onClick(final View v) {
    if (v != null) {
      final int id = v.getId();
      // The service is handed this playlist before the play intent, which carries the playlist's
      // current index, or 0 when there is no playlist.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.setPlayerType(3);
          final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        // When the service plays this playlist it moves the track. Otherwise only the local
        // current index changes and the rows redraw, and with no playlist an error toast appears.
        if (isPlayingThisPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.previous();
          final BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.next(ExpandMode.MANUAL);
          final BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
        if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        }
        else {
          applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle
        // starts from OFF, so the first tap gives ONE_TRACK.
        final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Runs the chosen context action for the row whose position is stored in the item id.
   */
  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item) {
    final int itemId = item.getItemId();
    // An id of -1 marks an item this screen did not add, so the superclass gets it.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }

    // Item ids hold the adapter position; for example, id 3 with an offset of 0 is playlist track
    // 3.
    final int position = listOffset + itemId;
    switch (item.getGroupId()) {
      case GROUP_ID_RINGTONE:
        if (ringtoneMenuEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case GROUP_ID_NOTIFICATION:
        if (notificationMenuEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case GROUP_ID_ALARM:
        if (alarmMenuEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_ALARM);
        }
        break;

      // Shares the track's now-playing text, or a listening_to line with the screen title when
      // that text is empty. A missing playlist or item only shows an error toast.
      case GROUP_ID_SHARE:
        if (shareMenuEnabled) {
          Intent shareIntent;
          if (playlist != null) {
            final AudioItem track = playlist.getItem(position);
            if (track != null) {
              final String text = buildNowPlayingText(track);
              final String shareText = text.length() == 0
                  ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              shareIntent = null;
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            shareIntent = null;
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;

      // Records the track and opens the progress dialog; onPrepareDialog for DIALOG_TASK_INFO then
      // starts the lookup for it.
      case GROUP_ID_TRACK_INFO:
        if (playlist != null) {
          final AudioItem track = playlist.getItem(position);
          if (track != null) {
            track.getTrackType().isLiveStream();
            pendingTrackItem = track;
            showDialog(DIALOG_TASK_INFO);
          }
        }
        break;

      // Only downloadable tracks that are not live streams are downloaded. A bound cache service
      // is called directly; otherwise the cache service is started with FROM_URI and AUTOPLAY
      // true. The next group does the same with autoplay false.
      case GROUP_ID_DOWNLOAD_PLAY_NOW:
        if (playlist != null) {
          final AudioItem track = playlist.getItem(position);
          if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(track.getUri(), false, true);
            }
            else {
              final Intent intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", track.getUri());
              intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;

      case GROUP_ID_DOWNLOAD_NEW:
        if (playlist != null) {
          final AudioItem track = playlist.getItem(position);
          if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(track.getUri(), false, false);
            }
            else {
              final Intent intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", track.getUri());
              intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;

      // Cancelling needs the bound cache service and has no intent fallback.
      case GROUP_ID_CANCEL_DOWNLOAD:
        if (playlist != null && audioCacheService != null) {
          final AudioItem track = playlist.getItem(position);
          if (track != null) {
            audioCacheService.cancelDownload(track.getUri());
          }
        }
        break;

      case GROUP_ID_PLAY:
        playTrackAt(position);
        break;

      case GROUP_ID_PLAY_MENU:
        playTrackAt(position);
        break;

      // Pause and stop act only on the row that is current in a playlist the service also holds;
      // other rows are ignored.
      case GROUP_ID_PLAY_PAUSE_RESUME:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
          audioService.setPlayerType(3);
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;

      case GROUP_ID_STOP:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
          audioService.setPlayerType(3);
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;

      // The current track of the service's playlist is rewound to 0 and its cached progress
      // cleared. Any other track only has its cached progress cleared, which needs the cache
      // service. The rows redraw only when one of these happened.
      case GROUP_ID_RESET:
        if (audioService != null && playlist != null) {
          final boolean changed;
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            audioService.setPlayerType(3);
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(position), 0);
            }
            changed = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(position), 0);
            changed = true;
          }
          else {
            changed = false;
          }
          if (changed) {
            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      // Deletes the cached file directly, or through a DELETE intent to the cache service when it
      // is not bound.
      case GROUP_ID_DELETE:
        if (playlist != null) {
          final AudioItem track = playlist.getItem(position);
          if (track != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCachedFile(track.getUri());
            }
            else {
              final Intent intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", track.getUri());
              startService(intent);
            }
          }
        }
        break;

      default:
        return super.onContextItemSelected(item);
    }
    // Every known group reached here counts as handled, even when its guard did nothing.
    return true;
  }

  @SuppressWarnings("all")
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v,
      final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Item ids get the raw adapter position, and onContextItemSelected adds listOffset back.
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int position = info.position + listOffset;
    // An invalid position gets no entries beyond the superclass's.
    final boolean validTrack = playlist != null && playlist.isValidIndex(position);
    if (validTrack) {
      final AudioItem track = playlist.getItem(position);

      // A missing item still gets the other entries under the generic header, but no track info
      // entry.
      if (track != null) {
        menu.setHeaderTitle(track.getTitle());
        menu.add(GROUP_ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Devices without a phone radio cannot use ringtones.
      if (ringtoneMenuEnabled && hasPhoneRadio()) {
        menu.add(GROUP_ID_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationMenuEnabled) {
        menu.add(GROUP_ID_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
      }

      if (alarmMenuEnabled) {
        menu.add(GROUP_ID_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (shareMenuEnabled) {
        menu.add(GROUP_ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Creates each dialog once; onPrepareDialog fills it on every showing.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_ABOUT:
        dialog = DialogFactory.create(this);
        break;

      // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it and
      // onSaveInstanceState can read its scroll.
      case DIALOG_TRACK_INFO:
        final LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Radio22135DialogClickListener(this))
          .setOnCancelListener(new Radio22135DialogCancelListener(this));
        dialog = builder.create();
        break;

      case DIALOG_TASK_INFO:
        // An indeterminate progress dialog; its cancel listener is given this screen.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Radio22135TaskCancelListener(this));
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  /**
   * Builds the screen menu, then the default options, and then keeps or removes the refresh item
   * depending on needsRefreshAction.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater sherlockMenuInflater = getSupportMenuInflater();
    sherlockMenuInflater.inflate(R.menu.radio_list_options_menu, menu);

    if (shareActionEnabled) {
      // Set share intent.
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(buildShareIntent());
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // Add default options last.
    sherlockMenuInflater.inflate(R.menu.default_options_menu, menu);

    // A refresh that was requested before the menu existed is shown now that refreshMenuItem is
    // set.
    if (needsRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onBackPressed() {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    // The helper runs before the superclass's onDestroy, and references are released after it.
    ActivityLifecycleHelper.onDestroy(this);

    super.onDestroy();


    // The info task is cancelled with interruption allowed, and the recorded item is dropped.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackItem = null;

    audioService = null;

    // Drawables are detached from the frosting image before the reference is dropped.
    if (frostingImage != null) {
      frostingImage.setImageDrawable(null);
      frostingImage.setBackgroundDrawable(null);
      frostingImage = null;
    }
  }

  @Override
  protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
    final int trackPosition = listOffset + position;

    // Negative playlist positions are not played; the superclass still gets the click.
    if (trackPosition >= 0) {
      playTrackAt(trackPosition);
    }

    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;

      // Expand playlist on demand.
      case R.id.refresh:
        // The list position is saved before the playlist is rebuilt, so refreshListAdapter can
        // restore it afterwards.
        savePlaybackPosition();
        expandPlaylist();
        handled = true;
        break;

      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;

      // Shuffle mode
      case R.id.shuffle_mode_on:
        // handled stays false, so the shuffle items also go on to ActionBarHelper and the
        // superclass.
        applyPlaylistMode(PlaylistMode.SHUFFLE, null);
        handled = false;
        break;

      case R.id.shuffle_mode_off:
        applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        handled = false;
        break;

      // Repeat mode
      case R.id.repeat_mode_off:
        // Turn repeat off.
        if (playlist != null) {
          applyRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        else {
          handled = false;
        }
        break;

      case R.id.repeat_mode_single:
        // Repeat current track
        if (playlist != null) {
          applyRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        else {
          handled = false;
        }
        break;

      case R.id.repeat_mode_all:
        // Repeat all
        if (playlist != null) {
          applyRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        else {
          handled = false;
        }
        break;

      // This item always answers with the no_current_track toast.
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;

      default:
        handled = false;
        break;
    }

    //  Let the helper and superclass handle default options.
    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);

    super.onPause();

    // The list position and player state are saved each time the screen leaves the foreground.
    savePlaybackPosition();

    // Reset config change state.
    retainingConfig = false;
  }

  /**
   * Fills the dialogs on each showing: the info dialog from the trackInfo fields, and the progress
   * dialog by starting a lookup whose callback is given this screen and the item.
   */
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
      case DIALOG_ABOUT:
        break;

      case DIALOG_TRACK_INFO:
        // The dialog is filled only when showingTrackInfo is set and onCreateDialog has inflated
        // the view.
        if (showingTrackInfo && trackInfoView != null) {
          final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            // A null or empty title shows the track_has_no_title text.
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              titleText.setText(trackInfoTitle);
            }
            else {
              titleText.setText(getString(R.string.track_has_no_title));
            }
          }

          // The artist, album, year, shoutcast and description sections each show heading, line
          // and text only for a non-empty value and hide all three otherwise, so a previous
          // track's value is never shown.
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
          }
          else {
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
          }
          else {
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
          }
          else {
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

          final View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          final View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          final TextView shoutCastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutCastHeading != null) {
              shoutCastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutCastLine != null) {
              shoutCastLine.setVisibility(View.VISIBLE);
            }
            if (shoutCastText != null) {
              shoutCastText.setText(trackInfoShoutcast);
              shoutCastText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (shoutCastHeading != null) {
              shoutCastHeading.setVisibility(View.GONE);
            }
            if (shoutCastLine != null) {
              shoutCastLine.setVisibility(View.GONE);
            }
            if (shoutCastText != null) {
              shoutCastText.setVisibility(View.GONE);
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

              // The scroll runnable is posted, so it runs on the UI thread after this method
              // returns.
              final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Radio22135ScrollRunnable(this, scrollView));
              }
            }
          }
          else {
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
        break;

      case DIALOG_TASK_INFO:
        // A live stream goes to RemoteFetchTask, an asset to MetadataTask with a file descriptor,
        // and any other track to RemoteInfoTask with its URI; each task is kept in trackInfoTask.
        if (pendingTrackItem != null) {
          final AudioItem item = pendingTrackItem;
          if (item.getTrackType().isLiveStream()) {
            pendingTrackItem = item;
            final Radio22135MetadataCallback callback = new Radio22135MetadataCallback(this, item);
            final RemoteFetchTask task = new RemoteFetchTask(callback);
            trackInfoTask = task;
            task.execute(item.getUri());
          }
          else {
            pendingTrackItem = item;
            final Radio22135TrackInfoCallback callback = new Radio22135TrackInfoCallback(this, item);
            if (item.isAsset()) {
              final MetadataTask task = new MetadataTask(callback);
              trackInfoTask = task;
              try {
                // Assets live under the playlist folder.
                String fromAssetPath = item.getUri();
                final String folder = playlist != null ? playlist.getFolder() : null;
                if (folder != null && folder.length() != 0) {
                  // For example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; a null or
                  // empty folder leaves the URI as it is.
                  fromAssetPath = folder + "/" + fromAssetPath;
                }
                final AssetFileDescriptor source = getAssets().openFd(fromAssetPath);
                task.execute(source);
              }
              catch (IOException ex) {
                // When the asset cannot be opened, the lookup is dropped and the runnable for the
                // item is posted instead of a task result.
                ex.printStackTrace();
                trackInfoTask = null;
                pendingTrackItem = null;
                final Handler h = handler;
                if (h != null) {
                  h.post(new Radio22135ShowTrackInfoRunnable(this, item));
                }
              }
            }
            else {
              final RemoteInfoTask task = new RemoteInfoTask(callback);
              trackInfoTask = task;
              task.execute(item.getUri());
            }
          }
        }
        else {
          // With no recorded item, the error runnable is posted.
          final Handler h = handler;
          if (h != null) {
            h.post(new Radio22135TrackInfoErrorRunnable(this));
          }
        }
        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @SuppressWarnings("all")
  @Override
  protected void onRestart() {
    super.onRestart();

    // Called after a call to onStop. Need to check for playlist updates here.
    if (playlistExpandable) {
      ActivityLifecycleHelper.onRestart();

      // A stored EXPANDED status expands again, SAVED reloads the file with a 24-hour maximum age,
      // and other statuses do nothing.
      final PlaylistStatus playlistStatus = Radio22135_PlaylistManager.getStoredStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (playlistStatus == PlaylistStatus.SAVED) {
        requestPlaylistLoad(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Restore the saved list position.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      // Cleared so that later resumes keep the user's current scroll.
      listState = null;
    }

    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // The flag lasts until the next onPause clears it.
    retainingConfig = true;

    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // The list state is stored under listState, which onRestoreInstanceState reads back rather
    // than onCreate.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    //  Need to save track that queued for info task if activity is destroyed before info is obtained.
    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is captured only while the info dialog is showing; otherwise no
    // TrackInfoScrollY is written.
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    // Save expand/refresh state.
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needsRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  /**
   * Attaches to the services and broadcasts for the visible period, then brings the controls up to
   * date.
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityLifecycleHelper.onStart(this);

    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

    // The preferred player type is read again on each start.
    playerType = PodcastPreferences.getPlayerType(this);

    // Binds at most once per start and stop pair, because serviceStarted stays set until onStop
    // unbinds.
    if (!serviceBound && !serviceStarted) {
      serviceStarted = true;
      final Intent playIntent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null, this,
          AudioService.class);
      playIntent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
      bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
    }

    if (!cacheServiceBound) {
      // bindService's result is kept, so a failed bind is tried again on the next start.
      cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
          AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only while its field is null, and onStop unregisters
    // and clears it, so there is one registration at a time.
    if (audioServiceReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio22135$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio22135$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      final IntentFilter filter = new IntentFilter(
          "com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio22135$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Updates the buttons and time to whatever the service did while the screen was stopped.
    refreshPlaybackState();
  }

  /**
   * Undoes onStart: it saves the playlist when needed, cancels the sync task, unbinds both
   * services, unregisters the three receivers and drops cached views.
   */
  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable && !Radio22135_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (backgroundTask != null) {
      backgroundTask.cancel(true);
      backgroundTask = null;
    }

    // Unbinds whenever a bind was requested or completed, then clears both flags.
    if (serviceBound || serviceStarted) {
      unbindService(playerConnection);
      serviceBound = false;
      serviceStarted = false;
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

    // Cleared views are looked up again on next use, and a null trackTitleView also makes
    // refreshPlaybackState write the title anew.
    trackTitleView = null;
    seekBar = null;

    // Any refresh progress, whether shown or pending, is dropped.
    hideRefreshProgress();

    ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Checks in order for mounted external storage, a playlist, a valid item, a track that is not a
   * live stream, and a phone radio for TYPE_RINGTONE. Each failure shows its own toast, and
   * success passes the item, folder and type to SetRingtoneService.
   */
  private void setAsRingtone(final int position, final int ringtoneType) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem ringtone = null;
        if (playlist.isValidIndex(position)) {
          ringtone = playlist.getItem(position);
        }
        if (ringtone != null) {
          if (ringtone.getTrackType().isLiveStream()) {
            final Toast toast = Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG);
            toast.show();
          }
          else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            // Ringtones cannot be set without a phone radio.
            final Toast toast = Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
            toast.show();
          }
          else {
            final Intent request = new Intent(this, SetRingtoneService.class);
            request.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", ringtone);
            request.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            request.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(request);
          }
        }
        else {
          final Toast toast = Toast.makeText(this,
              R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
          toast.show();
        }
      }
      else {
        final Toast toast = Toast.makeText(this,
            R.string.error_no_playlist, Toast.LENGTH_LONG);
        toast.show();
      }
    }
    else {
      final Toast toast = Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * Asks the playlist manager to load Radio22135_playlist.json with the given maximum age in
   * milliseconds; the answer arrives at the playlist receiver as a loaded or not-loaded broadcast.
   */
  private void requestPlaylistLoad(final long defaultExpirationMillisecs) {
    final Intent loadRequest = new Intent("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.action.LOAD",
        null, this, Radio22135_PlaylistManager.class);
    loadRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22135_playlist.json");
    loadRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS",
        defaultExpirationMillisecs);
    startService(loadRequest);
  }

  /**
   * Binds the list to the current playlist, creating the adapter on the first call and swapping
   * its playlist afterwards.
   */
  void refreshListAdapter(final ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio22135));
      }
      else {
        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // Needs the cache service. A running sync is cancelled before a new one starts, so only the
      // newest task runs.
      if (audioCacheService != null) {
        if (backgroundTask != null) {
          backgroundTask.cancel(true);
        }
        backgroundTask = new Radio22135CacheSyncTask();
        backgroundTask.radio = this;
        backgroundTask.execute();
      }

      // Restore the list position if necessary (e.g. rotation).
      final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        // The position comes from savePlaybackPosition; both values default to 0, which is the top
        // of the list.
        final int listIndex = prefs.getInt("listIndex", 0);
        final int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // Start this playlist if the service is idle or busy with another playlist.
      if (needsPlaylistSync && playlist != null && audioService != null) {
        final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
          playTrackAt(0);
        }
        // The flag is cleared whether or not playback started, so it acts once.
        needsPlaylistSync = false;
      }
    }
  }

  /**
   * True only with a bound cache service, a non-empty URI and an existing file at the path the
   * service gives for that URI.
   */
  boolean isCachedLocally(final String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Passes the loaded playlist to the service and carries over its current track and player state.
   * If the service's playlist has another identity, the method returns without touching the
   * service.
   */
  void syncServicePlaylist(final Playlist loadedPlaylist) {
    if (audioService != null && loadedPlaylist != null) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkState();
        // When the service's playlist already matches the screen's, the index is not recomputed.
        if (!servicePlaylist.matches(playlist)) {
          if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
            return;
          }
          // Carry the service's current track over to the loaded playlist.
          int trackIndex = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only while it still points at the service's current
          // item; otherwise that item is searched for in the loaded playlist, first by object,
          // then by URI. For example, index 2 holding another item, with the current item at 5 in
          // the loaded list, gives 5.
          if (trackIndex == -1
              || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            final AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              trackIndex = loadedPlaylist.indexOf(current);
              if (trackIndex == -1) {
                trackIndex = loadedPlaylist.indexOf(current.getUri());
              }
            }
            else {
              trackIndex = -1;
            }
          }
          // An index of -1, or one out of range, leaves the loaded playlist's own index in place.
          if (loadedPlaylist.isValidIndex(trackIndex)) {
            loadedPlaylist.setCurrentIndex(trackIndex);
          }
        }
        loadedPlaylist.setPlayerState(audioService.getState());
      }
      // This is also reached when the service had no playlist, and then the loaded one is simply
      // handed over.
      audioService.setPlaylist(loadedPlaylist);
      audioService.setPlayerType(3);
    }
  }

  /**
   * Applies the mode to the local playlist and to the service's playlist, then stores its name as
   * PLAYLIST_MODE. A null or empty message shows no toast.
   */
  private void applyPlaylistMode(final PlaylistMode mode, final String toastMessage) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    final AudioService a = audioService;
    final Playlist backingPlaylist = a != null ? a.getPlaylist() : null;
    if (backingPlaylist != null) {
      backingPlaylist.setPlaylistMode(mode);
    }

    // Save the preference for later.
    final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes the preference synchronously, before any toast.
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * The repeat mode goes to the service itself, then to the local playlist, then to the
   * REPEAT_MODE preference, with an optional toast.
   */
  private void applyRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
    final AudioService a = audioService;
    if (a != null) {
      a.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    // Save the preference for later.
    final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  private void showToast(final String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        // Reuse one toast so that new messages replace old ones.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible: pause appears only when isPlaying is true and the
   * service holds this playlist.
   */
  void updatePlayPauseButtons(final boolean isPlaying) {
    final boolean showingAsPlaying = isPlaying && isPlayingThisPlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showingAsPlaying) {
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showingAsPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Does nothing unless the service holds this playlist; then it sets the title, time and buttons
   * from the service.
   */
  final void refreshPlaybackState() {
    final AudioService a = audioService;

    if (a != null && isPlayingThisPlaylist()) {
      if (a.hasCurrentTrack()) {
        // Only set the title when the title view has been reset.
        if (trackTitleView == null) {
          setTrackTitle(a.getNowPlayingText());
        }

        final int currentPosition = a.getPosition();
        // A position of -1 shows 0:00, and any other value goes through TimeFormatter.
        if (currentPosition != -1) {
          setCurrentTimeText(TimeFormatter.format(currentPosition));
        }
        else {
          setCurrentTimeText("0:00");
        }

        // While the service plays, positionUpdater runs one second later on the time view.
        if (a.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(positionUpdater, 1000L);
        }
      }
      else {
        setCurrentTimeText("0:00");
      }

      updatePlayPauseButtons(a.isPlaying());
    }
  }

  /**
   * Makes the position current, and if the adapter has an item there, gives the service this
   * playlist and a play intent with TRACK_INDEX; a list adapter must already be set.
   */
  private void playTrackAt(final int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    final Object selectedItem = getListAdapter().getItem(position);
    if (selectedItem != null) {
      final AudioService a = audioService;
      if (a != null) {
        a.setPlaylist(playlist);
        a.setPlayerType(3);
        a.setAutoPlay(false);
        final Intent intent = new Intent(a.getPlayAction(), null, this, a.getClass());
        intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", position);
        startService(intent);
        // Cleared so that refreshPlaybackState writes the new track's title.
        trackTitleView = null;
        // Before a bind, the same intent is used for binding; once bound, the screen refreshes at
        // once.
        if (!serviceBound) {
          serviceStarted = true;
          bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        else {
          refreshPlaybackState();
        }
      }
    }
  }

  /**
   * Looks up the time view lazily and does nothing when the layout lacks it.
   */
  void setCurrentTimeText(final String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * Only the three RingtoneManager types passed by the context menu are accepted; any other type
   * throws IllegalArgumentException.
   */
  private String ringtoneTypeLabel(final int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return label;
  }

  /**
   * statusText is recorded even when the title view cannot be found.
   */
  void setTrackTitle(final String text) {
    statusText = text;

    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Hands the manager an empty playlist with the fixed id, then sends EXPAND with the four array
   * ids, the file name and SAVE_AFTER_EXPANDING set; the result arrives as PLAYLIST_EXPANDED or as
   * an error.
   */
  final void expandPlaylist() {
    final Intent expandRequest = new Intent(
        "com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio22135_PlaylistManager.class);
    final PlaylistBuilder builder = new PlaylistBuilder(this);
    final Playlist playlist = builder.setId("Radio22135/radio_playlist_163243_130378_22135")
      .setExpandMode(ExpandMode.AUTOMATIC)
      .setPlaylistMode(currentPlaylistMode())
      .setRepeatMode(RepeatMode.OFF)
      .setOwnerClass(getClass().getName())
      .build();
    if (playlist != null) {
      Radio22135_PlaylistManager.setCurrentPlaylist(playlist);

      expandRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio22135_track_files);
      expandRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio22135_track_titles);
      expandRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio22135_track_descriptions);
      expandRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio22135_track_types);
      expandRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
          "Radio22135_playlist.json");
      expandRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(expandRequest);

      showRefreshProgress();
    }
    else {
      // With no playlist built, a toast appears and the current list is redrawn without any
      // progress.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshListAdapter(getListView());
    }
  }

  /**
   * Prefers the screen's playlist, then the service's mode, then SEQUENTIAL.
   */
  final PlaylistMode currentPlaylistMode() {
    PlaylistMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      }
      else {
        final AudioService a = audioService;
        if (a != null) {
          mode = a.getPlaylistMode();
        }
        else {
          mode = PlaylistMode.SEQUENTIAL;
        }
      }
    }
    return mode;
  }

  /**
   * Stores the first visible row and its pixel top, the pair that refreshListAdapter feeds to
   * setSelectionFromTop, plus the player state and current track when a playlist exists.
   */
  private void savePlaybackPosition() {
    final int lastPosition = getListView().getFirstVisiblePosition();
    final View first = getListView().getChildAt(0);
    // An empty list gives a top of 0.
    final int lastTopPosition = first == null ? 0 : first.getTop();

    // Save list scroll position and player state in preferences.
    final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", lastPosition);
        editor.putInt("listTop", lastTopPosition);

        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when the service is bound, a playlist exists and the service's playlist has the same
   * identity.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * A missing telephony service counts as having a radio; only PHONE_TYPE_NONE counts as none.
   */
  private boolean hasPhoneRadio() {
    final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Picks the share text: the service's now-playing text (unless it is empty or no_track) plus a
   * shareable URI; otherwise the local current track's text; otherwise listening_to with the
   * screen title.
   */
  private Intent buildShareIntent() {
    String listening = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      final String playerTitle = audioService.getNowPlayingText();
      if (playerTitle != null && playerTitle.length() > 0 &&
          !playerTitle.equals(getString(R.string.no_track))) {
        listening = getString(R.string.listening_to, playerTitle);
      }

      // Append the track's URI when it is to be shared.
      final AudioItem playingItem = audioService.getCurrentItem();
      if (playingItem != null && playingItem.hasShareableUri()) {
        if (listening.length() > 0) {
          // A space separates the text from the URI, and with no text the URI stands alone.
          listening += (" ");
        }
        listening += (playingItem.getUri());
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      listening = buildNowPlayingText(playlist.getCurrentItem());
    }

    if (listening.length() == 0) {
      final String appName = ActionBarHelper.getTitle(this, themeId);
      listening = getString(R.string.listening_to, appName);
    }

    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, listening);

    return shareIntent;
  }

  /**
   * Builds "title (a, b, c)" from whichever of album, artist and year are non-empty, appends a
   * shareable URI, and wraps the whole in listening_to. A null item, or one with no title and no
   * URI, gives an empty string.
   */
  private String buildNowPlayingText(final AudioItem playingItem) {
    String nowPlayingText = "";

    if (playingItem != null) {
      final String title = playingItem.getTitle();

      if (title != null && title.length() > 0) {
        nowPlayingText = title;

        // The variables follow the getters in order: album, artist, then year. For example, title
        // "Song", an empty album, artist "X" and year "1999" give "Song (X, 1999)".
        final String songTitle = playingItem.getAlbum();
        final String albumTitle = playingItem.getArtist();
        final String artistName = playingItem.getYear();

        final boolean songOk = songTitle != null && songTitle.length() > 0;
        final boolean albumOk = albumTitle != null && albumTitle.length() > 0;
        final boolean artistOk = artistName != null && artistName.length() > 0;
        if (songOk || albumOk || artistOk) {
          nowPlayingText += " (";
          if (songOk) {
            nowPlayingText += songTitle;
            if (albumOk) {
              nowPlayingText += (", " + albumTitle);
            }
            if (artistOk) {
              nowPlayingText += (", " + artistName);
            }
          }
          else {
            if (albumOk) {
              nowPlayingText += albumTitle;
              if (artistOk) {
                nowPlayingText += (", " + artistName);
              }
            }
            else if (artistOk) {
              nowPlayingText += artistName;
            }
          }
          nowPlayingText += ")";
        }

        if (playingItem.hasShareableUri()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText += (" ");
          }
          nowPlayingText += (playingItem.getUri());
        }
      }
      else {
        // Without a title, fall back to the URI.
        final String nowPlayingTitle = playingItem.getUri();
        if (nowPlayingTitle != null && nowPlayingTitle.length() > 0) {
          nowPlayingText = playingItem.getUri();
        }
      }
    }

    // An empty result stays empty, so callers can pick their own fallback.
    return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
  }

  /**
   * Shows the spinner on the refresh item, or sets progressPending when the item does not exist
   * yet.
   */
  private void showRefreshProgress() {
    final MenuItem refreshItem = refreshMenuItem;
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }

  /**
   * Removes the spinner and any pending request for one.
   */
  final void hideRefreshProgress() {
    final MenuItem refreshItem = refreshMenuItem;
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * The playlist is set as the manager's current playlist before the SAVE request is started.
   */
  final void savePlaylist() {
    final Intent saveRequest = new Intent("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.action.SAVE",
        null, this, Radio22135_PlaylistManager.class);
    saveRequest.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22135_playlist.json");
    Radio22135_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveRequest);
  }

  /** The image of the item whose track info is shown. */
  String trackInfoImageUrl;

  /** Kept for the helpers that call it; the track info needs no reset of its own here. */
  static void resetTrackInfo() {
  }

  /** The playlist mode a screen starts from. */
  static PlaylistMode getPlaylistKey() {
    // Always SEQUENTIAL, the same as currentPlaylistMode's last fallback.
    return PlaylistMode.SEQUENTIAL;
  }

  static String formatTime(final int millis) {
    return TimeFormatter.format(millis);
  }

  static void showTime(final Radio22135 radio, final String time) {
    radio.setCurrentTimeText(time);
  }

  /** A paused session blinks its time, as a Paused broadcast does. */
  static void resumePlayback(final Radio22135 radio) {
    radio.updatePlayPauseButtons(false);
    // positionTicker is assigned when the screen is constructed, so no null check is made here.
    radio.positionTicker.start();
  }

  static void restorePendingList(final Radio22135 radio) {
    // Rebinding the list can also start a sync task and, through needsPlaylistSync, playback of
    // track 0.
    radio.refreshListAdapter(radio.getListView());
  }

  static void restorePendingState(final Radio22135 radio) {
    radio.refreshPlaybackState();
  }

  static boolean isItemInUse(final Radio22135 radio, final String uri) {
    // False whenever the cache service is not bound.
    return radio.isCachedLocally(uri);
  }

  static void onCacheDisconnected(final Radio22135 radio) {
    // Afterwards, downloads and deletes go through service intents, cancelling does nothing, and
    // adapter refreshes skip the sync task.
    radio.audioCacheService = null;
  }

  /** The fields of an earlier lookup are cleared. */
  static void hideProgress(final Radio22135 radio) {
    // Empty strings rather than null, which the info dialog treats the same, hiding each section
    // and showing the no-title text.
    radio.trackInfoTitle = "";
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = "";
    radio.trackInfoImageUrl = "";
    radio.trackInfoScrollY = 0;
  }

  /** The lookup is over: its task and item are let go. */
  static void prepareInfoDialog(final Radio22135 radio) {
    // With pendingTrackItem null, onSaveInstanceState stores no GettingTrackInfo, and a new
    // DIALOG_TASK_INFO posts the error runnable.
    radio.trackInfoTask = null;
    radio.pendingTrackItem = null;
  }

  /** The track's description goes with the info read for it. */
  static void refreshInfoFields(final Radio22135 radio) {
    if (radio.pendingTrackItem != null) {
      // Nothing changes when no item is recorded.
      radio.trackInfoDescription = radio.pendingTrackItem.getDescription();
    }
  }
}
