/*
 * Shows a fixed radio playlist as a list screen with play, pause, stop, previous and next
 * controls, and drives playback through a bound audio service and a bound cache service. In
 * onCreate the playlist is either built directly from resource arrays or, when it is expandable,
 * loaded or expanded by the playlist manager service, whose broadcasts come back through the
 * playlist manager receiver. Audio service broadcasts come back through the audio service
 * receiver. Both services are bound and all three receivers registered in onStart, and all are
 * released in onStop. Shuffle and repeat choices go to shared preferences, and the list scroll
 * position goes to the activity's own preferences.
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

public class Radio5547 extends SherlockListActivity implements View.OnClickListener
{
  /*
   * Fields
   */

  private static boolean enabled = true;
  /**
   * Resolves the "button_grid" drawable by name for the action bar.
   */
  private static ResourceLookup themeHelper = new ResourceLookup();

  /**
   * Non-null only while registered: onStart registers it only when it is null, and onStop
   * unregisters it and clears it.
   */
  private Radio5547$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Cache-state task started by refreshList when the cache service is present. The previous task
   * is cancelled before a new one starts, and onStop cancels the last one.
   */
  private CacheSyncTask trackInfoLoader;

  /**
   * View inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its scroll
   * position.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the description's scroll view. It is saved in the bundle and reapplied by a
   * runnable posted from onPrepareDialog.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched for dialog 3. It is saved in the bundle, and onCreate treats
   * its presence as info still pending.
   */
  AudioItem trackInfoItem;
  /**
   * Running info lookup. onPrepareDialog sets it, and onDestroy cancels and clears it.
   */
  TrackInfoTask loadTask;

  /**
   * True when the track arrays must be expanded by the playlist manager. In that case the playlist
   * arrives by broadcast instead of being built in onCreate.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next refreshList starts track 0 if the service is stopped, or paused on another
   * playlist, and then clears the flag. onCreate resets it to false.
   */
  boolean needsResync;
  private boolean retainingInstance;

  /**
   * List scroll state from the bundle. onResume applies it once and then clears it.
   */
  private Parcelable listState;

  /**
   * Null until the options menu is built, and null again when the menu drops the refresh item.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can show
   * the spinner later.
   */
  private boolean refreshPending;
  /**
   * Decides whether the options menu keeps the refresh item at all.
   */
  private boolean needRefreshAction;

  boolean showingTrackInfo;

    // Added to list positions to get playlist positions
  private int listOffset;

  /**
   * The playlist this screen shows. The playlist manager receiver replaces it after a load or an
   * expand, and it is handed to the service whenever playback starts from here.
   */
  Playlist playlist;
  PendingTask pendingTask;

  /**
   * Package-visible so the receiver can update it. onStop clears it, and every user looks it up
   * again by id when it is null.
   */
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageView albumArtView;

  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Last title passed to setTrackTitle. It is saved in the bundle, and the receiver compares it
   * with no_track.
   */
  String statusText;

  AudioService audioService;
  private Radio5547$AudioServiceReceiver audioServiceReceiver;

  boolean cacheServiceBound;
  AudioCacheService audioCacheService;

  private Radio5547$SetRingtoneReceiver ringtoneReceiver;

  /**
   * -1 means the theme id has not been read yet; onCreate reads it once.
   */
  int actionBarTheme = -1;

  /**
   * Read from the podcast preferences on each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * One toast is reused, so each new shuffle or repeat message replaces the text of the toast
   * already shown.
   */
  private Toast toast = null;

  boolean serviceBound = false;
  /**
   * Marks a bind already requested, so onStart asks only once and onStop unbinds even while
   * serviceBound is still false.
   */
  private boolean bindRequested = false;

  /**
   * The enable flags gate both the context menu entries and their handlers; of these, only
   * shareEnabled starts true.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  /**
   * Gates the share action in the options menu, separately from the context menu's share entry.
   */
  private boolean shareMenuEnabled = false;

  boolean pendingStart = false;

  /**
   * Created together with the activity on the main thread, so the runnables posted from dialog
   * preparation run on the UI thread.
   */
  private final Handler handler = new Handler();

  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int lastRotation = -1;

  /**
   * The connection objects are kept so that onStop can unbind the same instances that onStart and
   * playTrack bound.
   */
  private ServiceConnection audioServiceConnection = new PlayerServiceConnection2(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

  /**
   * pauseProgressTimer starts this timer, so the time blinks while paused, and
   * restartProgressTimer stops it.
   */
  ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable5(this));
  /**
   * updateNowPlaying posts this runnable 1000 ms after a refresh while the service is playing.
   */
  Runnable progressUpdater = new ProgressUpdater2(this);

  /*
   * Method Overrides
   */

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);
    }

  @Override
  public void onBackPressed()
    {
      // The lifecycle helper is told before the superclass finishes the activity.
      ActivityLifecycleHelper.onBackPressed(this);

      super.onBackPressed();
    }

  @Override
  public void onClick(View v)
    {
      if (v != null)
        {
          int id = v.getId();

          if (id == R.id.play)
            {
              if (audioService != null)
                {
                  // The service takes this screen's playlist and player type before the play
                  // intent, so pressing play here takes over from any other playlist.
                  audioService.setPlaylist(playlist);
                  audioService.setPlayerType(3);

                  Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                  // Playback starts from the playlist's current index, or from 0 when there is no
                  // playlist.
                  intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                  intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                  startService(intent);
                }
            }

          else if (id == R.id.pause)
            {
              if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }

          else if (id == R.id.stop)
            {
              if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }

          else if (id == R.id.prev)
            {
              // When the service plays this playlist, the service moves the track. Otherwise only
              // the local current index moves and the list redraws, and nothing is sent to the
              // service.
              if (isPlayingThisPlaylist())
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));

              else if (playlist != null)
                {
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null)
                    adapter.notifyDataSetChanged();
                }
              else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

          else if (id == R.id.next)
            {
              if (isPlayingThisPlaylist())
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));

              else if (playlist != null)
                {
                  playlist.next(ExpandMode.MANUAL);
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null)
                    adapter.notifyDataSetChanged();
                }
              else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

          else if (id == R.id.indicator_shuffle_box)
            {
              // The box toggles between the two modes. Any mode other than SEQUENTIAL counts as
              // shuffle, so the next tap turns shuffle off.
              PlaylistMode shuffleMode = currentRepeatOrShuffleMode();

              if (shuffleMode == PlaylistMode.SEQUENTIAL)
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
              else
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }

          else if (id == R.id.indicator_repeat_box)
            {
              // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. Without a playlist it
              // starts from OFF, so the first tap picks ONE_TRACK.
              RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

              switch (mode)
                {
                case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                  break;

                case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                  break;

                case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                  break;

                default:
                  break;
                }
            }
        }
    }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
    {
      boolean result;

      // The item id is the list row set in onCreateContextMenu. An id of -1 goes to the
      // superclass.
      int position = item.getItemId();
      if (position != -1)
        {
          // listOffset turns a list row into a playlist index; for example, with an offset of 2,
          // list row 0 is track 2.
          position += listOffset;

          // Each context menu item has its own group id.
          switch (item.getGroupId())
            {
            case 1:
              // The enable flags are checked again, so a disabled action does nothing even if its
              // group id arrives.
              if (ringtoneEnabled)
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
              break;

            case 2:
              if (notificationSoundEnabled)
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
              break;

            case 3:
              if (alarmSoundEnabled)
                setAsSound(position, RingtoneManager.TYPE_ALARM);
              break;

            case 4:
              if (shareEnabled)
                {
                  Intent shareIntent = null;

                  if (playlist != null)
                    {
                      AudioItem selectedItem = playlist.getItem(position);
                      if (selectedItem != null)
                        {
                          String text = buildTitleText(selectedItem);
                          // buildTitleText returns "" for an item with neither a title nor a URI,
                          // and the share text then names the action bar title instead.
                          if (text.length() == 0)
                            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));

                          shareIntent = new Intent(Intent.ACTION_SEND);
                          shareIntent.setType("text/plain");
                          shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                      else
                        {
                          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                  else
                    {
                      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                  if (shareIntent != null)
                    startActivity(shareIntent);
                }
              break;

            case 6:
              if (playlist != null)
                {
                  AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null)
                    {
                      selectedItem.getTrackType().isLiveStream();
                      trackInfoItem = selectedItem;
                      // Dialog 3 is the progress dialog, and its onPrepareDialog starts the info
                      // lookup for trackInfoItem.
                      showDialog(3);
                    }
                }
              break;

            case 11:
              // Download and play selected song
              if (playlist != null)
                {
                  AudioItem item2 = playlist.getItem(position);
                  // Live streams and items that are not downloadable are skipped without any
                  // message.
                  if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream())
                    {
                      // With the cache service bound, the download is requested directly. The
                      // break leaves the switch, so result still becomes true. Without the
                      // service, it is started with an intent that carries the URI and the
                      // autoplay flag.
                      if (audioCacheService != null)
                        {
                          audioCacheService.download(item2.getUri(), false, true);
                          break;
                        }

                      Intent audioCacheIntent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                                                           getApplicationContext(), AudioCacheService.class);
                      audioCacheIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", item2.getUri());
                      audioCacheIntent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                      startService(audioCacheIntent);
                    }
                }
              break;

            case 12:
              // Download selected song into the cache without playing it
              if (playlist != null)
                {
                  // Same as group 11, except that autoplay is false, so the track only goes into
                  // the cache.
                  AudioItem item2 = playlist.getItem(position);
                  if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream())
                    {
                      if (audioCacheService != null)
                        {
                          audioCacheService.download(item2.getUri(), false, false);
                          break;
                        }

                      Intent audioCacheIntent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                                                           getApplicationContext(), AudioCacheService.class);
                      audioCacheIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", item2.getUri());
                      audioCacheIntent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                      startService(audioCacheIntent);
                    }
                }
              break;

            case 13:
              // Cancel download of selected song
              if (playlist != null && audioCacheService != null)
                {
                  AudioItem item2 = playlist.getItem(position);
                  if (item2 != null)
                    audioCacheService.cancelDownload(item2.getUri());
                }
              break;

            case 14:
              // Stream selected track
              playTrack(position);
              break;

            case 15:
              playTrack(position);
              break;

            case 16:
              // Pause
              if (audioService != null && playlist != null
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                  audioService.setPlayerType(3);
                  audioService.setAutoPlay(false);

                  startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
              break;

            case 17:
              // Stop playback
              if (audioService != null && playlist != null
                  && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                  audioService.setPlayerType(3);
                  audioService.setAutoPlay(false);

                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
              break;

            case 18:
              // Restart selected song (from offset 0)
              if (audioService != null && playlist != null)
                {
                  boolean change;

                  // For the current track, the service seeks to 0 and the cached progress is
                  // reset. For any other track, only the cache progress is reset, which needs the
                  // cache service. The list redraws only when one of these happened.
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                      audioService.setPlayerType(3);
                      audioService.setAutoPlay(false);

                      audioService.seekTo(0);

                      if (audioCacheService != null)
                        audioCacheService.setProgress(playlist.getCacheKey(position), 0);
                      change = true;
                    }
                  else if (audioCacheService != null)
                    {
                      audioCacheService.setProgress(playlist.getCacheKey(position), 0);
                      change = true;
                    }
                  else
                    change = false;

                  if (change)
                    {
                      BaseAdapter adapter = (BaseAdapter)getListAdapter();
                      if (adapter != null)
                        adapter.notifyDataSetChanged();
                    }
                }
              break;

            case 19:
              if (playlist != null)
                {
                  AudioItem item2 = playlist.getItem(position);
                  if (item2 != null)
                    {
                      // Deletion goes to the bound cache service when there is one, otherwise
                      // through a DELETE intent carrying the URI.
                      if (audioCacheService != null)
                        {
                          audioCacheService.deleteCachedFile(item2.getUri());
                          break;
                        }

                      Intent cacheIntent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null,
                                                      getApplicationContext(), AudioCacheService.class);
                      cacheIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", item2.getUri());
                      startService(cacheIntent);
                    }
                }
              break;

            default:
              // Unknown groups go to the superclass, and its answer is returned unchanged.
              return super.onContextItemSelected(item);
            }

          // Every handled group reports true, even when its action did nothing.
          result = true;
        }
      else
        {
          result = super.onContextItemSelected(item);
        }

      return result;
    }

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
      if (viewStub != null)
        {
          viewStub.setLayoutResource(R.layout.radio_controls);
          // With -1, which is View.NO_ID, the inflated controls keep the id from their own layout.
          viewStub.setInflatedId(-1);

          View controlsView = viewStub.inflate();
          // If nothing was inflated, the stub is hidden so it takes no space.
          if (controlsView == null)
            {
              viewStub.setVisibility(View.GONE);
            }
          else
            {
              TextView text = (TextView)controlsView.findViewById(R.id.track_title);
              if (text != null)
                {
                  try
                    {
                      // If the color cannot be parsed, the title keeps the layout's color.
                      text.setTextColor(ColorParser.parse("#bebebe"));
                    }
                  catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }

        // Add event listeners

      if (playButton == null)
        playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null)
        playButton.setOnClickListener(this);

      if (pauseButton == null)
        pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null)
        pauseButton.setOnClickListener(this);

      if (stopButton == null)
        stopButton = (ImageButton)findViewById(R.id.stop);
      if (stopButton != null)
        stopButton.setOnClickListener(this);

      // The theme id is read only once, on the first onCreate of this instance.
      if (actionBarTheme == -1)
        actionBarTheme = ActionBarHelper.getThemeId(this);

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
        {
          ActionBarHelper.configure(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
          ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

      ListView listView = getListView();
      registerForContextMenu(listView);

      View frostingView = findViewById(R.id.background_frosting);
      // An ARGB value whose alpha is 0x7f, so the frosting is about half transparent.
      if (frostingView != null)
        frostingView.setBackgroundColor(0x7f333333);

      boolean infoPending;
      if (savedInstanceState != null)
        {
          // Restore state from bundle
          showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
          trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
          // Info counts as pending when a lookup was running or the info dialog was showing. In
          // either case the playlist load below passes 0 instead of one day.
          infoPending = trackInfoItem != null ? true : showingTrackInfo;
          trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
          trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
          trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
          trackInfoYear = savedInstanceState.getString("TrackInfoYear");
          trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
          trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
          trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

          statusText = savedInstanceState.getString("StatusText");
          if (statusText != null)
            setTrackTitle(statusText);

          refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
          needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
          playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
      else
        {
          infoPending = false;
        }

      needsResync = false;

      // When the manager is already loading or expanding, its result will arrive by broadcast, so
      // no new request is sent. Only the flags and the spinner are set up.
      if (!Radio5547_PlaylistManager.isLoadingOrExpanding(this))
        {
          playlistExpandable = Playlist.isExpandable(this,
                                                     R.array.Radio5547_track_types,
                                                     R.array.Radio5547_track_files);
          if (playlistExpandable)
            {
              // Expandable playlists keep the refresh item in the options menu. The max age below
              // is 1000 * 60 * 60 * 24 = 86,400,000 ms, or 0 while track info is pending.
              needRefreshAction = true;

                // Refresh a playlist older than a day, unless track info is being shown
              loadPlaylist(!showingTrackInfo && !infoPending ? 1000L * 60 * 60 * 24 : 0L);
            }

          else
            {
              // A fixed playlist is built from the four resource arrays with repeat off. Because
              // playlist and audioService are both still null here, currentRepeatOrShuffleMode
              // yields SEQUENTIAL.
              playlist = new PlaylistBuilder(this)
                           .setId("Radio5547/radio_playlist_163243_130378_5547")
                           .setTracks(this, R.array.Radio5547_track_files,
                                                R.array.Radio5547_track_titles,
                                                R.array.Radio5547_track_descriptions,
                                                R.array.Radio5547_track_types)
                           .setExpandMode(ExpandMode.AUTOMATIC)
                           .setPlaylistMode(currentRepeatOrShuffleMode())
                           .setRepeatMode(RepeatMode.OFF)
                           .setOwnerClass(getClass().getName())
                           .build();

              refreshList(listView);
            }
        }

      else
        {
          // The flags are recomputed only on a fresh start; after recreation they already came
          // from the bundle.
          if (savedInstanceState == null)
            {
              playlistExpandable = Playlist.isExpandable(this,
                                                         R.array.Radio5547_track_types,
                                                         R.array.Radio5547_track_files);
              needRefreshAction = playlistExpandable;
            }

          // The spinner is requested when an expansion is already running. Because the menu does
          // not exist yet, the request is kept in refreshPending.
          if (Radio5547_PlaylistManager.isExpanding(this))
            showRefreshProgress();
        }

      // Volume controls will control music when not playing
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityLifecycleHelper.onCreate(this);
      ActivityTracker.track(this);

      // The rotation is read from the default display's window manager.
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null)
        lastRotation = display.getRotation();
    }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      super.onCreateContextMenu(menu, v, menuInfo);

      // The cast holds because the only view registered for a context menu is the list view, in
      // onCreate.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

      // Only rows that map to a valid playlist index get a menu at all.
      int position = info.position + listOffset;

      if (playlist != null && playlist.isValidIndex(position))
        {
          AudioItem item = playlist.getItem(position);
          if (item != null)
            {
              menu.setHeaderTitle(item.getTitle());

              // Item ids carry the raw list row, not the playlist index, and onContextItemSelected
              // adds listOffset back. Group ids select the action: 6 is track info, 1 ringtone, 2
              // notification, 3 alarm and 4 share.
              menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
          else
            {
              menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

          // Ringtone is offered only when hasTelephony is true.
          if (ringtoneEnabled && hasTelephony())
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

          if (notificationSoundEnabled)
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

          if (alarmSoundEnabled)
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

          if (shareEnabled)
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

  @Override
  protected Dialog onCreateDialog(int id)
    {
      Dialog dialog;

      switch (id)
        {
        case 0:
          dialog = DialogFactory.create(this);
          break;

        case 2:
          // Track info dialog
          trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
          dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
            .setOnCancelListener(new CancelDismissListener(this))
            .create();
          break;

        case 3:
          {
            // Progress while getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            // Dialog 3 does not start a lookup itself; its onPrepareDialog starts one each time it
            // is shown.
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener3(this));
            break;
          }

        default:
          dialog = super.onCreateDialog(id);
          break;
        }

      return dialog;
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
    {
      MenuInflater inflater = getSupportMenuInflater();

      inflater.inflate(R.menu.radio_list_options_menu, menu);

      // The share provider gets an intent built from the current track as the menu is created.
      // Otherwise the share item is removed.
      if (shareMenuEnabled)
        {
          MenuItem item = menu.findItem(R.id.share);
          if (item != null)
            {
              ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
              shareProvider.setShareHistoryFileName("share_history.xml");
              shareProvider.setShareIntent(buildShareIntent());
            }
        }
      else
        menu.removeItem(R.id.share);

      inflater.inflate(R.menu.default_options_menu, menu);

      // The refresh item is kept only when needRefreshAction is set. A spinner requested before
      // the menu existed is shown now.
      if (needRefreshAction)
        {
          refreshMenuItem = menu.findItem(R.id.refresh);
          if (refreshPending)
            showRefreshProgress();
        }
      else
        {
          refreshMenuItem = null;
          menu.removeItem(R.id.refresh);
        }

      return super.onCreateOptionsMenu(menu);
    }

  @Override
  protected void onDestroy()
    {
      ActivityLifecycleHelper.onDestroy(this);

      super.onDestroy();

      // The info lookup is cancelled and released together with the activity.
      if (loadTask != null)
        {
          loadTask.cancel(true);
          loadTask = null;
        }

      trackInfoItem = null;

      audioService = null;

      // Both drawables are dropped and the view reference is cleared, so nothing holds the album
      // art after destroy.
      if (albumArtView != null)
        {
          albumArtView.setImageDrawable(null);
          albumArtView.setBackgroundDrawable(null);
          albumArtView = null;
        }
    }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
    {
      // A row maps to a track through listOffset, and a negative result is ignored.
      int trackIndex = position + listOffset;
      if (trackIndex >= 0)
        playTrack(trackIndex);

      super.onListItemClick(l, v, position, id);
    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
    {
      boolean handled;

      switch (item.getItemId())
        {
        case R.id.stop:
          if (audioService != null)
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          handled = true;
          break;

        case R.id.refresh:
          // The scroll position is saved first, because refreshList restores it when the expanded
          // playlist arrives.
          saveListPosition();
          expandPlaylist();
          handled = true;
          break;

        case R.id.share:
          startActivity(buildShareIntent());
          handled = true;
          break;

        case R.id.shuffle_mode_on:
          setPlaylistMode(PlaylistMode.SHUFFLE, null);
          // The shuffle items report false, so ActionBarHelper and the superclass still get to see
          // them.
          handled = false;
          break;

        case R.id.shuffle_mode_off:
          setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
          handled = false;
          break;

        case R.id.repeat_mode_off:
          // The repeat items need a playlist; without one they report false and pass on.
          if (playlist != null)
            {
              setRepeatMode(RepeatMode.OFF, null);
              handled = true;
            }
          else
            handled = false;
          break;

        case R.id.repeat_mode_single:
          if (playlist != null)
            {
              setRepeatMode(RepeatMode.ONE_TRACK, null);
              handled = true;
            }
          else
            handled = false;
          break;

        case R.id.repeat_mode_all:
          if (playlist != null)
            {
              setRepeatMode(RepeatMode.ALL_TRACKS, null);
              handled = true;
            }
          else
            handled = false;
          break;

        case R.id.goto_current_track:
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          handled = true;
          break;

        default:
          handled = false;
          break;
        }

      // The checks short-circuit: ActionBarHelper is asked only for unhandled items, and the
      // superclass only if ActionBarHelper also declines.
      return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

  @Override
  protected void onPause()
    {
      ActivityLifecycleHelper.onPause(this);

      super.onPause();

      // The position is saved on every pause, so refreshList can restore it later.
      saveListPosition();

      retainingInstance = false;
    }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
    {
      super.onPrepareDialog(id, dialog);

      if (id == 2)
        {
          // The title is always shown, with track_has_no_title as the fallback. Artist, album,
          // year, shoutcast and description each show their heading, divider line and text when
          // the value is non-empty, and hide all three otherwise.
          if (showingTrackInfo && trackInfoView != null)
            {
              TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
              if (text != null)
                {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    text.setText(trackInfoTitle);
                  else
                    text.setText(getString(R.string.track_has_no_title));
                }

              View label = trackInfoView.findViewById(R.id.artist_heading);
              View label2 = trackInfoView.findViewById(R.id.artist_line);
              text = (TextView)trackInfoView.findViewById(R.id.artist_text);
              if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                  if (label != null)
                    label.setVisibility(View.VISIBLE);
                  if (label2 != null)
                    label2.setVisibility(View.VISIBLE);
                  if (text != null)
                    {
                      text.setText(trackInfoArtist);
                      text.setVisibility(View.VISIBLE);
                    }
                }
              else
                {
                  if (label != null)
                    label.setVisibility(View.GONE);
                  if (label2 != null)
                    label2.setVisibility(View.GONE);
                  if (text != null)
                    text.setVisibility(View.GONE);
                }

              label = trackInfoView.findViewById(R.id.album_heading);
              label2 = trackInfoView.findViewById(R.id.album_line);
              text = (TextView)trackInfoView.findViewById(R.id.album_text);
              if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                  if (label != null)
                    label.setVisibility(View.VISIBLE);
                  if (label2 != null)
                    label2.setVisibility(View.VISIBLE);
                  if (text != null)
                    {
                      text.setText(trackInfoAlbum);
                      text.setVisibility(View.VISIBLE);
                    }
                }
              else
                {
                  if (label != null)
                    label.setVisibility(View.GONE);
                  if (label2 != null)
                    label2.setVisibility(View.GONE);
                  if (text != null)
                    text.setVisibility(View.GONE);
                }

              label = trackInfoView.findViewById(R.id.year_heading);
              label2 = trackInfoView.findViewById(R.id.year_line);
              text = (TextView)trackInfoView.findViewById(R.id.year_text);
              if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                  if (label != null)
                    label.setVisibility(View.VISIBLE);
                  if (label2 != null)
                    label2.setVisibility(View.VISIBLE);
                  if (text != null)
                    {
                      text.setText(trackInfoYear);
                      text.setVisibility(View.VISIBLE);
                    }
                }
              else
                {
                  if (label != null)
                    label.setVisibility(View.GONE);
                  if (label2 != null)
                    label2.setVisibility(View.GONE);
                  if (text != null)
                    text.setVisibility(View.GONE);
                }

              label = trackInfoView.findViewById(R.id.shoutcast_heading);
              label2 = trackInfoView.findViewById(R.id.shoutcast_line);
              text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
              if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                  if (label != null)
                    label.setVisibility(View.VISIBLE);
                  if (label2 != null)
                    label2.setVisibility(View.VISIBLE);
                  if (text != null)
                    {
                      text.setText(trackInfoShoutcast);
                      text.setVisibility(View.VISIBLE);
                    }
                }
              else
                {
                  if (label != null)
                    label.setVisibility(View.GONE);
                  if (label2 != null)
                    label2.setVisibility(View.GONE);
                  if (text != null)
                    text.setVisibility(View.GONE);
                }

              label = trackInfoView.findViewById(R.id.description_heading);
              label2 = trackInfoView.findViewById(R.id.description_line);
              text = (TextView)trackInfoView.findViewById(R.id.description_text);
              if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                  if (label != null)
                    label.setVisibility(View.VISIBLE);
                  if (label2 != null)
                    label2.setVisibility(View.VISIBLE);
                  if (text != null)
                    {
                      text.setText(trackInfoDescription);
                      text.setVisibility(View.VISIBLE);

                        // Restore the scroll position once laid out
                      ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                      if (scroller != null)
                        scroller.post(new ScrollRunnable2(this, scroller));
                    }
                }
              else
                {
                  if (label != null)
                    label.setVisibility(View.GONE);
                  if (label2 != null)
                    label2.setVisibility(View.GONE);
                  if (text != null)
                    text.setVisibility(View.GONE);
                }
            }
        }

      else if (id == 3)
        {
          // Showing dialog 3 starts the lookup. Live streams go to RemoteFetchTask, packaged asset
          // tracks have their metadata read from the asset file, and other tracks go to
          // RemoteInfoTask. Each task is stored in loadTask.
          AudioItem item = trackInfoItem;
          if (item != null)
            {
              if (item.getTrackType().isLiveStream())
                {
                  trackInfoItem = item;
                  StreamInfoCallback2 callback = new StreamInfoCallback2(this, item);
                  RemoteFetchTask loader = new RemoteFetchTask(callback);
                  loadTask = loader;
                  loader.execute(item.getUri());
                }

              else
                {
                  trackInfoItem = item;
                  TrackMetadataCallback callback = new TrackMetadataCallback(this, item);

                  if (item.isAsset())
                    {
                      MetadataTask loader = new MetadataTask(callback);
                      loadTask = loader;
                      try
                        {
                          String uri = item.getUri();
                          String folderName = playlist != null ? playlist.getFolder() : null;
                          // Assets sit under the playlist's folder when it has one; for example,
                          // folder "music" and URI "a.mp3" give "music/a.mp3".
                          String path = folderName != null && !"".equals(folderName) ? folderName + "/" + uri : uri;
                          loader.execute(getAssets().openFd(path));
                        }
                      catch (IOException ex)
                        {
                          // If the asset cannot be opened, the lookup state is cleared, and
                          // ShowDialogRunnable is posted so it runs after this method returns.
                          ex.printStackTrace();
                          loadTask = null;
                          trackInfoItem = null;
                          if (handler != null)
                            handler.post(new ShowDialogRunnable(this, item));
                        }
                    }

                  else
                    {
                      RemoteInfoTask loader = new RemoteInfoTask(callback);
                      loadTask = loader;
                      loader.execute(item.getUri());
                    }
                }
            }

          else if (handler != null)
            handler.post(new TrackInfoErrorRunnable5(this));
        }
    }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
    {
      return super.onPrepareOptionsMenu(menu);
    }

  @Override
  protected void onRestart()
    {
      super.onRestart();

      // For an expandable playlist, the saved status decides: EXPANDED re-expands, SAVED reloads
      // with a one-day max age, and any other status does nothing.
      if (playlistExpandable)
        {
          ActivityLifecycleHelper.onRestart();

          PlaylistStatus status = Radio5547_PlaylistManager.readStatus(this);

          if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
          else if (status == PlaylistStatus.SAVED)
            loadPlaylist(1000L * 60 * 60 * 24);
        }
    }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
      super.onRestoreInstanceState(savedInstanceState);

      // This runs between onStart and onResume, and onResume is where the list state is applied.
      listState = savedInstanceState.getParcelable("listState");
    }

  @Override
  protected void onResume()
    {
      super.onResume();
      if (listState != null)
        {
          // The state is applied once and then dropped, so a later resume does not jump back to
          // it.
          getListView().onRestoreInstanceState(listState);
          listState = null;
        }
      ActivityLifecycleHelper.onResume(this);
    }

  @Override
  public Object onRetainNonConfigurationInstance()
    {
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
    }

  @Override
  public void onSaveInstanceState(Bundle outState)
    {
      super.onSaveInstanceState(outState);

      // The list state is also kept in the field, though onResume applies only what
      // onRestoreInstanceState read.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      // The item is saved only while a lookup is running, and its presence in onCreate marks info
      // as pending.
      if (trackInfoItem != null)
        outState.putParcelable("GettingTrackInfo", trackInfoItem);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      if (showingTrackInfo && trackInfoView != null)
        {
          View scrollView = trackInfoView.findViewById(R.id.scrollview);
          if (scrollView != null)
            {
              // The scroll offset is read only while the info dialog is showing; otherwise the
              // last stored value is saved.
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
      outState.putBoolean("StartProgressWhenActionReady", refreshPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
    }

  @Override
  protected void onStart()
    {
      super.onStart();

      ActivityLifecycleHelper.onStart(this);

      ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

      playerType = PodcastPreferences.getPlayerType(this);

      // The audio service is bound once per start, with the same player type 3 used by play.
      if (!serviceBound && !bindRequested)
        {
          bindRequested = true;

          Intent intent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null, this, AudioService.class);
          intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
          bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

      // The result of bindService becomes cacheServiceBound, so a refused bind is retried on the
      // next onStart and is not unbound in onStop.
      if (!cacheServiceBound)
        cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                               AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

      // Each receiver is registered only while its field is null, so a repeated onStart does not
      // register it twice.
      if (audioServiceReceiver == null)
        {
          IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
          intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

          audioServiceReceiver = new Radio5547$AudioServiceReceiver(this);
          if (audioServiceReceiver != null)
            registerReceiver(audioServiceReceiver, intentFilter);
        }

      if (ringtoneReceiver == null)
        {
          IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
          intentFilter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
          intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

          ringtoneReceiver = new Radio5547$SetRingtoneReceiver(this);
          if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, intentFilter);
        }

      if (playlistManagerReceiver == null)
        {
          IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_LOADED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          intentFilter.addAction("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.ERROR");
          intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

          playlistManagerReceiver = new Radio5547$PlaylistManagerReceiver(this);
          if (playlistManagerReceiver != null)
            registerReceiver(playlistManagerReceiver, intentFilter);
        }

      // The screen is brought up to date at once. The update does nothing until audioService is
      // set and is playing this playlist.
      updateNowPlaying();
    }

  @Override
  protected void onStop()
    {
      super.onStop();

      // An expandable playlist is saved on stop only when the manager is not already saving or
      // expanding.
      if (playlistExpandable && !Radio5547_PlaylistManager.isSavingOrExpanding(this))
        savePlaylist();

      if (trackInfoLoader != null)
        {
          trackInfoLoader.cancel(true);
          trackInfoLoader = null;
        }

      // The service is unbound when it is bound or a bind was requested, and both flags are
      // cleared so the next onStart binds again.
      if (serviceBound || bindRequested)
        {
          unbindService(audioServiceConnection);
          serviceBound = false;
          bindRequested = false;
        }

      if (cacheServiceBound)
        {
          unbindService(cacheServiceConnection);
          cacheServiceBound = false;
        }

      if (audioServiceReceiver != null)
        {
          unregisterReceiver(audioServiceReceiver);
          audioServiceReceiver = null;
        }

      if (ringtoneReceiver != null)
        {
          unregisterReceiver(ringtoneReceiver);
          ringtoneReceiver = null;
        }

      if (playlistManagerReceiver != null)
        {
          unregisterReceiver(playlistManagerReceiver);
          playlistManagerReceiver = null;
        }

      // The cached views are dropped. setTrackTitle and the seek bar users look them up again by
      // id.
      trackTitleView = null;
      seekBar = null;

      // Hiding the spinner also clears refreshPending.
      hideRefreshProgress();

      ActivityLifecycleHelper.onStop(this);
    }

  @Override
  protected void onUserLeaveHint()
    {
    }

  /*
   * Methods (private)
   */

  private String buildTitleText(AudioItem item)
    {
      // Builds "title (album, artist, year)", skipping empty parts, with the URI added when it
      // is visible. For example, title "T", album "C" and year "P" give "T (C, P)". With no title, the URI alone or "" is used. A non-empty result is wrapped in
      // listening_to; an empty one is returned as "".
      String title;

      if (item != null)
        {
          title = item.getTitle();

          if (title != null && title.length() > 0)
            {
              String category = item.getAlbum();
              String singer = item.getArtist();
              String performer = item.getYear();

              boolean hasCategory = category != null && category.length() > 0;
              boolean hasSinger = singer != null && singer.length() > 0;
              boolean hasPerformer = performer != null && performer.length() > 0;

              // The parts come in the order album, artist, year, joined by ", ". For example, a
              // title "T" with only year "Y" gives "T (Y)".
              if (hasCategory || hasSinger || hasPerformer)
                {
                  title += " (";

                  if (hasCategory)
                    {
                      title = title + category;
                      if (hasSinger)
                        title += ", " + singer;
                      if (hasPerformer)
                        title += ", " + performer;
                    }

                  else if (hasSinger)
                    {
                      title = title + singer;
                      if (hasPerformer)
                        title = title + ", " + performer;
                    }

                  else if (hasPerformer)
                    {
                      title += performer;
                    }

                  title += ")";
                }

              if (item.hasShareableUri())
                {
                  if (title.length() > 0)
                    title += " ";
                  title += item.getUri();
                }
            }

          else
            {
              // Without a title the URI is used alone, so a URI with no title still gets wrapped
              // in listening_to below.
              String uri = item.getUri();
              if (uri != null && uri.length() > 0)
                title = item.getUri();
              else
                title = "";
            }
        }
      else
        {
          title = "";
        }

      return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

  private void setAsSound(int position, int type)
    {
      // External storage must be mounted. Then the item must exist and not be a live stream, and a
      // ringtone also needs telephony. SetRingtoneService receives the item, the playlist folder
      // and the RingtoneManager type.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          if (playlist != null)
            {
              AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
              if (item != null)
                {
                  if (item.getTrackType().isLiveStream())
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                   ringtoneTypeName(type)),
                                   Toast.LENGTH_LONG).show();

                  else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                  else
                    {
                      Intent intent = new Intent(this, SetRingtoneService.class);
                      intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", item);
                      intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                      intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", type);
                      startService(intent);
                    }
                }
              else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      else
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                       ringtoneTypeName(type)),
                       Toast.LENGTH_LONG).show();
    }

  private void loadPlaylist(long maxAgeMillis)
    {
      // Asks the manager to load the saved playlist file, passing maxAgeMillis as
      // MAX_AGE_MILLISECS. The playlist manager receiver handles the PLAYLIST_LOADED and
      // PLAYLIST_NOT_LOADED replies.
      Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.action.LOAD", null, this,
                                 Radio5547_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio5547_playlist.json");
      intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
    }

  void refreshList(ListView listView)
    {
      if (listView != null)
        {
          // The adapter is created once, and later calls only swap its playlist, so any adapter
          // already set must be a PlaylistAdapter.
          if (getListAdapter() == null)
            {
              setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio5547));
            }
          else
            {
              PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
              if (adapter != null)
                adapter.setPlaylist(playlist);
            }

          // The cache-state task runs only with the cache service bound, and any earlier task is
          // cancelled first.
          if (audioCacheService != null)
            {
              if (trackInfoLoader != null)
                trackInfoLoader.cancel(true);
              trackInfoLoader = new CacheSyncTask();
              trackInfoLoader.radio = this;
              trackInfoLoader.execute();
            }

          SharedPreferences prefs = getPreferences(MODE_PRIVATE);
          if (prefs != null)
            {
              // Restores list position
              int listIndex = prefs.getInt("listIndex", 0);
              int listTop = prefs.getInt("listTop", 0);
              // The values come from saveListPosition. The defaults of 0 and 0 show the top of the
              // list.
              getListView().setSelectionFromTop(listIndex, listTop);
            }

          if (needsResync && playlist != null && audioService != null)
            {
              boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
              // The resync starts track 0 only when the service is idle: stopped, or paused on a
              // different playlist. The flag is cleared either way once a service and a playlist
              // exist.
              if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist))
                playTrack(0);
              needsResync = false;
            }
        }
    }

  /**
   * Applies the mode to both the screen's playlist and the service's playlist, then stores its
   * name under PLAYLIST_MODE. commit writes synchronously.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
      if (playlist != null)
        playlist.setPlaylistMode(playlistMode);

      Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (servicePlaylist != null)
        servicePlaylist.setPlaylistMode(playlistMode);

      SharedPreferences loadPrefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", MODE_PRIVATE);
      if (loadPrefs != null)
        {
          SharedPreferences.Editor prefsEditor = loadPrefs.edit();
          if (prefsEditor != null)
            {
              prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
              prefsEditor.commit();
            }
        }

      if (message != null && message.length() > 0)
        showToast(message);
    }

  /**
   * The repeat mode goes to the service itself and to this screen's playlist, then its name is
   * stored under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message)
    {
      if (audioService != null)
        audioService.setRepeatMode(repeatMode);

      if (playlist != null)
        playlist.setRepeatMode(repeatMode);

      SharedPreferences loadPrefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", MODE_PRIVATE);
      if (loadPrefs != null)
        {
          SharedPreferences.Editor prefsEditor = loadPrefs.edit();
          if (prefsEditor != null)
            {
              prefsEditor.putString("REPEAT_MODE", repeatMode.name());
              prefsEditor.commit();
            }
        }

      if (message != null && message.length() > 0)
        showToast(message);
    }

  private void showToast(String message)
    {
      if (message != null && message.length() > 0)
        {
          // The toast is created on first use with empty text and then reused.
          if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
          if (toast != null)
            {
              toast.setText(message);
              toast.show();
            }
        }
    }

  void updatePlayPauseButtons(boolean playing)
    {
      // Pause shows only when playing and this playlist is the service's. For example, while
      // another screen's playlist plays, this screen shows play.
      boolean showPause = playing && isPlayingThisPlaylist();

      if (playButton == null)
        playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null)
        {
          if (showPause)
            playButton.setVisibility(View.GONE);
          else
            playButton.setVisibility(View.VISIBLE);
        }

      if (pauseButton == null)
        pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null)
        {
          if (showPause)
            pauseButton.setVisibility(View.VISIBLE);
          else
            pauseButton.setVisibility(View.GONE);
        }
    }

  boolean isCachedFile(String uri)
    {
      // True only when the cache service is bound, the URI is non-empty, and the cache service's
      // path for it exists on disk.
      return audioCacheService != null && uri != null && uri.length() > 0
             && new File(audioCacheService.getFilePath(uri)).exists();
    }

  void playTrack(int trackIndex)
    {
      // The current index is set before the service sees the playlist, so the service starts from
      // the chosen track.
      if (playlist != null)
        playlist.setCurrentIndex(trackIndex);

      // The item comes from the adapter by the same index, so adapter rows and playlist indices
      // must line up, and an adapter must already be set.
      AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
      if (item != null && audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.setPlayerType(3);
          // Autoplay is switched off, and the index goes along as TRACK_INDEX.
          audioService.setAutoPlay(false);

          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", trackIndex);
          startService(intent);

          // Clearing the reference makes updateNowPlaying set the title from the service again.
          trackTitleView = null;

          // If the service is not bound yet, the same play intent is used to bind it. Otherwise
          // the screen updates now.
          if (!serviceBound)
            {
              bindRequested = true;
              bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
          else
            {
              updateNowPlaying();
            }
        }
    }

  void syncWithServicePlaylist(Playlist newPlaylist)
    {
      if (audioService != null && newPlaylist != null)
        {
          Playlist servicePlaylist = audioService.getPlaylist();
          if (servicePlaylist != null)
            {
              Playlist.checkState();

              // When the service's playlist does not match this screen's, but is the same playlist
              // as newPlaylist, the service's current index is checked. If it is -1 or no longer
              // points at the current item, the item is searched for in newPlaylist, first by item
              // and then by URI. A valid index becomes newPlaylist's current index.
              if (!servicePlaylist.matches(playlist))
                {
                  // Different playlist instance; keep the service's playing item current
                  if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    return;

                  int servicePosition = servicePlaylist.getCurrentIndex();
                  if (servicePosition == -1
                      || !AudioItem.isSameItem(servicePlaylist.getItem(servicePosition), audioService.getCurrentItem()))
                    {
                      AudioItem servicePlaying = audioService.getCurrentItem();
                      if (servicePlaying != null)
                        {
                          servicePosition = newPlaylist.indexOf(servicePlaying);
                          if (servicePosition == -1)
                            servicePosition = newPlaylist.indexOf(servicePlaying.getUri());
                        }
                      else
                        servicePosition = -1;
                    }

                  if (newPlaylist.isValidIndex(servicePosition))
                    newPlaylist.setCurrentIndex(servicePosition);
                }

              // The service's player state is copied so the rows can show it.
              newPlaylist.setPlayerState(audioService.getState());
            }

          // Unless the early return fired, the service then takes newPlaylist.
          audioService.setPlaylist(newPlaylist);
          audioService.setPlayerType(3);
        }
    }

  void setTimeText(String timeText)
    {
      if (timeCurrentView == null)
        timeCurrentView = (TextView)findViewById(R.id.time_current);
      // The view is looked up lazily, and its reference is kept once found.
      if (timeCurrentView != null)
        timeCurrentView.setText(timeText);
    }

  private String ringtoneTypeName(int ringtoneType)
    {
      String typeString;

      switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
          typeString = getString(R.string.ringtone);
          break;

        case RingtoneManager.TYPE_NOTIFICATION:
          typeString = getString(R.string.notification_sound);
          break;

        case RingtoneManager.TYPE_ALARM:
          typeString = getString(R.string.alarm_sound);
          break;

        default:
          // Only the three RingtoneManager types that setAsSound passes are accepted.
          throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

      return typeString;
    }

  void setTrackTitle(String title)
    {
      // statusText is kept even when the view is missing, so it can be saved and reapplied in
      // onCreate.
      statusText = title;

      if (trackTitleView == null)
        trackTitleView = (TextView)findViewById(R.id.track_title);
      if (trackTitleView != null)
        trackTitleView.setText(title);
    }

  final void expandPlaylist()
    {
      // Registers a playlist with this screen's id but no tracks set as the manager's current
      // playlist. It then sends the resource ids of the four track arrays for expansion, with
      // saving afterwards. The playlist manager receiver picks up the result, and the spinner
      // shows until then.
      Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.action.EXPAND", null,
                                 getApplicationContext(), Radio5547_PlaylistManager.class);

      Playlist newPlaylist = new PlaylistBuilder(this)
          .setId("Radio5547/radio_playlist_163243_130378_5547")
          .setExpandMode(ExpandMode.AUTOMATIC)
          .setPlaylistMode(currentRepeatOrShuffleMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwnerClass(getClass().getName())
          .build();

      if (newPlaylist != null)
        {
          Radio5547_PlaylistManager.setCurrentPlaylist(newPlaylist);

          intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
                          R.array.Radio5547_track_files);
          intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
                          R.array.Radio5547_track_titles);
          intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                          R.array.Radio5547_track_descriptions);
          intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                          R.array.Radio5547_track_types);
          intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio5547_playlist.json");
          intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

          startService(intent);
          showRefreshProgress();
        }

      else
        {
          // If no playlist could be built, the list is refreshed with the current playlist after
          // the toast.
          Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
          refreshList(getListView());
        }
    }

  final PlaylistMode currentRepeatOrShuffleMode()
    {
      // The mode comes from the screen's playlist first, then from the service, and otherwise
      // SEQUENTIAL.
      PlaylistMode mode = null;

      if (mode == null)
        {
          if (playlist != null)
            mode = playlist.getPlaylistMode();
          else if (audioService != null)
            mode = audioService.getPlaylistMode();
          else
            mode = PlaylistMode.SEQUENTIAL;
        }

      return mode;
    }

  private void saveListPosition()
    {
      // Stores the first visible row and its pixel offset. For example, row 5 scrolled 30 px up
      // gives listIndex 5 and listTop -30, which setSelectionFromTop restores exactly.
      int index = getListView().getFirstVisiblePosition();
      View firstChild = getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
        {
          SharedPreferences.Editor ed = prefs.edit();
          if (ed != null)
            {
              ed.putInt("listIndex", index);
              ed.putInt("listTop", top);

              // The player state and the current track are stored too, but only when a playlist
              // exists.
              if (playlist != null)
                {
                  ed.putString("playerState", playlist.getPlayerState().name());
                  ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

              ed.commit();
            }
        }
    }

  final boolean isPlayingThisPlaylist()
    {
      // Most updates are guarded by this test: both the service and the playlist exist, and the
      // service's playlist is the same as this screen's.
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

  void restartProgressTimer()
    {
      // Blinking stops, and the time shows, only when the time view exists.
      if (progressTimer != null && timeCurrentView != null)
        {
          progressTimer.stop();
          timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

  private boolean hasTelephony()
    {
      TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
      // none.
      return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

  private Intent buildShareIntent()
    {
      String text = "";

      // The service's current track comes first: its now-playing text, unless that is no_track,
      // plus a shareable URI. Otherwise the playlist's current item goes through buildTitleText.
      // With nothing found, the text names the action bar title.
      if (audioService != null && audioService.hasCurrentTrack())
        {
          String title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 &&
              !title.equals(getString(R.string.no_track)))
            text = getString(R.string.listening_to, title);

          AudioItem item = audioService.getCurrentItem();
          if (item != null && item.hasShareableUri())
            {
              if (text.length() > 0)
                text += " ";
              text += item.getUri();
            }
        }

      else if (playlist != null && playlist.getCurrentIndex() != -1)
        text = buildTitleText(playlist.getCurrentItem());

      if (text.length() == 0)
        text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, text);
      return intent;
    }

  private void showRefreshProgress()
    {
      // Before the menu exists, the request is kept in refreshPending, and onCreateOptionsMenu
      // carries it out.
      if (refreshMenuItem != null)
        {
          refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
          refreshPending = false;
        }
      else
        refreshPending = true;
    }

  void resetSeekBar()
    {
      // The seek bar is looked up lazily, and the time text resets to 0:00 even when no seek bar
      // exists.
      if (seekBar == null)
        seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null)
        seekBar.setProgress(0);
      setTimeText("0:00");
    }

  final void hideRefreshProgress()
    {
      // Clearing the action view puts the normal refresh icon back.
      if (refreshMenuItem != null)
        refreshMenuItem.setActionView(null);
      refreshPending = false;
    }

  final void updateNowPlaying()
    {
      // The title is set only when trackTitleView is null, which playTrack and onStop arrange. A
      // position of -1 shows 0:00. While playing, the progress updater is posted after 1000 ms.
      if (audioService != null && isPlayingThisPlaylist())
        {
          if (audioService.hasCurrentTrack())
            {
              if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());

              int position = audioService.getPosition();
              if (position != -1)
                setTimeText(TimeFormatter.format(position));
              else
                setTimeText("0:00");

              if (audioService.isPlaying() && timeCurrentView != null)
                timeCurrentView.postDelayed(progressUpdater, 1000L);
            }

          else
            setTimeText("0:00");

          updatePlayPauseButtons(audioService.isPlaying());
        }
    }

  final void savePlaylist()
    {
      Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.action.SAVE", null, this,
                                 Radio5547_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio5547_playlist.json");

      // The playlist goes to the manager through its static slot, because the SAVE intent carries
      // only the filename.
      Radio5547_PlaylistManager.setCurrentPlaylist(playlist);

      startService(intent);
    }

  void pauseProgressTimer()
    {
      // Starting the timer makes the time blink; the Paused broadcast and a paused reload call
      // this.
      if (progressTimer != null)
        progressTimer.start();
    }

  /** The image of the item whose track info is shown. */
  String trackInfoImage;

  /** Kept for the helpers that call it; the service's state needs no refresh of its own. */
  static void refreshServiceState()
    {
    }

  /** The playlist mode a screen starts from. */
  static PlaylistMode getDefaultSoundType()
    {
      return PlaylistMode.SEQUENTIAL;
    }

  static String formatTime(int millis)
    {
      return TimeFormatter.format(millis);
    }

  static void setCurrentTimeText(Radio5547 radio, String time)
    {
      radio.setTimeText(time);
    }

  /** A paused session blinks its time, as a Paused broadcast does. */
  static void restorePausedState(Radio5547 radio)
    {
      radio.updatePlayPauseButtons(false);
      radio.pauseProgressTimer();
    }

  static void loadPendingPlaylist(Radio5547 radio)
    {
      // Rebinds the list, which also carries out a pending resync.
      radio.refreshList(radio.getListView());
    }

  static void updatePlaybackControls(Radio5547 radio)
    {
      radio.updateNowPlaying();
    }

  static boolean isItemPlaying(Radio5547 radio, String uri)
    {
      // True only when the cache service has a file on disk for the URI.
      return radio.isCachedFile(uri);
    }

  static void clearCacheState(Radio5547 radio)
    {
      // Only the service reference is dropped. cacheServiceBound is left as it is, so onStop still
      // unbinds.
      radio.audioCacheService = null;
    }

  static void clearTrackInfo(Radio5547 radio)
    {
      // The fields are emptied rather than nulled. onPrepareDialog then hides every optional block
      // and shows track_has_no_title.
      radio.trackInfoTitle = "";
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = "";
      radio.trackInfoImage = "";
      radio.trackInfoScrollY = 0;
    }

  /** The lookup is over: its task and item are let go. */
  static void prepareTrackInfo(Radio5547 radio)
    {
      radio.loadTask = null;
      radio.trackInfoItem = null;
    }

  /** The track's description goes with the info read for it. */
  static void applyTrackInfo(Radio5547 radio)
    {
      // Without an item, the description keeps its earlier value.
      if (radio.trackInfoItem != null)
        radio.trackInfoDescription = radio.trackInfoItem.getDescription();
    }
}
