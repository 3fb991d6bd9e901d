/*
 * Runs the radio playlist screen: it lists the tracks, binds AudioService and AudioCacheService in
 * onStart and unbinds them in onStop, and drives playback by starting the service with play,
 * pause, stop, next and previous intents. The playlist is built straight from resource arrays, or,
 * when it is expandable, comes from Radio22131_PlaylistManager, which loads, expands and saves it
 * as a JSON file and answers with broadcasts that the receivers registered in onStart feed into
 * attachPlaylist and updateList. Shuffle and repeat modes are set on both the local and the
 * service side and stored in shared preferences. Context menu entries set sounds, share, manage
 * the cache and show track info through dialogs 2 and 3.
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

public class Radio22131 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Actions sent to Radio22131_PlaylistManager; its answers arrive as the PLAYLIST_* broadcasts
     * handled by Radio22131$PlaylistManagerReceiver.
     */
    private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.SAVE";

    private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.EXPAND";

    private static boolean sFirstRun = true;

    /**
     * Shared by every instance; looks up drawable ids by name, as for the action bar icon in
     * onCreate.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();

    /**
     * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps
     * it from being registered twice.
     */
    private Radio22131$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Started by updateList only while the cache service is known; a new one cancels the last, and
     * onStop cancels it.
     */
    private RefreshTask refreshTask;

    /**
     * The track info dialog's content, inflated when dialog 2 is created and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Scroll offset of the track info dialog, written and read back with the instance state.
     */
    int trackInfoScrollY;

    /**
     * Values shown by dialog 2; a null or empty one hides its heading, line and text.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The item whose info dialog 3 is fetching; kept across recreation under GettingTrackInfo.
     */
    AudioItem gettingTrackInfoItem;

    /**
     * The running info lookup, cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Whether the track resources need expanding by the manager; it decides whether onCreate loads
     * a file, onStop saves and onRestart refreshes.
     */
    private boolean playlistIsExpandable;

    /**
     * When set, updateList may start track 0 and then clears it; onCreate clears it too.
     */
    boolean autoPlayPending;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state written in onSaveInstanceState, read in onRestoreInstanceState and applied
     * once in onResume.
     */
    private Parcelable listState;

    /**
     * The refresh menu item, kept only when needRefreshAction is set; its action view shows
     * progress.
     */
    private MenuItem refreshMenuItem;

    /**
     * Progress was asked for before the menu existed; onCreateOptionsMenu shows it once the
     * refresh item is found.
     */
    private boolean startProgressWhenActionReady;

    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * True while dialog 2 shows track info; saved as ShowingTrackInfo.
     */
    boolean showingTrackInfo;

    /**
     * Offset from list row position to playlist index, added wherever a row position becomes an
     * index.
     */
    private int listOffset;

    /**
     * The playlist shown in the list; it need not be the one the service is playing.
     */
    Playlist playlist;

    PendingTask backgroundTask;

    /**
     * Looked up lazily and dropped in onStop, so each user checks it for null.
     */
    SeekBar seekBar;

    /**
     * Looked up lazily by setCurrentTime; until then stopTimeBlink does nothing.
     */
    TextView timeCurrentView;

    private TextView trackTitleView;

    private ImageView artworkView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Last title given to setTrackTitle; compared with the no-track text to decide whether a stop
     * clears the title, and saved as StatusText.
     */
    String statusText;

    /**
     * Nulled in onDestroy; the code here checks it before each use.
     */
    AudioService audioService;

    private Radio22131$AudioServiceReceiver audioServiceReceiver;

    /**
     * Result of bindService for the cache service; onStop unbinds only when it is true.
     */
    boolean cacheServiceBound;

    /**
     * Nulled by clearCacheState; while null, cache actions start AudioCacheService with intents
     * instead of calling it.
     */
    AudioCacheService audioCacheService;

    private Radio22131$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Theme id from ActionBarHelper, fetched in onCreate only while it is still -1.
     */
    int activityId = -1;

    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast reused by showMessage, so a new message replaces the text of the last one.
     */
    private Toast toast = null;

    /**
     * This flag and bindingAudioService keep onStart from binding twice and let onStop unbind a
     * bind that is still in progress.
     */
    boolean audioServiceBound = false;

    private boolean bindingAudioService = false;

    /**
     * Switches for the context menu entries; both onCreateContextMenu and onContextItemSelected
     * check them.
     */
    private boolean allowRingtone = false;

    private boolean allowNotificationSound = false;

    private boolean allowAlarmSound = false;

    private boolean allowShare = true;

    /**
     * When set, the share item gets a ShareActionProvider; otherwise onCreateOptionsMenu removes
     * it.
     */
    private boolean useShareActionProvider = false;

    boolean resumePending = false;

    /**
     * Created with the activity, so the runnables it posts after a failed info lookup run on the
     * main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate.
     */
    private int rotation = -1;

    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);

    private ServiceConnection audioCacheServiceConnection = new SecondCacheServiceConnection(this);

    /**
     * Drives the blink of the time text, started by startTimeBlink and stopped by stopTimeBlink.
     */
    ProgressTimer progressTimer = new ProgressTimer(new SecondVisibilityToggleRunnable(this));

    /**
     * Posted by updatePlaybackUi one second later while the service is playing.
     */
    Runnable positionUpdater = new SecondProgressUpdateRunnable(this);

    /**
     * Builds the share text for one item. For example, title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)". If the item has a shareable URI, a space and that URI follow.
     * A null item, or one with neither title nor URI, gives an empty string.
     */
    private String buildListeningToText(AudioItem item)
    {
        String text;
        if (item == null) {
            text = "";
        } else {
            text = item.getTitle();

            if ((text == null) || (text.length() <= 0)) {
                // no title: fall back to the track's URI
                String trackUri = item.getUri();
                if (trackUri != null && trackUri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                if ((artist == null) || (artist.length() <= 0)) {
                    hasArtist = false;
                } else {
                    hasArtist = true;
                }
                boolean hasAlbum;
                if ((album == null) || (album.length() <= 0)) {
                    hasAlbum = false;
                } else {
                    hasAlbum = true;
                }
                boolean hasYear;
                if ((year == null) || (year.length() <= 0)) {
                    hasYear = false;
                } else {
                    hasYear = true;
                }
                // Details are joined with ", " in artist, album, year order: artist "A" and album
                // "B" without a year give "Song (A, B)"; only a year gives "Song (1999)".
                if ((hasArtist) || (hasAlbum) || (hasYear)) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // A shareable URI follows the title, separated by one space.
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
        }
        // An empty text stays empty rather than becoming a bare listening_to string, so callers
        // can fall back to the app title.
        return text.length() > 0 ? getString(R.string.listening_to, new Object[] { text }) : "";
    }

    /**
     * index is a playlist index and soundType is the sound type: 1, 2 or 4, as named by
     * getRingtoneTypeName. It needs mounted external storage, a playlist, a valid index and an
     * item that is not a live stream. Type 1 also needs telephony. SetRingtoneService does the
     * work, and its result comes back as a RINGTONE_SET or ERROR broadcast.
     */
    private void setAsSound(int index, int soundType)
    {
        // "mounted" is the state in which external storage is present and writable.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(soundType) }), Toast.LENGTH_LONG).show();
                    }
                    else if ((!hasTelephony()) && (soundType == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The folder goes with the item so the service can find the track's file.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(soundType) }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * maxAgeMillis is the maximum age in milliseconds passed to the manager. 86400000 is 24 hours.
     * The load result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylistFile(long maxAgeMillis)
    {
        // The intent targets the manager service by class, with the action naming what to do.
        Intent i = new Intent(ACTION_LOAD_PLAYLIST, null, this, Radio22131_PlaylistManager.class);
        // The same file name that savePlaylist writes and expandPlaylist saves to.
        i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22131_playlist.json");
        i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Shows the playlist in the list: makes the adapter on the first call and later swaps its
     * playlist, restores the saved scroll, restarts the refresh task while the cache service is
     * known and handles a pending auto-play. A null list view skips all of it.
     */
    void updateList(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio22131));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop come from savePlaybackState; with nothing saved the list
                // goes to row 0 at offset 0.
                int i = prefs.getInt("listIndex", 0);
                int j = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            if (audioCacheService != null) {
                if (refreshTask != null) {
                    refreshTask.cancel(true);
                }
                // The task gets the activity through its field rather than a constructor.
                refreshTask = new RefreshTask();
                refreshTask.radio = this;
                refreshTask.execute();
            }
            // Auto-play starts track 0 when the service is idle, or when it is active on a
            // different source. The flag is cleared either way, so this happens at most once per
            // request.
            if ((autoPlayPending) && (playlist != null) && (audioService != null)) {
                // Compared with the service's playlist, which may belong to another screen.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isIdle()) || ((audioService.isActive()) && (!samePlaylist))) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null) {
            // The service's playlist is set separately, as it may be a different object from this
            // screen's.
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        // The same preferences file setRepeatMode writes; commit writes before returning.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum's name is stored, so Enum.valueOf can read it back.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // A null or empty message updates the mode without a toast, as the options menu items do.
        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Like setPlaylistMode, except the service gets the mode directly and the name goes under
     * REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    private void showMessage(String message)
    {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                // The toast is made once with empty text; later calls only change its text and
                // show it again.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause shows only when pauseRequested is true and the service plays this activity's playlist.
     * Otherwise play shows. Buttons are looked up lazily because the layout may not have had them
     * yet.
     */
    void updatePlayPauseButtons(boolean pauseRequested)
    {
        boolean playing = (pauseRequested) && (isPlayingFromPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * True only while the cache service is known and the file it maps the URI to exists; a null or
     * empty URI is never cached.
     */
    boolean isCached(String uri)
    {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * position is used both as a playlist index and as an adapter position, so the two must line
     * up.
     */
    void playTrack(int position)
    {
        if (playlist != null) {
            // The index is set before the service gets the playlist, so both agree on the track.
            playlist.setCurrentIndex(position);
        }
        // getListAdapter must already be set or this throws; the item only gates the call, while
        // the service gets the index.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoPlay(false);
            // The play intent targets the service's own class, with the position as TRACK_INDEX.
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", position);
            startService(i);
            // Dropping the title view makes updatePlaybackUi take the title from the service
            // again.
            trackTitleView = null;
            // Without a bound service the intent is also used to bind; otherwise the UI is updated
            // at once.
            if (!audioServiceBound)
            {
                bindingAudioService = true;
                bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a new playlist object to the service while keeping its place. If the service plays
     * another playlist, nothing is attached. If it plays the same one, the new object gets the
     * service's current index, found again by item or URI when the old index no longer points at
     * the current item, and its player state.
     */
    void attachPlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // When the service's playlist matches the one shown now, the index is left alone
                // and only the state is copied.
                if (!servicePlaylist.matches(playlist))
                {
                    // The service plays some other playlist: it keeps it, and the new one is not
                    // attached.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // -1 means no current index; an index whose item differs from the service's
                    // current item is looked up again in the new list.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                // If the item is not found, its URI is tried; when both fail the
                                // index stays -1, and it is applied only if isValidIndex accepts
                                // it.
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The state is copied even when the index is not, so the list rows show the
                // service's state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    void setCurrentTime(String time)
    {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Maps sound types 1, 2 and 4 to their names; any other value throws IllegalArgumentException,
     * so callers pass only these three.
     */
    private String getRingtoneTypeName(int soundType)
    {
        switch (soundType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + soundType);
    }

    /**
     * statusText changes even without a view, so the title is kept for the saved state and the
     * stop rules.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Loaded and expanded playlists take their repeat mode from here, so they start with repeat
     * off.
     */
    static RepeatMode getRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * The timer stops only once the time view exists, and the view is made visible in case the
     * blink left it hidden.
     */
    void stopTimeBlink()
    {
        if ((progressTimer != null) && (timeCurrentView != null)) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink()
    {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Lookup is lazy because onStop drops the seek bar; the time text is reset even without one.
     */
    void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays. A playlist with
     * this screen's id and modes, but no tracks set on the builder, is handed over through the
     * manager's static setPlaylist, the resource ids and file name go in the intent, and progress
     * shows until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING hides it.
     */
    final void expandPlaylist()
    {
        Intent i = new Intent(ACTION_EXPAND_PLAYLIST, null, getApplicationContext(), Radio22131_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Radio22131/radio_playlist_163243_130378_22131")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        // A failed build shows a toast and lists the current playlist instead.
        if (newPlaylist != null) {
            Radio22131_PlaylistManager.setPlaylist(newPlaylist);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", R.array.Radio22131_track_files);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio22131_track_titles);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio22131_track_descriptions);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio22131_track_types);
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22131_playlist.json");
            // The manager saves the expanded playlist itself, so PLAYLIST_EXPANDED needs no
            // separate save.
            i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Prefers this screen's playlist, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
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
     * Stores the first visible row and its pixel offset, plus the playlist's player state and
     * current index, in the activity's own preferences; updateList reads the scroll back.
     */
    private void savePlaybackState()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int listTop = 0;
        if (firstRow != null) {
            // getTop is negative when the first row is partly scrolled out, and
            // setSelectionFromTop restores that exact offset.
            listTop = firstRow.getTop();
        }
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
     * True only when both playlists exist and are the same playlist; this gates the broadcast
     * receiver, the play and pause buttons and the prev and next buttons.
     */
    final boolean isPlayingFromPlaylist()
    {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE means none.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the share text from what is playing while the service is active, else from the
     * playlist's current item, else from the app title, and wraps it in a text/plain SEND intent.
     */
    private Intent createShareIntent()
    {
        String listening = "";
        if ((audioService != null) && (audioService.isActive())) {
            String nowPlaying = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                listening = getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && (audioItem.hasShareableUri())) {
                if (listening.length() > 0) {
                    listening = listening + " ";
                }
                listening = listening + audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listening = buildListeningToText(playlist.getCurrentItem());
        }
        String shareText = listening;
        // With nothing else to share the app's title is used, so the shared text is never empty.
        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, activityId);
            shareText = getString(R.string.listening_to, new Object[] { appName });
        }
        // The standard send action with EXTRA_TEXT, which share targets read.
        Intent i = new Intent("android.intent.action.SEND");
        i.setType("text/plain");
        i.putExtra("android.intent.extra.TEXT", shareText);
        return i;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is remembered and
     * replayed there.
     */
    private void showProgressAction()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Also drops a remembered request, so a later menu does not show progress that has ended.
     */
    final void hideProgressAction()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Refreshes title, time and buttons from the service, but only while it plays this screen's
     * playlist. A position of -1 shows 0:00, and while playing positionUpdater is posted on the
     * time view after one second.
     */
    final void updatePlaybackUi()
    {
        if ((audioService != null) && (isPlayingFromPlaylist())) {
            if (audioService.isActive()) {
                // The title is set only when the view was dropped, as playTrack and onStop do, so
                // a title set by broadcasts is not overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if ((audioService.isPlaying()) && (timeCurrentView != null)) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            // Buttons follow isPlaying, so a paused or preparing service shows play here.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist()
    {
        Intent i = new Intent(ACTION_SAVE_PLAYLIST, null, this, Radio22131_PlaylistManager.class);
        i.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22131_playlist.json");
        // The manager takes the playlist through its static setter before the intent starts the
        // save.
        Radio22131_PlaylistManager.setPlaylist(playlist);
        startService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The lifecycle helper sees the back press before the activity finishes.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play, pause and stop become service intents; prev and next
     * go to the service when it plays this playlist, or otherwise only move the local current
     * index; the indicator boxes cycle shuffle and repeat.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int i = view.getId();
            Intent i1;
            if (i == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    i1 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play starts from the playlist's current index, or 0 without a playlist.
                    i1.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i1.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    startService(i1);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    i1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i1);
                }
            } else {
                if (i == R.id.stop) {
                    if (audioService != null) {
                        i1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i1);
                        return;
                    }
                    return;
                }
                if (i == R.id.prev) {
                    if (isPlayingFromPlaylist()) {
                        i1 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(i1);
                    }
                    else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                else if (i == R.id.next) {
                    if (isPlayingFromPlaylist()) {
                        i1 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(i1);
                    }
                    else if (playlist != null) {
                        playlist.next(ExpandMode.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                else if (i == R.id.indicator_shuffle_box) {
                    // Any mode other than SEQUENTIAL counts as shuffle and is switched back to
                    // SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                }
                else if (i == R.id.indicator_repeat_box)
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
                    {
                        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a
                        // playlist the cycle starts from OFF.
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
     * The item id is the row position set in onCreateContextMenu and the group id picks the
     * action; listOffset turns the row into a playlist index. An id of -1 and unknown groups go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = true;
        int i = menuItem.getItemId();
        if (i != -1) {
            int j = listOffset + i;
            int k = menuItem.getGroupId();
            Intent intent;
            switch (k) {
                // Groups 1, 2 and 3 map to sound types 1, 2 and 4, each only while its switch is
                // on.
                case 1:
                    if (allowRingtone) {
                        setAsSound(j, 1);
                    }
                    break;
                case 2:
                    if (allowNotificationSound) {
                        setAsSound(j, 2);
                    }
                    break;
                case 3:
                    if (allowAlarmSound) {
                        setAsSound(j, 4);
                    }
                    break;
                case 4:
                    if (allowShare) {
                        Intent shareContent = null;
                        String shareText = null;
                        if (playlist != null) {
                            // A null item shows an error toast, and nothing is shared.
                            AudioItem item = playlist.getItem(j);
                            if (item == null) {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            } else {
                                shareText = buildListeningToText(item);
                                // An item that yields no text shares the app title instead, as
                                // createShareIntent does.
                                if (shareText.length() == 0) {
                                    shareText = ActionBarHelper.getTitle(this, activityId);
                                    shareText = getString(R.string.listening_to, new Object[] { shareText });
                                }
                                shareContent = new Intent("android.intent.action.SEND");
                                shareContent.setType("text/plain");
                                shareContent.putExtra("android.intent.extra.TEXT", shareText);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareContent != null) {
                            startActivity(shareContent);
                        }
                    }
                    break;
                // Group 6 remembers the item and opens dialog 3, whose preparation starts the
                // lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(j);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable, non-live item, 11 with the last
                // argument and AUTOPLAY extra true and 12 with them false; the known cache service
                // is called directly, else a DOWNLOAD intent starts it.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(j);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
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
                        AudioItem audioItem = playlist.getItem(j);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(j);
                        if (audioItem != null) audioCacheService.cancelDownload(audioItem.getUri());
                    }
                    break;
                // Groups 14 and 15 both play the row's track.
                case 14:
                    playTrack(j);
                    break;
                case 15:
                    playTrack(j);
                    break;
                // Pause, and stop in group 17, act only on the track the service is playing from
                // this playlist.
                case 16:
                    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(j))) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(j))) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Group 18 resets the track's stored progress to 0; for the track the service is
                // playing it also seeks to 0. The rows are redrawn only when something was reset.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean progressReset = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(j));
                        if (progressReset) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) audioCacheService.setProgress(playlist.getUri(j), 0);
                            progressReset = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(j), 0);
                            progressReset = true;
                        } else {
                            progressReset = false;
                        }
                        if (progressReset) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deleting goes to the cache service directly or through a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(j);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
            return handled;
        }
        handled = super.onContextItemSelected(menuItem);
        return handled;
    }

    /**
     * Sets up the view and controls, then picks the playlist's source. If the manager is idle, an
     * expandable playlist is loaded from its file, with the longer maximum age on a fresh start
     * and 0 when a track info dialog was open or being fetched, while a fixed one is built from
     * resources and listed at once. If the manager is busy, its broadcast will deliver the
     * playlist and only the flags and progress action are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout fills the music_controls stub; NO_ID leaves the inflated view its
        // own id.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) try {
                    titleView.setTextColor(ColorParser.parse("#bebebe"));
                } catch (IllegalArgumentException e) {
                    // an unparsable colour leaves the default text colour
                }
            }
        }
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = ((ImageButton)findViewById(R.id.stop));
        }
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // -1 means the theme id has not been fetched yet.
        if (activityId == -1)
            activityId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, activityId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }
        boolean hasTrackInfoState;
        // Restores the track info dialog's content and the title and progress flags after
        // recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
            // Track info counts as pending when a lookup item was saved or the dialog was showing.
            hasTrackInfoState = gettingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasTrackInfoState = false;
        }
        autoPlayPending = false;
        // While a load or expansion is running, no second request is sent; its broadcast brings
        // the result.
        if (!Radio22131_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio22131_track_types, R.array.Radio22131_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylistFile(!showingTrackInfo && !hasTrackInfoState ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Radio22131/radio_playlist_163243_130378_22131")
                        .setTracks(this, R.array.Radio22131_track_files, R.array.Radio22131_track_titles, R.array.Radio22131_track_descriptions, R.array.Radio22131_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // A fresh start recomputes expandability; a recreation keeps the saved flags.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio22131_track_types, R.array.Radio22131_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // A running expansion shows progress, which PLAYLIST_EXPANDED will hide.
            if (Radio22131_PlaylistManager.isExpanding(this)) showProgressAction();

        }
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) rotation = display.getRotation();
    }

    /**
     * For a valid row, adds the track info, sound and share entries, each with the row position as
     * item id and a group naming the action; onContextItemSelected maps them back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;

        if ((playlist != null) && (playlist.isValidIndex(index))) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                // A valid index whose item is null gets the generic header and no track info
                // entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs telephony as well as its switch.
            if ((allowRingtone) && (hasTelephony())) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 comes from DialogFactory; 2 shows track info in an alert whose OK and cancel go to
     * helper listeners; 3 is an indeterminate progress dialog with a cancel listener.
     * onPrepareDialog fills 2 and starts the lookup for 3.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Object dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:

                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new SecondResetFlagOnClickListener(this))
                        .setOnCancelListener(new SecondResetFlagOnCancelListener(this))
                        .create();
                break;

            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new SecondCancelTaskOnCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return (Dialog) dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res;
        MenuInflater inflater = getSupportMenuInflater();
        // Two menus are inflated in turn; share and refresh are removed when not in use.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (useShareActionProvider) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is set only here, so showProgressAction before this point only records
        // the request.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenActionReady) {
                showProgressAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        res = super.onCreateOptionsMenu(menu);
        return res;
    }

    /**
     * Cancels a running info lookup and lets go of the service reference and artwork drawables;
     * unbinding and receiver removal already happened in onStop.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        if (artworkView != null)
        {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    /**
     * Tapping a row plays its track; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {
        int mappedPos = listOffset + pos;
        if (mappedPos >= 0) {
            playTrack(mappedPos);
        }
        super.onListItemClick(l, v, pos, id);
    }

    /**
     * Stop, refresh, share and goto_current_track, and the repeat items while a playlist exists,
     * count as handled; anything else, the shuffle items included, is passed on to ActionBarHelper
     * and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;

            case R.id.refresh:
                // The scroll is saved first, so updateList restores it after the expansion.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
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
                    AudioService service = audioService;
                }
                // This toast shows whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

        }

        if (handled || ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list scroll, player state and index each time the screen leaves the front.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields each time it shows, and for dialog 3 starts the
     * lookup that suits the item: a remote fetch for live streams, else an asset read or a remote
     * read. A missing item posts the error runnable.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                View label, divider, value;

                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        tv.setText(trackInfoTitle);
                    else
                        tv.setText(getString(R.string.track_has_no_title));
                }

                // Artist, album, year, shoutcast and description each have a heading, a line and a
                // text view, shown together for a non-empty value and hidden together otherwise.
                label = trackInfoView.findViewById(R.id.artist_heading);
                divider = trackInfoView.findViewById(R.id.artist_line);
                value = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (value != null) {
                        ((TextView)value).setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                value = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (value != null) {
                        ((TextView)value).setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                value = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (value != null) {
                        ((TextView)value).setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                value = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (value != null) {
                        ((TextView)value).setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                value = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (divider != null) divider.setVisibility(View.VISIBLE);
                    if (value != null) {
                        ((TextView)value).setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the dialog's current layout pass.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new SecondScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (divider != null) divider.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            AudioItem mItem = gettingTrackInfoItem;
            if (mItem != null) {
                boolean isStream = mItem.getTrackType().isLiveStream();
                if (isStream) {
                    gettingTrackInfoItem = mItem;
                    MetadataCallback2 itc = new MetadataCallback2(this, mItem);
                    RemoteFetchTask fetchTask = new RemoteFetchTask(itc);
                    trackInfoTask = fetchTask;
                    fetchTask.execute(new String[] { mItem.getUri() });
                } else {
                    gettingTrackInfoItem = mItem;
                    SecondTrackInfoCallback itc = new SecondTrackInfoCallback(this, mItem);
                    // Assets are opened under the playlist's folder when it has one: folder
                    // "music" and file "a.mp3" open "music/a.mp3".
                    if (mItem.isAsset()) {
                        MetadataTask infoTask = new MetadataTask(itc);
                        trackInfoTask = infoTask;

                        try {
                            String file = mItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !("".equals(folder))) {
                                file = folder + "/" + file;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(file);
                            infoTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new SecondShowTrackRunnable(this, mItem));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(itc);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[] { mItem.getUri() });
                    }
                }
            } else {
                // With no item to look up, the error runnable is posted instead.
                if (handler != null)
                    handler.post(new SecondTrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean res = super.onPrepareOptionsMenu(menu);
        return res;
    }

    /**
     * For expandable playlists the manager's saved status picks the refresh: EXPANDED reruns the
     * expansion, SAVED reloads the file with the same age limit as onCreate, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio22131_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    /**
     * The list state is only kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: list scroll, track info content
     * and scroll, progress flags, expandability and the title.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // The scroll is saved only while the dialog shows; otherwise onCreate reads the
                // default 0.
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers the three receivers, each only if not
     * already done, then refreshes the playback controls; onStop undoes each of these.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), activityId);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindingAudioService marks a bind in flight, so another onStart before it completes does
        // not bind again.
        if ((!audioServiceBound) && (!bindingAudioService)) {
            bindingAudioService = true;
            Intent startIntent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService returns false when the service cannot be bound, leaving the flag false
            // so the next onStart tries again.
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            // An intent with no categories still matches this filter, since a filter must only
            // hold every category the intent names.
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio22131$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio22131$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio22131$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
     * what onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((playlistIsExpandable) && (!Radio22131_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // A bind still in progress is unbound too, and both flags are cleared for the next
        // onStart.
        if (audioServiceBound || bindingAudioService) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingAudioService = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheServiceConnection);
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
        // The views are dropped so later code looks them up again; the receiver looks the seek bar
        // up again on position broadcasts.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * The URI of the item whose track info is shown.
     */
    String trackInfoUrl;

    /**
     * Kept for the helpers that call it; the service's state needs no refresh of its own.
     */
    void syncPlaybackState()
    {
    }

    /**
     * The playlist mode a screen starts from.
     */
    PlaylistMode getPlaybackSettings()
    {
        return PlaylistMode.SEQUENTIAL;
    }

    String formatTime(int millis)
    {
        return TimeFormatter.format(millis);
    }

    /**
     * A paused session blinks its time, as a Paused broadcast does.
     */
    void resumeFromPause()
    {
        updatePlayPauseButtons(false);
        startTimeBlink();
    }

    /**
     * Re-lists the playlist, which also restores the scroll and handles a pending auto-play.
     */
    void restorePlaylistState()
    {
        updateList(getListView());
    }

    void applyPendingRefresh()
    {
        updatePlaybackUi();
    }

    /**
     * Afterwards cache actions use intents and isCached returns false until the field is set
     * again.
     */
    void clearCacheState()
    {
        audioCacheService = null;
    }

    /**
     * The fields are emptied rather than nulled; onPrepareDialog treats both alike, hiding each
     * optional row and showing the no-title text.
     */
    void clearTrackInfo()
    {
        trackInfoTitle = "";
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
        trackInfoUrl = "";
        trackInfoScrollY = 0;
    }

    /**
     * The lookup is over: its task and item are let go.
     */
    void resetTrackInfoFields()
    {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
    }

    /**
     * The track's description goes with the info read for it.
     */
    void prepareTrackInfo()
    {
        // Without a pending item the description stays as it was.
        if (gettingTrackInfoItem != null) {
            trackInfoDescription = gettingTrackInfoItem.getDescription();
        }
    }

}
