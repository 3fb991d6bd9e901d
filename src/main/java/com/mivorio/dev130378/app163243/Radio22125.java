/*
 * Runs a list screen for one radio playlist. It plays tracks through a bound AudioService, handles
 * downloads through AudioCacheService, and loads, expands and saves the playlist through
 * Radio22125_PlaylistManager. At creation the playlist is either built straight from resource
 * arrays or requested from the manager, whose LOADED or EXPANDED broadcast swaps the new playlist
 * in and reconciles it with whatever the service is already playing. Playback state, position and
 * now-playing text reach AudioServiceReceiver as broadcasts. That receiver updates the title, time
 * text, seek bar and play/pause buttons only while the service holds this playlist. Scroll
 * position and playlist and repeat modes are persisted in SharedPreferences.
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
import android.text.format.DateUtils;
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
 * List screen for one radio playlist. It binds to AudioService for playback and asks
 * Radio22125_PlaylistManager to load, expand and save the playlist. It listens for results through
 * three receivers that exist only between onStart and onStop.
 */
public class Radio22125 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * The running track-info lookup: a MetadataTask, RemoteInfoTask or RemoteFetchTask started in
     * onPrepareDialog. It is cancelled in onDestroy and set to null by savePlaylistState or when
     * an asset cannot be opened.
     */
    TrackInfoTask trackInfoTask;
    /**
     * -1 means the theme has not been resolved yet; onCreate asks ActionBarHelper for it only in
     * that case. The value also picks the app title used as fallback share text.
     */
    int themeId = -1;
    /**
     * The playlist behind the list. It stays null until onCreate builds it or a PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED broadcast replaces it, which is why nearly every method checks it first.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * showMessage creates this Toast once and afterwards only changes its text and shows it again,
     * so messages reuse one toast instead of making a new one each time.
     */
    private Toast toast = null;
    /**
     * Null until a service connection supplies it, and set back to null in onDestroy; callers
     * check it or go through isPlayingThisPlaylist, which does.
     */
    AudioService audioService;
    /**
     * isServiceBound and serviceBinding together stop a second bindService while one is in
     * flight. onStop clears both after unbinding a connected or pending service.
     */
    boolean isServiceBound = false;
    private boolean serviceBinding = false;
    /**
     * Holds the boolean that bindService returned in onStart, so onStop unbinds the cache
     * connection only when a bind was actually accepted.
     */
    boolean cacheServiceBound;
    /**
     * When it is null, the delete and download context actions fall back to sending intents to
     * AudioCacheService; cancelling a download and resetting progress need it directly.
     * onCacheServiceDisconnected clears it.
     */
    AudioCacheService cacheService;
    /**
     * These three flags gate both the ringtone, notification and alarm context menu items and
     * their handlers (groups 1, 2 and 3); the ringtone item also needs isNoGsmPhone to return
     * true.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    /**
     * Gates the per-item share entry (group 4) in the context menu and its handler.
     */
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share action; when true, it wires a
     * ShareActionProvider with an intent built at menu creation.
     */
    private boolean shareEnabled = false;
    boolean layoutReady = false;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled in onPrepareDialog;
     * onSaveInstanceState reads its scroll view's position.
     */
    private View trackInfoView;
    /**
     * Restored from saved state; it gates filling the track-info dialog and, with a pending item,
     * makes onCreate load the playlist with a max age of 0 instead of a day.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being looked up. It is saved in instance state, so a recreation
     * during a lookup restores it and sets needTrackInfo in onCreate.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The list view's scroll state taken in onRestoreInstanceState and applied once in onResume,
     * then set back to null so it is not applied twice.
     */
    private Parcelable listState;
    /**
     * Records a request to show the refresh spinner made before the refresh menu item existed;
     * onCreateOptionsMenu replays it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * The refresh action item, or null when the menu is not built yet or the refresh action was
     * removed; the spinner methods key on it.
     */
    private MenuItem refreshMenuItem;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * One-shot request for updateListView to start track 0 when the service is idle or stopped on
     * another playlist; it is cleared once both playlist and service exist.
     */
    boolean needsPlaylistSync;
    /**
     * Set true in onRetainNonConfigurationInstance and false in every onPause.
     */
    private boolean retainingConfiguration;
    /**
     * Whether the track arrays need expanding by the manager. It decides whether onRestart reloads
     * or re-expands and whether onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Used to post the dismiss and unable-to-get-info tasks so they run after onPrepareDialog has
     * returned, not inside it.
     */
    private final Handler handler = new Handler();
    /**
     * The display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
    private ServiceConnection audioCacheConnection = new Radio22125CacheServiceConnection(this);
    /**
     * Started when playback is paused and stopped on Preparing, Playing and Stopped; each stop is
     * followed by making timeCurrentView visible again.
     */
    ProgressTimer positionTicker = new ProgressTimer(new BlinkTask(this));
    /**
     * Posted with a one-second delay by updatePlaybackUi while the service reports playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);
    /**
     * Looked up lazily by the receiver; onStop drops it so a recreated view is found again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * At most one cache-state sync runs: updateListView cancels the previous task before starting
     * a new one, and onStop cancels the last.
     */
    private CacheStateSyncTask cacheSyncTask;
    /**
     * Resolves drawable ids by name; onCreate uses it for the "button_grid" action bar icon.
     */
    private static ResourceLookup actionBarStyler = new ResourceLookup();
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Added to list row positions to get playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected.
     */
    private int listOffset;
    /**
     * onDestroy clears both its image and background drawables and drops the reference.
     */
    private ImageView albumArtView;
    /**
     * Cached title view. Setting it to null forces a new lookup and also lets updatePlaybackUi set
     * the title again, since it writes the title only when this is null.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle, kept even when the view is missing. It is saved and
     * restored with instance state and compared with R.string.no_track by the receiver.
     */
    String statusText;
    /**
     * Scroll position of the track-info dialog, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The values shown in the track-info dialog; each is saved and restored across recreation, and
     * an empty or null value hides that field's rows.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Builds "title (album, artist, year)" and leaves out empty parts along with their commas.
     * Title "Song", album "A", no artist and year "1999" gives "Song (A, 1999)"; with only an
     * artist it gives "Song (Artist)"; with none of the three there are no parentheses at all.
     */
    private String buildNowPlayingText(AudioItem track) {
        String nowPlaying = "";
        String trackName = "";

        if (track != null) {
            trackName = track.getTitle();
            if (trackName != null && trackName.length() > 0) {
                nowPlaying = trackName;
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // The parentheses are opened only when at least one of album, artist or year is
                // non-empty, so a bare title never ends in "()".
                if (haveAlbum || haveArtist || haveYear) {
                    nowPlaying += " (";

                    if (haveAlbum) {
                        nowPlaying += album;

                        if (haveArtist)
                            nowPlaying += ", " + artist;
                        if (haveYear)
                            nowPlaying += ", " + year;
                    }
                    else if (haveArtist) {
                        nowPlaying += artist;
                        if (haveYear)
                            nowPlaying += ", " + year;
                    }
                    else if (haveYear) {
                        nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                // A shareable URI is appended after a space: "Song (A)" becomes "Song (A) "
                // followed by the URI. This applies only to titled tracks.
                if (track.hasShareableUri())
                    nowPlaying += (nowPlaying.length() > 0 ? " " : "") + track.getUri();
            }
            else {
                // Without a title, the URI alone becomes the text, with no album, artist or year
                // and no second copy of the URI appended.
                String trackFileName = track.getUri();
                if (trackFileName != null && trackFileName.length() > 0) {
                    trackName = track.getUri();
                    nowPlaying = trackName;
                }
            }
        }

        // Formatted through R.string.listening_to. A null track, or one with neither title nor
        // URI, gives an empty string so callers can fall back.
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and for ringtones isNoGsmPhone true. Only then is SetRingtoneService started with
     * the item, the playlist folder and the RingtoneManager type. Each failed check shows its own
     * toast.
     */
    private void setItemAsSound(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem track = null;

            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex))
                    track = playlist.getItem(trackIndex);

                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isNoGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", track);
                        ringtoneIntent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // getSoundTypeName throws for types other than the three RingtoneManager constants;
            // every caller in this class passes one of those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Radio22125_playlist.json if it is no older than maxAgeMillis. The
     * answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
     * expand the playlist instead. onCreate passes one day, or 0 when track info is being shown or
     * fetched.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.action.LOAD",
                null, this, Radio22125_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22125_playlist.json");
        loadIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only hands it the current playlist. It
     * then restarts the cache-state sync, restores the scroll position saved by savePosition, and
     * performs the one-shot playback sync.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio22125));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The previous sync is cancelled before a new one starts so two tasks never update
            // cache state at once; with no cache service bound, no sync runs.
            if (cacheService != null) {
                if (cacheSyncTask != null)
                    cacheSyncTask.cancel(true);
                cacheSyncTask = new CacheStateSyncTask();
                cacheSyncTask.radio = this;
                cacheSyncTask.execute();
            }

            // Restores the row index and pixel offset written by savePosition; with nothing saved
            // both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean offLastTrack = audioService.isIdle();

                // Reads as offLastTrack || (stopped && !playlistIsPlaying): an idle service always
                // restarts at track 0, while a stopped one does so only when it holds a different
                // playlist.
                if (offLastTrack || audioService.isStopped() && !playlistIsPlaying)
                    playTrack(0);

                // Cleared whenever playlist and service both exist, even when no track was
                // started, so the sync happens at most once per request.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to this playlist and to the service's current playlist, then stores its
     * enum name under PLAYLIST_MODE in the shared "AudioActivity" preferences with a synchronous
     * commit. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);

        Playlist servicePlaylist = null;

        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showMessage(message);
    }

    /**
     * Unlike setPlaylistMode, the repeat mode is set on the service itself rather than on the
     * service's playlist; it is persisted under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showMessage(message);
    }

    /**
     * Empty or null messages are ignored, so callers can pass null to change a mode silently.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is shown when both views exist. Pause shows only when playing
     * is true and the service holds this playlist, so playback of another playlist leaves play
     * visible here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the audio cache holds a file for the given track URI.
     */
    boolean isTrackCached(String uri) {
        // Returns false when no cache service is bound or the URI is null or empty; otherwise it
        // checks whether the file at the cache service's path for that URI exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter to be set, which updateListView does. It sets the playlist cursor,
     * hands the playlist to the service and starts it with a TRACK_INDEX extra, then refreshes the
     * UI directly when bound or binds first when not.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        if ((AudioItem)getListAdapter().getItem(position) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                audioService.setAutoPlay(false);

                // startService keeps the service running on its own even after this activity
                // unbinds; the intent uses the service's own play action and class.
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", position);
                startService(i);
                // Dropping the cached view lets the next updatePlaybackUi write the new track's
                // title.
                trackTitleView = null;

                if (!isServiceBound) {
                    // serviceBinding marks the bind as in flight so onStart does not issue a
                    // second one and onStop still unbinds it.
                    serviceBinding = true;
                    bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Looks up the view on first use; if the layout has no time_current view, the text is dropped.
     */
    void setTimeText(String time) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);

        if (timeCurrentView != null)
            timeCurrentView.setText(time);
    }

    /**
     * Maps the three RingtoneManager types to display names used in toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * statusText is recorded before the view lookup, so the text survives in saved state even when
     * no title view is present.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a trackless playlist with the fixed id and current modes, hands it to the manager
     * through a static setter, and sends EXPAND with the four track resource arrays. It also asks
     * the manager to save to the JSON file afterwards and shows the refresh spinner. If building
     * fails, a toast is shown and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio22125_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist p = builder.setId("Radio22125/radio_playlist_163243_130378_22125")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (p != null) {
            // The playlist goes to the manager through a static setter rather than the intent; the
            // receiver reads the result back with getCurrentPlaylist.
            Radio22125_PlaylistManager.setCurrentPlaylist(p);

            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", R.array.Radio22125_track_files);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio22125_track_titles);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio22125_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio22125_track_types);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22125_playlist.json");
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Fallback order: the local playlist's mode, then the service's mode, and SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and its top edge in pixels; a row scrolled 20 px off the top
     * gives top = -20, so setSelectionFromTop restores the exact offset. An empty list saves top
     * 0. The player state name and current index are saved too when a playlist exists.
     */
    private void savePosition() {
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when both objects exist and the service's playlist is the same playlist as this
     * one, whether or not it is playing.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playlistEqualsServicePlaylist = audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
        return playlistEqualsServicePlaylist;
    }

    /**
     * Returns true when there is no TelephonyManager or the device reports any phone type other
     * than PHONE_TYPE_NONE.
     */
    private boolean isNoGsmPhone() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return result;
    }

    /**
     * Text comes from the service's now-playing text (skipped when it equals R.string.no_track)
     * plus the current item's shareable URI. Otherwise it comes from this playlist's current item,
     * and finally from the app title. For example, a service with no title but a shareable URI
     * shares just the URI.
     */
    private Intent createShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, trackTitle);

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.hasShareableUri()) {
                if (shareText.length() > 0)
                    shareText += " ";

                shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();

            shareText = buildNowPlayingText(item);
        }

        // Any path that yields empty text falls back to "listening to" plus the action bar title,
        // so the shared text is never empty.
        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, themeId);
            shareText = getString(R.string.listening_to, appName);
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        return i;
    }

    /**
     * Shows the spinner now when the refresh item exists; otherwise it defers by setting
     * startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a spinner asked for before the menu existed is not
     * shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. The title is written only when
     * trackTitleView is null, as it is after onStop or playTrack. A position of -1 shows "0:00".
     * Each call made while playing posts one more delayed positionUpdater run.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int currentPosition = audioService.getPosition();

                if (currentPosition != -1)
                    setTimeText(TimeFormatter.format(currentPosition));
                else
                    setTimeText("0:00");

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter and sends SAVE for the
     * same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.action.SAVE",
                null, this, Radio22125_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22125_playlist.json");
        Radio22125_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the superclass, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Event handler for the on-screen buttons.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();

            if (i == R.id.play) {
                // Play resumes at the playlist's current index, or index 0 when there is no
                // playlist, and passes player type 3 both on the service and in the intent.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    Intent si = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    si.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    si.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    startService(si);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    Intent si = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(si);
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    Intent si = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(si);
                }
            } else if (i == R.id.prev) {
                // isPlayingThisPlaylist being true guarantees audioService is non-null here.
                // Otherwise only the local cursor moves and rows are redrawn, without touching
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent si = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(si);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent si = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(si);
                } else if (playlist != null) {
                    // Outside playback, next advances the local cursor with ExpandMode.MANUAL.
                    playlist.next(ExpandMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else if (i == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist it is
                // treated as OFF, so the first press always sets ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

    /**
     * The item id holds the list row position, as set in onCreateContextMenu, and the group id
     * selects the action. An id of -1 or an unknown group goes to the superclass. Every known
     * group returns true even when its guards stop it from doing anything.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;
        int itemIndex = menuItem.getItemId();

        if (itemIndex != -1) {
            // Row position plus listOffset gives the playlist index that the cases below use.
            itemIndex += listOffset;

            switch (menuItem.getGroupId()) {
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is its current track; other rows are ignored.
                case 16: // Pause
                    result = true;
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(itemIndex)) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            Intent si = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(si);
                        }
                    }
                    break;
                case 17: // Stop
                    result = true;
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(itemIndex)) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            Intent si = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(si);
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the chosen track.
                case 14:
                    result = true;
                    playTrack(itemIndex);
                    break;
                case 15:
                    result = true;
                    playTrack(itemIndex);
                    break;
                // Resets a track to its start. For the current track of this playlist it seeks the
                // service to 0 and clears cached progress; for any other track it only clears
                // cached progress. Rows are redrawn only if one of those happened.
                case 18:
                    result = true;
                    if (audioService != null && playlist != null) {
                        boolean playlistEqualsServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean selectedCurrentTrack = playlistEqualsServicePlaylist && playlist.isCurrentIndex(itemIndex);
                        boolean updatePlaylist = false;

                        if (selectedCurrentTrack) {
                            updatePlaylist = true;
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null)
                                cacheService.setProgress(playlist.getCacheKey(itemIndex), 0);
                        }
                        else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getCacheKey(itemIndex), 0);
                                updatePlaylist = true;
                            }
                        }

                        if (updatePlaylist) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19: // Delete
                    result = true;
                    // Deletes the cached file directly when the cache service is bound, otherwise
                    // by sending a DELETE intent to AudioCacheService.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemIndex);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(track.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                case 11: // Download and play
                    result = true;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemIndex);
                        // Only downloadable tracks that are not live streams are fetched; the
                        // third download argument and the AUTOPLAY extra both carry true here and
                        // false in the plain download case.
                        boolean canDownload = track != null && track.isDownloadable() && !track.getTrackType().isLiveStream();

                        if (canDownload) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(), false, true);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12: // Download
                    result = true;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemIndex);
                        boolean canDownload = track != null && track.isDownloadable() && !track.getTrackType().isLiveStream();

                        if (canDownload) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(), false, false);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13: // Cancel download
                    result = true;
                    // Cancelling needs the bound cache service; without it the request is dropped.
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(itemIndex);
                        if (track != null)
                            cacheService.cancelDownload(track.getUri());
                    }
                    break;
                case 1:
                    result = true;
                    // Each sound action also requires its flag, so a stale menu item does nothing
                    // after its flag is cleared.
                    if (canSetRingtone) {
                        setItemAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    result = true;
                    if (canSetNotificationSound) {
                        setItemAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    result = true;
                    if (canSetAlarmSound) {
                        setItemAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    result = true;

                    // Builds share text for the chosen item rather than the current track, falling
                    // back to the app title when the item has neither title nor URI.
                    if (canShare) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemIndex);

                            if (item != null) {
                                String shareText = buildNowPlayingText(item);

                                if (shareText.length() == 0) {
                                    String appName = ActionBarHelper.getTitle(this, themeId);
                                    shareText = getString(R.string.listening_to, appName);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    result = true;

                    // Stores the item and shows the pending dialog; the lookup itself is started
                    // in onPrepareDialog for DIALOG_TRACK_INFO_PENDING.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);

                        if (item != null) {
                            if (!item.getTrackType().isLiveStream()) {
                                pendingTrackInfoItem = item;
                                showDialog(DIALOG_TRACK_INFO_PENDING);
                            }
                            else {
                                pendingTrackInfoItem = item;
                                showDialog(DIALOG_TRACK_INFO_PENDING);
                            }
                        }
                    }

                    break;
                default:
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else
            result = super.onContextItemSelected(menuItem);

        return result;
    }

    /**
     * Inflates the radio controls, wires the buttons, theme and context menu, restores saved
     * state, then chooses how the playlist is obtained. The activity's display rotation is
     * recorded last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        boolean needTrackInfo = false;

        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);

        if (controls != null) {
            // An inflated id of -1 (View.NO_ID) lets the inflated root keep the id from its own
            // layout.
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(-1);
            View baseView = controls.inflate();

            if (baseView == null) {
                controls.setVisibility(View.GONE);
            }
            else {
                TextView baseTitleView = (TextView)baseView.findViewById(R.id.track_title);

                if (baseTitleView != null) {
                    try {
                        // If the colour cannot be parsed, the title keeps its layout colour.
                        baseTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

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

        // The theme is resolved only once; the action bar is then configured with the
        // "button_grid" drawable and that theme.
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    actionBarStyler.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            // An ARGB value with alpha 0x7f, so the frosting is roughly half transparent.
            bgFrosting.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A saved pending item means a lookup was interrupted, which makes the playlist load
            // below use max age 0.
            if (pendingTrackInfoItem != null)
                needTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // The restored title is written at once, before any service has connected.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;

        // When the manager is idle, an expandable playlist is loaded from its saved JSON and
        // anything else is built straight from the resource arrays. When the manager is busy, the
        // running job's broadcast will deliver the playlist, so only flags are set and the spinner
        // is shown during expansion.
        if (!Radio22125_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio22125_track_types, R.array.Radio22125_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // One day normally; 0 when track info is shown or pending.
                loadPlaylist(!showingTrackInfo && !needTrackInfo ?
                        DateUtils.DAY_IN_MILLIS : 0);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setId("Radio22125/radio_playlist_163243_130378_22125")
                        .setTracks(this, R.array.Radio22125_track_files,
                                R.array.Radio22125_track_titles,
                                R.array.Radio22125_track_descriptions,
                                R.array.Radio22125_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListView(listView);
            }
        }
        else {
            // On a fresh start the expandable flag is computed; a recreated instance keeps the
            // values restored above.
            if (savedInstanceState == null)
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
                        R.array.Radio22125_track_types, R.array.Radio22125_track_files);

            if (Radio22125_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the hardware buttons to control the music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Each item id is the row position, not the playlist index, because onContextItemSelected adds
     * listOffset itself. Nothing is added for rows outside the playlist. The ringtone entry needs
     * isNoGsmPhone as well as canSetRingtone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) info;
        int trackIndex = itemInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem track = playlist.getItem(trackIndex);

            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // The track-info entry is added only when the item exists; a missing item still
                // gets the generic header and the other entries.
                menu.add(6, itemInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (canSetRingtone && isNoGsmPhone())
                menu.add(1, itemInfo.position, 0,
                        R.string.audio_context_menu_ringtone);

            if (canSetNotificationSound) {
                menu.add(2, itemInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (canSetAlarmSound) {
                menu.add(3, itemInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (canShare) {
                menu.add(4, itemInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The pending dialog is an indeterminate progress dialog whose cancel is handled by
     * DownloadCancelListener. The track-info dialog inflates trackInfoView, whose fields
     * onPrepareDialog fills each time the dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;

        switch (id) {
            case DIALOG_TRACK_INFO_PENDING: {
                ProgressDialog pd = new ProgressDialog(this);
                d = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DownloadCancelListener(this));
                break;
            }
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                d = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ConfirmClickListener(this))
                        .setOnCancelListener(new Radio22125ProgressCancelListener(this))
                        .create();

                break;
            case DIALOG_ABOUT:
                d = DialogFactory.create(this);
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    /**
     * The share intent is built once at menu creation, so it reflects the track at that moment.
     * The refresh item is kept only when needRefreshAction is set, and a deferred spinner request
     * is replayed once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);

            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)menuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The default options are inflated after the radio menu, so their items follow it.
        mi.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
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
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        // An unfinished lookup is cancelled so its callback does not reach a destroyed activity.
        if (trackInfoTask != null) {
            boolean retval = true;

            trackInfoTask.cancel(retval);
            trackInfoTask = null;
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
     * Row position plus listOffset gives the playlist index; negative results are ignored and the
     * superclass is still called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        switch (id) {
            // The scroll position is saved before expanding so updateListView can restore it when
            // the expanded playlist arrives.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            // The shuffle items change the mode silently but leave handled false, so
            // ActionBarHelper and then the superclass also receive them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items count as handled only when a playlist exists; without one the mode is
            // not changed and the item falls through.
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
            // This item only shows the "no current track" toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent si = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(si);
                }
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                break;
        }

        // Items not handled here go first to ActionBarHelper, then to the superclass.
        if (!handled)
            handled = ActionBarHelper.handleOptionsItem(this, item);

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Saving on every pause keeps the stored scroll position current for updateListView.
        savePosition();
        retainingConfiguration = false;
    }

    PendingTask pendingLoad;

    /**
     * DIALOG_TRACK_INFO is filled only when showingTrackInfo is set and the view exists.
     * DIALOG_TRACK_INFO_PENDING starts the lookup for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null) {
                        // An empty or null title shows the "track has no title" text instead of a
                        // blank.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleText.setText(trackInfoTitle);
                        else
                            titleText.setText(getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    // Artist, album, year, Shoutcast and description follow the same rule: a
                    // non-empty value shows its heading, divider line and text, while an empty or
                    // null value hides all three.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            if (sv != null) {
                                // Posted rather than run now, so the scroll is applied after this
                                // method has finished filling the texts.
                                sv.post(new ScrollToTask(this, sv));
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case DIALOG_TRACK_INFO_PENDING:
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // The track's description goes with the info looked up for it.
                    trackInfoDescription = item.getDescription();
                    if (!item.getTrackType().isLiveStream()) {
                        pendingTrackInfoItem = item;
                        ItemMetadataCallback cb = new ItemMetadataCallback(this, item);

                        // Asset items are read locally through a file descriptor, other stored
                        // items go through RemoteInfoTask, and live streams go through
                        // RemoteFetchTask with a playback callback.
                        if (item.isAsset()) {
                            trackInfoTask = new MetadataTask(cb);

                            try {
                                String filename = item.getUri();
                                // A missing playlist is treated as an I/O failure, so it takes the
                                // same cleanup path as a missing asset.
                                if (playlist == null)
                                    throw new IOException("No playlist");
                                String folder = playlist.getFolder();
                                // With folder "radio" and URI "a.mp3" the asset opened is
                                // "radio/a.mp3"; a null or empty folder leaves the URI unchanged.
                                if (folder != null && !"".equals(folder))
                                    filename = folder + "/" + filename;
                                AssetFileDescriptor afd = getAssets().openFd(filename);
                                MetadataTask t = (MetadataTask)trackInfoTask;
                                t.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                // On failure the task and item are cleared, and the dismiss task
                                // is posted so it runs after onPrepareDialog returns.
                                Runnable r = new DismissDialogTask(this, item);

                                if (handler != null)
                                    handler.post(r);
                            }
                        } else {
                            RemoteInfoTask t = new RemoteInfoTask(cb);
                            trackInfoTask = t;
                            t.execute(item.getUri());
                        }
                    }
                    else {
                        pendingTrackInfoItem = item;
                        PlaybackMetadataCallback cb = new PlaybackMetadataCallback(this, item);
                        RemoteFetchTask t = new RemoteFetchTask(cb);
                        trackInfoTask = t;
                        t.execute(item.getUri());
                    }
                }
                else {
                    // The dialog was shown without a pending item, for example after the item was
                    // set to null, so a task reporting that no info is available is posted.
                    Runnable r = new UnableToGetInfoTask(this);

                    if (handler != null)
                        handler.post(r);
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
        // Only expandable playlists are refreshed. An EXPANDED status expands again and a SAVED
        // status reloads with a one-day max age; any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio22125_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs after the list has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume without a new saved state keeps the
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list's scroll state is captured here and is also kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The pending item is written only when a lookup is running, so onCreate can tell whether
        // it was interrupted.
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only when the dialog is showing; otherwise the last
        // stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);

            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // The dialog texts are always written, null included, and are restored in onCreate.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor binding, so repeated onStart calls during a pending
        // bind do not bind twice.
        if (!isServiceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // The bindService result is kept, so an accepted bind makes later onStart calls skip
        // binding.
        if (!cacheServiceBound)
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);

        // Each receiver is created and registered only when its field is null, and onStop sets the
        // fields back to null, so each is registered at most once per start.
        if (audioServiceReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, f);
        }

        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, f);
        }

        if (playlistReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);

            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, f);
        }

        // Refreshes controls for a service that is already connected; for a new bind the
        // connection callback updates them later.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio22125_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds a completed or pending bind. serviceBinding is reset together with
        // isServiceBound.
        if (isServiceBound || serviceBinding) {
            // The bind flags are cleared only inside this block, next to the unbind.
            unbindService(audioServiceConnection);
            isServiceBound = false;
            serviceBinding = false;
        }

        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again and updatePlaybackUi
        // rewrites the title.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any deferred spinner request.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /** The image of the item whose track info is shown. */
    String trackInfoImage;

    static String getLogTag() {
        return "Radio22125";
    }

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Returns whether the track's file exists in the audio cache.
     */
    static boolean isItemPlaying(Radio22125 radio, String uri) {
        return radio.isTrackCached(uri);
    }

    final void refreshPlayerControls() {
        updatePlaybackUi();
    }

    final void refreshPlaylistView() {
        updateListView(getListView());
    }

    /**
     * After this, cache actions use intents instead of direct calls, and cache syncs stop being
     * started.
     */
    final void onCacheServiceDisconnected() {
        cacheService = null;
    }

    /** The lookup is over: its task and item are let go. */
    final void savePlaylistState() {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /**
     * Receiver used to receive messages from the audio service.
     */
    static class AudioServiceReceiver extends
            BroadcastReceiver {
        final Radio22125 activity;

        AudioServiceReceiver(Radio22125 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service holds this playlist, so playback of
            // other playlists never changes this screen.
            String action = intent.getAction();

            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                    // The STATE extra must name a PlayerState constant, because valueOf throws for
                    // anything else.
                    PlayerState state = PlayerState.valueOf(stateString);

                    switch (state) {
                        // Preparing shows the new now-playing text, switches to the pause button
                        // and resets the seek bar and time to zero.
                        case Preparing:
                            if (activity.audioService != null)
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            activity.updatePlayPauseButtons(true);

                            if (activity.positionTicker != null && activity.timeCurrentView != null) {
                                activity.positionTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            activity.setTimeText("0:00");
                            break;
                        // On stop the title is cleared unless it shows the "no track" text, and
                        // the controls return to play at 0:00.
                        case Stopped:
                            if (activity.seekBar == null)
                                activity.seekBar =
                                        (SeekBar) activity.findViewById(R.id.seekbar);

                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);

                            activity.setTimeText("0:00");
                            activity.updatePlayPauseButtons(false);

                            if (activity.positionTicker != null && activity.timeCurrentView != null) {
                                activity.positionTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                                activity.setTrackTitle("");
                            break;
                        // Playing refreshes time and title through updatePlaybackUi, which also
                        // schedules the position updater.
                        case Playing: {
                            activity.updatePlaybackUi();

                            activity.updatePlayPauseButtons(true);

                            if (activity.positionTicker != null && activity.timeCurrentView != null) {
                                activity.positionTicker.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case Paused:
                            activity.updatePlayPauseButtons(false);

                            // The ticker runs only while paused; every other state stops it.
                            if (activity.positionTicker != null)
                                activity.positionTicker.start();
                            break;
                        default:
                            break;
                    }

                    // Rows are redrawn after every state change so they show the new player state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek bar is looked up again after onStop dropped it, as on Stopped.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) {
                        // The same SEEK_POSITION value drives both the seek bar and the time text;
                        // a missing extra counts as position 0.
                        int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");

                    // An empty text becomes "no track". A non-empty one is blanked while the
                    // service is stopped and the title is not already "no track", which keeps a
                    // stopped track's title from coming back.
                    if (nowPlaying != null && nowPlaying.length() != 0) {
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                    else {
                        nowPlaying = activity.getString(R.string.no_track);
                    }

                    activity.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");

                    // Errors replace the track title; a missing message leaves the title as it is.
                    if (errorMessage != null)
                        activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the manager's load, expand, save and error broadcasts and installs the resulting
     * playlist into the activity and, when it matches, into the service.
     */
    static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio22125 activity;

        PlaylistManagerReceiver(Radio22125 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when a service exists and either
                // has no playlist or holds the same playlist as the old local one.
                boolean servicePlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                // A loaded playlist always starts with repeat OFF and keeps the activity's current
                // playlist mode.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio22125_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    if (activity.audioService != null && newPlaylist != null) {
                        boolean updateService = true;
                        Playlist p = activity.audioService.getPlaylist();
                        if (p != null) {
                            Playlist.checkState();
                            // When the service's playlist differs from the new one but is the same
                            // playlist, the current track is carried over. It uses the service's
                            // index if that still points at the playing item, otherwise it looks
                            // the item up in the new list by item and then by URI. An index of -1
                            // or an out-of-range index leaves the new list's cursor unchanged.
                            if (!p.matches(activity.playlist)) {
                                if (p.isSamePlaylist(newPlaylist)) {
                                    int trackIndex = p.getCurrentIndex();
                                    AudioItem serviceItem = activity.audioService.getCurrentItem();

                                    if (trackIndex == -1 || !AudioItem.isSameItem(p.getItem(trackIndex), serviceItem)) {
                                        serviceItem = activity.audioService.getCurrentItem();
                                        if (serviceItem != null) {
                                            trackIndex = newPlaylist.indexOf(serviceItem);

                                            if (trackIndex == -1) {
                                                trackIndex = newPlaylist.indexOf(serviceItem.getUri());
                                            }
                                        }
                                        else
                                            trackIndex = -1;
                                    }

                                    if (newPlaylist.isValidIndex(trackIndex))
                                        newPlaylist.setCurrentIndex(trackIndex);
                                }
                                else {
                                    // A different playlist is left alone in the service.
                                    updateService = false;
                                }
                            }

                            // The new playlist takes the service's player state so its rows show
                            // the right play status.
                            if (updateService)
                                newPlaylist.setPlayerState(activity.audioService.getState());
                        }

                        if (updateService) {
                            activity.audioService.setPlaylist(newPlaylist);
                            activity.audioService.setPlayerType(3);
                        }
                    }

                    activity.updateListView(activity.getListView());
                    // The loaded playlist is saved again right away, after the list is updated.
                    activity.savePlaylist();

                    // A service that had no playlist, or had the old version of this one, is given
                    // the new playlist even when the check above left it alone.
                    if (servicePlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }

                    activity.updatePlaybackUi();
                    // When the service holds this playlist and is paused, the ticker is restarted
                    // for the new list.
                    boolean paused = activity.audioService != null && activity.isPlayingThisPlaylist() &&
                            activity.audioService.getState() == PlayerState.Paused;

                    if (paused) {
                        if (activity.positionTicker != null)
                            activity.positionTicker.start();
                    }
                }
            }
            else if ("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed or stale load falls back to expanding from the resource arrays.
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same reconciliation as PLAYLIST_LOADED, but without saving, since the expand
                // request already asked the manager to save, and without restarting the ticker.
                boolean servicePlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Radio22125_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    if (activity.audioService != null && newPlaylist != null) {
                        boolean updateService = true;
                        Playlist p = activity.audioService.getPlaylist();
                        if (p != null) {
                            Playlist.checkState();
                            if (!p.matches(activity.playlist)) {
                                if (p.isSamePlaylist(newPlaylist)) {
                                    int trackIndex = p.getCurrentIndex();
                                    AudioItem serviceItem = activity.audioService.getCurrentItem();

                                    if (trackIndex == -1 || !AudioItem.isSameItem(p.getItem(trackIndex), serviceItem)) {
                                        serviceItem = activity.audioService.getCurrentItem();
                                        if (serviceItem != null) {
                                            trackIndex = newPlaylist.indexOf(serviceItem);

                                            if (trackIndex == -1) {
                                                trackIndex = newPlaylist.indexOf(serviceItem.getUri());
                                            }
                                        }
                                        else
                                            trackIndex = -1;
                                    }

                                    if (newPlaylist.isValidIndex(trackIndex))
                                        newPlaylist.setCurrentIndex(trackIndex);
                                }
                                else {
                                    updateService = false;
                                }
                            }

                            if (updateService)
                                newPlaylist.setPlayerState(activity.audioService.getState());
                        }

                        if (updateService) {
                            activity.audioService.setPlaylist(newPlaylist);
                            activity.audioService.setPlayerType(3);
                        }
                    }

                    activity.updateListView(activity.getListView());

                    if (servicePlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(3);
                    }
                }

                // The spinner is hidden even when no expanded playlist was handed back.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.mivorio.dev130378.app163243.Radio22125.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING has an effect
                // here, hiding the spinner, and a missing status is ignored.
                String statusName = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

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

    static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio22125 activity;

        SetRingtoneReceiver(Radio22125 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action));
            else if ("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action));
        }
    }

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PENDING = 3;
}
