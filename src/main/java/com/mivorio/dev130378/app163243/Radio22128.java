/*
 * A list screen that shows a radio playlist built from resource arrays, plays it through a bound
 * audio service, and offers context-menu actions such as ringtones, sharing, caching and track
 * info. onStart binds the audio and cache services and registers three receivers; onStop saves,
 * unbinds and unregisters them, so broadcasts reach the screen only between those calls. The
 * playlist is either built directly in onCreate or requested from a playlist manager service,
 * whose static current playlist is the handoff point for load, expand and save. Package-visible
 * fields such as audioService, playlist, seekBar, positionTimer and statusText are shared with the
 * receivers and helper classes.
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
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio22128 extends SherlockListActivity implements View.OnClickListener {
    /**
     * This is the bundle key for the item whose track info is being fetched. onCreate treats its
     * presence as a fetch in progress.
     */
    private static final String GETTING_TRACK_INFO_TAG = "GettingTrackInfo";
    private static boolean sEnabled = true;
    /**
     * The file name sent to the playlist manager for loading and expanding; savePlaylistToStorage
     * spells the same name out.
     */
    private static final String PLAYLIST_FILENAME = "Radio22128_playlist.json";
    /**
     * Resolves drawable IDs by resource name, as onCreate does for the action bar's home button.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();
    /**
     * Posted on the time view one second after refreshPlaybackState finds the service playing.
     */
    Runnable positionUpdater;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private boolean retainingConfig;
    /**
     * These six fields hold the track info dialog's values. They are saved and restored through
     * the bundle, and onPrepareDialog hides each row whose value is null or empty.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose info is being fetched. It is saved in the bundle so a recreated screen can
     * resume the fetch, and cleared once the lookup ends or the asset cannot be opened.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, which onDestroy cancels.
     */
    TrackInfoTask loadTask;
    private ImageView backgroundView;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * The last text given to the title view. It is kept even when the view is missing, saved as
     * StatusText, and compared with the no_track text by the receivers.
     */
    String statusText;
    /**
     * Set in the constructor, with ringtone, notification and alarm off and share on. Each flag
     * gates both its context menu entry and its action.
     */
    private boolean ringtoneEnabled;
    private boolean alarmEnabled;
    private boolean notificationEnabled;
    private boolean shareEnabled;
    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean showShare;
    boolean locked;
    /**
     * Restarted by each updateList while the cache service is bound, and cancelled in onStop.
     */
    private AsyncLoader loader;
    private View trackInfoView;
    /**
     * The refresh menu item, or null until the menu exists or when there is no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Records a progress request made before the menu existed, so onCreateOptionsMenu can show it
     * once the item is there.
     */
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * This field is not assigned anywhere in the class, so it stays 0 and list positions equal
     * playlist indexes.
     */
    private int headerOffset;
    PendingTask pendingTask;
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme.
     */
    int themeId;
    boolean serviceBound;
    /**
     * Set when bindService is called and cleared with serviceBound in onStop. While either flag is
     * set, onStart does not bind again.
     */
    private boolean serviceBinding;
    /**
     * Created with the activity and used by onPrepareDialog to post the fallback runnables of a
     * failed info fetch.
     */
    private final Handler handler;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * List scroll state taken from the bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    private int rotation;
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;
    ProgressTimer positionTimer;
    private PlayerType playerType;
    private Toast toast;
    /**
     * Set to false in onCreate. While true, updateList may restart playback at track 0; it clears
     * the flag after checking.
     */
    boolean needsSync;
    boolean pendingRefresh;
    private Radio22128$AudioServiceReceiver audioReceiver;
    private Radio22128$SetRingtoneReceiver ringtoneReceiver;
    private Radio22128$PlaylistManagerReceiver playlistReceiver;
    boolean showingTrackInfo;
    int scrollY;

    /**
     * The service connections, position timer and updater are created once per activity instance.
     * playerType holds STREAM until onStart reads the preference.
     */
    public Radio22128() {
        super();
        themeId = -1;
        playlist = null;
        playerType = PlayerType.STREAM;
        serviceBound = false;
        serviceBinding = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        showShare = false;
        locked = false;
        handler = new Handler();
        rotation = -1;
        audioConnection = new PlaybackServiceConnection2(this);
        cacheConnection = new AudioCacheServiceConnection(this);
        positionTimer = new ProgressTimer(new PlaybackListener(this));
        positionUpdater = new PositionUpdaterRunnable(this);
        toast = null;
    }

    /**
     * Asks the manager service to load the stored playlist, with maxAgeMillis passed as
     * MAX_AGE_MILLISECS. onCreate and onRestart pass 0 or 86400000 ms (24 hours). The receiver
     * handles the LOADED and NOT_LOADED broadcasts that come back.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent svc = new Intent("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.LOAD", null,this, Radio22128_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        svc.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(svc);
    }

    /**
     * The view is looked up again when the cached reference is null, because onStop and playItem
     * clear it.
     */
    void setTrackTitle(String title) {
        statusText = title;
        TextView tv = trackTitleView;
        if (tv == null) {
            tv = (TextView) findViewById(R.id.track_title);
            trackTitleView = tv;
        }
        if (tv != null) {
            tv.setText(statusText);
        }
    }

    /**
     * Looks up the time view lazily, like setTrackTitle, and ignores the call when the layout has
     * no such view.
     */
    void setTimeText(String timeText) {
        TextView tv = timeCurrentView;
        if (tv == null) {
            tv = (TextView) findViewById(R.id.time_current);
            timeCurrentView = tv;
        }
        if (tv != null) {
            tv.setText(timeText);
        }
    }

    /**
     * The mode is set on both the screen's playlist and the service's playlist, which may be the
     * same object. It is stored under PLAYLIST_MODE in the AudioActivity preferences, and a toast
     * appears only for a non-empty message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unlike setPlaylistMode, repeat reaches the service through its own setRepeatMode rather than
     * through the service's playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index, not a live stream,
     * and phone support for ringtones. The first failure shows a toast. soundKind is 1, 2 or 4,
     * the codes getTypeName accepts. The SetRingtoneService reply goes to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int soundKind) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Object[] args = new Object[] { getTypeName(soundKind) };
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, args), Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    Object[] args = new Object[] { getTypeName(soundKind) };
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, args), Toast.LENGTH_LONG).show();
                } else if ((!isPhoneCapable()) && soundKind == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", soundKind);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A single Toast is reused, so quick successive messages replace its text instead of queueing
     * separate toasts.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * The playlist's index is set first so the service starts on the tapped track. The adapter
     * index matches the playlist index because headerOffset stays 0.
     */
    private void playItem(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // With no item or no bound service, only the playlist's current index changes.
        AudioItem selected = (AudioItem) getListAdapter().getItem(index);
        if (selected != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoPlay(false);
            Class cls = audioService.getClass();
            Intent intent = new Intent(audioService.getPlayAction(), null, this, cls);
            intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next refreshPlaybackState load the
            // service's now-playing text, because it sets the title only when this reference is
            // null.
            trackTitleView = null;
            // Without a binding, the play intent doubles as the bind intent, and the refresh waits
            // for the connection instead of running now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * The first call creates the adapter; later calls swap its playlist. The cache loader is
     * restarted only while the cache service is bound. The scroll position savePreferences stored
     * is restored, and a pending needsSync may restart playback.
     */
    void updateList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio22128));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            if (cacheService != null) {
                if (loader != null)
                    loader.cancel(true);
                loader = new AsyncLoader();
                loader.radio = this;
                loader.execute();
            }
            // listIndex and listTop come from savePreferences; with nothing stored both are 0, the
            // top of the list.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }
            if (needsSync && playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                boolean isSame = playlist.isSamePlaylist(p);
                // Parsed as preparing || (isActive() && !isSame): a service that is loading
                // always restarts at track 0. A started service restarts only when it holds a
                // different playlist.
                if (audioService.getState() == PlayerState.Preparing || audioService.isActive() && !isSame) {
                    playItem(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * The playlist is published as the manager's current one before the SAVE request starts. The
     * manager answers with PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylistToStorage() {
        Intent svc = new Intent("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.SAVE", null,this, Radio22128_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22128_playlist.json");
        Radio22128_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
    }

    /**
     * Builds an empty playlist carrying only the id, modes and owner; unlike onCreate's builder it
     * adds no tracks. The resource array IDs are sent so the manager can fill it.
     * SAVE_AFTER_EXPANDING asks the manager to store the result, and the progress shown here is
     * hidden by the receiver.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio22128_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setId("Radio22128/radio_playlist_163243_130378_22128")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(this.getClass().getName())
            .build();
        if (newPlaylist != null) {
            Radio22128_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", R.array.Radio22128_track_files);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio22128_track_titles);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio22128_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio22128_track_types);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expandIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If the build fails, the list is redrawn with whatever playlist the screen already
            // holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView lv = getListView();
            updateList(lv);
        }
    }

    /**
     * Saves the first visible row and its top offset so updateList can pass them to
     * setSelectionFromTop. For example, row 5 scrolled 30 px up stores listIndex 5 and listTop
     * -30. The playlist's player state and current index are saved too.
     */
    private void savePreferences() {
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();
        lv = getListView();
        View v = lv.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    PlayerState state = playlist.getPlayerState();
                    editor.putString("playerState", state.name());
                    index = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", index);
                }
                editor.commit();
            }
        }
    }

    /**
     * Maps the sound codes used by setAsSound and onContextItemSelected to display names: 1
     * ringtone, 2 notification, 4 alarm. Any other code throws IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String kind = "";
        switch(type) {
        case 1:
            kind = getString(R.string.ringtone);
            break;
        case 2:
            kind = getString(R.string.notification_sound);
            break;
        case 4:
            kind = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return kind;
    }

    /**
     * The screen's playlist decides first. Without one, the service's mode is used, and SEQUENTIAL
     * applies when no service is bound.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                }
            }
        }
        return mode;
    }

    /**
     * This is the gate for every receiver update: it is true only when a service is bound, the
     * screen has a playlist, and isSamePlaylist matches it with the service's playlist.
     */
    final boolean isAudioActive() {
        boolean active = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist p = audioService.getPlaylist();
                active = playlist.isSamePlaylist(p);
            }
        }
        return active;
    }

    /**
     * A phone type of 0 is TelephonyManager.PHONE_TYPE_NONE. A missing TelephonyManager is treated
     * as phone-capable.
     */
    private boolean isPhoneCapable() {
        boolean capable = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == 0) {
            capable = false;
        }
        return capable;
    }

    /**
     * Acts only while the service holds this screen's playlist. The title is reloaded only when
     * the cached title view was cleared, a position of -1 shows "0:00", and the updater is posted
     * only while playing. The buttons are updated whenever the playlist matches, even for an
     * inactive service.
     */
    final void refreshPlaybackState() {
        if (audioService != null) {
            if (isAudioActive()) {
                boolean active = audioService.isActive();
                if (active) {
                    if (trackTitleView == null) {
                        String trackTitle = audioService.getNowPlayingText();
                        setTrackTitle(trackTitle);
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        String timeString = TimeFormatter.format(position);
                        setTimeText(timeString);
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(positionUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
        }
    }

    /**
     * Visibility 8 is View.GONE and 0 is View.VISIBLE. Pause shows only when playing is true and
     * the service holds this playlist. For example, playing on another playlist still shows play
     * and hides pause.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean active = playing && isAudioActive();
        ImageButton button = playButton;
        if (button == null) {
            button = (ImageButton)findViewById(R.id.play);
            playButton = button;
        }
        if (button != null) {
            int visibility = active ? 8 : 0;
            button.setVisibility(visibility);
        }
        ImageButton pause = pauseButton;
        if (pause == null) {
            pause = (ImageButton)findViewById(R.id.pause);
            pauseButton = pause;
        }
        if (pause != null) {
            int visibility = active ? 0 : 8;
            pause.setVisibility(visibility);
        }
    }

    // True when the cache service holds a downloaded file for the given URI.
    boolean isCached(String uri) {
        // The null and empty checks short-circuit before getFilePath is called.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Builds the "listening to" text for an item. With a title it reads as title, an optional
     * bracket of album, artist and year, then the name if the item has one. For example, title
     * "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". Without a title only
     * the name is used. A null item, or one with neither title nor URI, gives an empty string.
     */
    private String nowPlayingText(AudioItem item) {
        String trackTitle = "";
        if (item != null) {
            trackTitle = item.getTitle();
            // Without a title, the bare URI is used, with no album details and no shareable-URI
            // check.
            if (trackTitle == null || trackTitle.length() <= 0) {
                String title = item.getUri();
                if (title == null || title.length() <= 0) {
                    trackTitle = "";
                } else {
                    trackTitle = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    trackTitle = trackTitle + " (";
                    if (haveAlbum) {
                        trackTitle = trackTitle + album;
                        if (haveArtist) {
                            trackTitle = trackTitle + ", " + artist;
                        }
                        if (haveYear) {
                            trackTitle = trackTitle + ", " + year;
                        }
                    } else if (haveArtist) {
                        trackTitle = trackTitle + artist;
                        if (haveYear) {
                            trackTitle = trackTitle + ", " + year;
                        }
                    } else if (haveYear) {
                        trackTitle = trackTitle + year;
                    }
                    trackTitle = trackTitle + ")";
                }
                if (item.hasShareableUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle = trackTitle + item.getUri();
                }
            }
        }
        Object[] args = new Object[] { trackTitle };
        // Callers test for the empty result: the share paths then fall back to the app title.
        return trackTitle.length() > 0 ? getString(R.string.listening_to, args) : "";
    }

    /**
     * With an active service, the share text is its now-playing text, unless that equals no_track,
     * followed by the current item's shareable URI. Otherwise it is built from the screen
     * playlist's current item. The app title is the last fallback, and the text is sent as a
     * plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!trackTitle.equals(noTrack)) {
                    Object[] args = new Object[] { trackTitle };
                    text = getString(R.string.listening_to, args);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else {
            if (playlist != null) {
                int index = playlist.getCurrentIndex();
                if (index != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    text = nowPlayingText(item);
                }
            }
        }
        if (text.length() == 0) {
            String applicationTitle = ActionBarHelper.getTitle(this, themeId);
            Object[] arguments = new Object[] { applicationTitle };
            text = getString(R.string.listening_to, arguments);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * If the menu is not built yet, the request is remembered so onCreateOptionsMenu can show the
     * progress later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * The remembered request is cleared even when the menu item is missing, so a later menu build
     * does not show stale progress.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist over and starts the play action at the playlist's current index, or
     * 0 without a playlist. Prev and next go to the service only while it holds this playlist.
     * Otherwise they move the local selection and redraw the list. The two mode boxes toggle
     * shuffle and cycle repeat.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {

                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(3);
                        Class cls = audioService.getClass();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, cls);
                        int index = 0;
                        if (playlist != null) {
                            index = playlist.getCurrentIndex();
                        }
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", index);
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }

            } else if (id == R.id.pause) {

                    if (audioService != null) {
                        Class cls = audioService.getClass();
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, cls);
                        startService(intent);
                    }

            } else if (id == R.id.stop) {

                    if (audioService != null) {
                        Class cls = audioService.getClass();
                        Intent intent = new Intent(audioService.getStopAction(), null, this, cls);
                        startService(intent);
                    }

            } else if (id == R.id.prev) {

                    if (isAudioActive()) {
                        Class cls = audioService.getClass();
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, cls);
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

            } else if (id == R.id.next) {

                    if (isAudioActive()) {
                        Class cls = audioService.getClass();
                        Intent intent = new Intent(audioService.getNextAction(), null, this, cls);
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            // Local stepping passes ExpandMode.MANUAL to next, while the playlists
                            // built here use AUTOMATIC.
                            playlist.next(ExpandMode.MANUAL);
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

            } else if (id == R.id.indicator_shuffle_box) {

                    PlaylistMode mode = getPlaylistMode();
                    // Any mode other than SEQUENTIAL, shuffle included, turns shuffle off.
                    if (mode == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }

            } else if (id == R.id.indicator_repeat_box) {

                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist
                    // it counts as OFF, so the first tap sets ONE_TRACK on the service.
                    RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                    switch(mode) {
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

            }
        }

    }

    /**
     * onCreateContextMenu stores the list position as the item ID and the action as the group, so
     * the offset is added back here. Groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track
     * info, 11 and 12 download, 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 restart,
     * 19 delete cached file. An unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            // A known group reports handled even when its flag is off and nothing happens.
            handled = true;
            position += headerOffset;
            int group = item.getGroupId();
            switch(group) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(position, 1);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(position, 2);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    // Group 3 maps to sound code 4, the alarm kind in getTypeName.
                    setAsSound(position, 4);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            // Shares the selected item's text rather than the playing track's;
                            // empty text falls back to the app title, as createShareIntent does.
                            String trackTitle = nowPlayingText(selected);
                            if (trackTitle.length() == 0) {
                                String applicationTitle = ActionBarHelper.getTitle(this, themeId);
                                Object[] arguments = new Object[] { applicationTitle };
                                trackTitle = getString(R.string.listening_to, arguments);
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", trackTitle);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        boolean stream = selected.getTrackType().isLiveStream();
                        pendingItem = selected;
                        // showDialog(3) brings up the progress dialog, and onPrepareDialog starts
                        // the fetch for pendingItem.
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    // Groups 11 and 12 differ only in the autoplay value, true or false. Both skip
                    // live streams and items that cannot be downloaded. Without a bound cache
                    // service, the request goes out as a DOWNLOAD intent instead.
                    if (selected != null && selected.isDownloadable()) {
                        if (!selected.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                AudioCacheService acs = cacheService;
                                String uri = selected.getUri();
                                acs.download(uri, false, true);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                String uri = selected.getUri();
                                svc.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", uri);
                                svc.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                                startService(svc);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        boolean cacheable = selected.isDownloadable();
                        if (cacheable) {
                            boolean stream = selected.getTrackType().isLiveStream();
                            if (!stream) {
                                if (cacheService != null) {
                                    String uri = selected.getUri();
                                    cacheService.download(uri, false, false);
                                } else {
                                    Intent svc = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    String uri = selected.getUri();
                                    svc.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", uri);
                                    svc.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                    startService(svc);
                                }
                            }
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null) {
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent to fall back on.
                    if (cacheService != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            String uri = selected.getUri();
                            cacheService.cancelDownload(uri);
                        }
                    }
                }
                break;
            case 14:
                playItem(position);
                break;
            case 15:
                playItem(position);
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    Playlist p = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(p)) {
                        // Pause and stop reach the service only for the playlist's current track
                        // while the service holds this playlist.
                        boolean playstream = playlist.isCurrentIndex(position);
                        if (playstream) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            Class cls = audioService.getClass();
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, cls);
                            startService(intent);
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    Playlist p = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(p)) {
                        boolean playstream = playlist.isCurrentIndex(position);
                        if (playstream) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            Class cls = audioService.getClass();
                            Intent intent = new Intent(audioService.getStopAction(), null, this, cls);
                            startService(intent);
                        }
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updateAdapter = false;
                    Playlist p = audioService.getPlaylist();
                    // For the service's current track, playback seeks to 0 and the cached progress
                    // is reset. For any other track only the cached progress is reset, and that
                    // needs the cache service.
                    if (playlist.isSamePlaylist(p) && playlist.isCurrentIndex(position)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        updateAdapter = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                        updateAdapter = true;
                    }
                    if (updateAdapter) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        if (cacheService != null) {
                            String uri = selected.getUri();
                            cacheService.deleteCachedFile(uri);
                        } else {
                            Intent svc = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            String uri = selected.getUri();
                            svc.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", uri);
                            startService(svc);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controls stub is inflated into radio_controls. Passing -1, View.NO_ID, to
        // setInflatedId leaves the inflated view's own ID in place.
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView trackTitleText = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitleText != null) {
                    // ColorParser.parse may throw IllegalArgumentException; the title then keeps
                    // its layout color.
                    try {
                        int color = ColorParser.parse("#bebebe");
                        trackTitleText.setTextColor(color);
                    } catch (IllegalArgumentException e1) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            ImageButton play = (ImageButton)findViewById(R.id.play);
            playButton = play;
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            ImageButton pause = (ImageButton)findViewById(R.id.pause);
            pauseButton = pause;
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            ImageButton stop = (ImageButton)findViewById(R.id.stop);
            stopButton = stop;
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int homeButton = themeHelper.getDrawableId(this, "button_grid");
            ActionBarHelper.configure(actionBar, false, homeButton);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        View histView = findViewById(R.id.background_frosting);
        if (histView != null) {
            histView.setBackgroundColor(2134061875);
        }
        boolean isGettingTrackInfo = false;
        // Restores what onSaveInstanceState wrote. A saved pendingItem marks an info fetch in
        // progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            AudioItem item = savedInstanceState.getParcelable(GETTING_TRACK_INFO_TAG);
            if (item != null) {
                pendingItem = item;
                isGettingTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsSync = false;
        // While the manager is busy, its broadcast will deliver the playlist, so no new request is
        // made here; only a fresh start recomputes expandability.
        boolean loading = Radio22128_PlaylistManager.isLoading(this);
        if (!loading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio22128_track_types, R.array.Radio22128_track_files);
            // An expandable playlist is loaded through the manager. A fixed one is built here from
            // the resource arrays and shown at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                // While track info is shown or being fetched, reload regardless of the stored playlist's age.
                long maxAge = 0L;
                if (!showingTrackInfo && !isGettingTrackInfo) {
                    maxAge = 86400000L;
                }
                loadPlaylist(maxAge);
            } else {
                Playlist p = new PlaylistBuilder(this)
                    .setId("Radio22128/radio_playlist_163243_130378_22128")
                    .setTracks(this, R.array.Radio22128_track_files, R.array.Radio22128_track_titles, R.array.Radio22128_track_descriptions, R.array.Radio22128_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(this.getClass().getName())
                    .build();
                playlist = p;
                updateList(lv);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio22128_track_types, R.array.Radio22128_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running gets its progress indicator back.
            boolean expanding = Radio22128_PlaylistManager.isExpanding(this);
            if (expanding) {
                showRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys set the music volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            int angle = d.getRotation();
            rotation = angle;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Entries are added only for a valid playlist index. They carry the raw list position as
        // their ID, and onContextItemSelected adds the offset again.
        int position = info.position + headerOffset;
        if (playlist != null) {
            boolean valid = playlist.isValidIndex(position);
            if (valid) {
                AudioItem selected = playlist.getItem(position);
                if (selected != null) {
                    String title = selected.getTitle();
                    menu.setHeaderTitle(title);
                    // The track info entry appears only when the item exists, and the ringtone
                    // entry needs both the flag and a phone-capable device.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    boolean phoneCapable = isPhoneCapable();
                    if (phoneCapable) {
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

    /**
     * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it. Dialog 3
     * is the progress shown while an info fetch runs, and its cancel listener gets the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                .setOnCancelListener(new TrackInfoCancelListener(this))
                .create();
            break;
        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListenerAlt(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        int res = R.menu.radio_list_options_menu;
        inflater.inflate(res, menu);
        // The share intent is built once, when the menu is created, so it reflects the track
        // playing at that moment.
        if (showShare) {
            int id = R.id.share;
            MenuItem shareItem = menu.findItem(id);
            if (shareItem != null) {
                ActionProvider provider = shareItem.getActionProvider();
                ShareActionProvider shareProvider = (ShareActionProvider) provider;
                String fileName = "share_history.xml";
                shareProvider.setShareHistoryFileName(fileName);
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            int id = R.id.share;
            menu.removeItem(id);
        }
        res = R.menu.default_options_menu;
        inflater.inflate(res, menu);
        // refreshItem is kept only when a refresh action is wanted, and any progress requested
        // before this point is shown now.
        if (needRefreshAction) {
            int id = R.id.refresh;
            refreshItem = menu.findItem(id);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            int id = R.id.refresh;
            menu.removeItem(id);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        // Dropping the service reference makes every later callback skip its service work.
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored.
        int index = position + headerOffset;
        if (index >= 0) {
            playItem(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
        // The shuffle items leave handled false, so after the mode is set the item is also passed
        // to ActionBarHelper and super.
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
        case R.id.refresh:
            // The scroll position is saved before expanding so updateList can restore it when the
            // expanded playlist arrives.
            savePreferences();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // The no_current_track toast is shown whether or not a playlist exists.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Preferences are written on every pause, so the scroll position and current track survive
        // the screen being stopped or killed.
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 gets the saved track fields, but only while showingTrackInfo is set. The title
        // falls back to track_has_no_title. For each of artist, album, year, shoutcast and
        // description, a null or empty value hides its heading, divider line and text.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            titleText.setText(trackTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                }
                View header = null;
                View line = null;
                TextView field = null;
                if (trackInfoView != null) {
                    header = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    field = (TextView)trackInfoView.findViewById(R.id.artist_text);
                }
                if (trackArtist != null) {
                    if (trackArtist.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackArtist);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (field != null) {
                        field.setVisibility(View.GONE);
                    }
                }
                header = null;
                line = null;
                field = null;
                if (trackInfoView != null) {
                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    field = (TextView)trackInfoView.findViewById(R.id.album_text);
                }
                if (trackAlbum != null) {
                    if (trackAlbum.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackAlbum);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (field != null) {
                        field.setVisibility(View.GONE);
                    }
                }
                header = null;
                line = null;
                field = null;
                if (trackInfoView != null) {
                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    field = (TextView)trackInfoView.findViewById(R.id.year_text);
                }
                if (trackYear != null) {
                    if (trackYear.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackYear);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (field != null) {
                        field.setVisibility(View.GONE);
                    }
                }
                header = null;
                line = null;
                field = null;
                if (trackInfoView != null) {
                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    field = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                }
                if (trackShoutcast != null) {
                    if (trackShoutcast.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackShoutcast);
                            field.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (field != null) {
                        field.setVisibility(View.GONE);
                    }
                }
                header = null;
                line = null;
                field = null;
                if (trackInfoView != null) {
                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    field = (TextView)trackInfoView.findViewById(R.id.description_text);
                }
                if (trackDescription != null) {
                    if (trackDescription.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackDescription);
                            field.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The scroll runs after the current layout pass, once the
                                // description text has been measured.
                                sv.post(new ScrollToBottomRunnable(this, sv));
                            }
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (field != null) {
                        field.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // onPrepareDialog runs on every showDialog(3), so each call starts a new fetch.
            // Streams use RemoteFetchTask, assets a MetadataTask on the opened asset, and other
            // items RemoteInfoTask.
            AudioItem selected = pendingItem;
            if (selected != null) {
                boolean stream = selected.getTrackType().isLiveStream();
                if (stream) {
                    pendingItem = selected;
                    TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, selected);
                    RemoteFetchTask task = new RemoteFetchTask(callback);
                    loadTask = task;
                    String uri = selected.getUri();
                    task.execute(new String[] { uri });
                } else {
                    pendingItem = selected;
                    Handler h = handler;
                    TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, selected);
                    boolean local = selected.isAsset();
                    if (local) {
                        MetadataTask task = new MetadataTask(callback);
                        loadTask = task;
                        try {
                            String uri = selected.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path; for example,
                            // folder "audio" and URI "a.mp3" give "audio/a.mp3".
                            if (path != null && !"".equals(path)) {
                                uri = path + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // fallback runnable is posted, so it runs after this dialog
                            // preparation finishes.
                            loadTask = null;
                            pendingItem = null;
                            if (h != null) {
                                Runnable runnable = new PlainTrackInfoRunnableAlt(this, selected);
                                h.post(runnable);
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        loadTask = task;
                        String uri = selected.getUri();
                        task.execute(new String[] { uri });
                    }
                }
            } else {
                Handler h = handler;
                // Without a pending item, NoItemRunnable is posted instead of starting a fetch.
                if (h != null) {
                    Runnable item = new NoItemRunnable(this);
                    h.post(item);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. An EXPANDED status expands again, SAVED reloads with a
        // 24-hour age, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio22128_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is only held here; onResume applies it once the list is laid out again.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        // The list state is also kept in the field, so onResume reapplies it if the screen is not
        // destroyed.
        listState = listView.onSaveInstanceState();
        Parcelable state = listState;
        outState.putParcelable("listState", state);
        if (pendingItem != null) {
            String key = GETTING_TRACK_INFO_TAG;
            Parcelable trackInfoItem = pendingItem;
            outState.putParcelable(key, trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // scrollY is refreshed from the scroll view only while the dialog shows; otherwise the
        // last value is saved.
        if (showingTrackInfo) {
            View root = trackInfoView;
            if (root != null) {
                root = trackInfoView.findViewById(R.id.scrollview);
                if (root != null) {
                    scrollY = root.getScrollY();
                    outState.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        PlayerType pt = PodcastPreferences.getPlayerType(this);
        playerType = pt;
        // The service is bound once, with the START action and player type 3, unless a bind is
        // done or pending. playItem may bind instead.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null,
                        this, AudioService.class);
                intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Flag 1 is BIND_AUTO_CREATE, and the flag takes bindService's result, so a failed bind is
        // tried again on the next start.
        if (!cacheServiceBound)
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, 1);
        // Each receiver is registered only if onStop has cleared it, which avoids double
        // registration.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio22128$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio22128$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio22128$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // This catches up with any playback that ran while the receivers were unregistered.
        refreshPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean saving = true;
        // Only an expandable playlist is written back, and not while the manager is already
        // saving.
        if (playlistExpandable) {
            saving = Radio22128_PlaylistManager.isSaving(this);
            if (!saving) {
                savePlaylistToStorage();
            }
        }
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        // A pending bind is undone as well as a finished one, so a connection that arrives after
        // onStop cannot leave the screen bound.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped, so later updates look them up again and
        // refreshPlaybackState reloads the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /** Set while the cache service is bound or its bind is pending. */
    boolean cacheServiceBound;
    /** The link of the item whose track info is shown. */
    String trackInfoLink;

    /** Kept for the helpers that call it; the service's state needs no refresh of its own. */
    static void syncPlayerState() {
    }

    /** The playlist mode a screen starts from. */
    static PlaylistMode applyPlaybackMode() {
        return PlaylistMode.SEQUENTIAL;
    }

    static String formatTime(int millis) {
        // This delegates to the same formatter the receivers use for position text.
        return TimeFormatter.format(millis);
    }

    static void setTimeText(Radio22128 radio, String time) {
        radio.setTimeText(time);
    }

    /** A paused session blinks its time, as a Paused broadcast does. */
    static void showPausedState(Radio22128 radio) {
        radio.updatePlayPauseButtons(false);
        // Shows the play button, then starts the position timer.
        radio.positionTimer.start();
    }

    static void reloadPlaylistState(Radio22128 radio) {
        // Goes through updateList, so a set needsSync may restart playback at track 0.
        radio.updateList(radio.getListView());
    }

    static void restorePlaybackPosition(Radio22128 radio) {
        radio.refreshPlaybackState();
    }

    static void resetCacheState(Radio22128 radio) {
        // Only the reference is dropped; cacheServiceBound stays set, so onStop still unbinds the
        // connection.
        radio.cacheService = null;
    }

    static void resetTrackInfo(Radio22128 radio) {
        // Empty strings make onPrepareDialog hide every row and show track_has_no_title.
        radio.trackTitle = "";
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = "";
        radio.trackInfoLink = "";
        radio.scrollY = 0;
    }

    /** The lookup is over: its task and item are let go. */
    static void prepareTrackInfoDialog(Radio22128 radio) {
        radio.loadTask = null;
        // Once pendingItem is cleared, onSaveInstanceState no longer saves it, so a recreated
        // screen does not restart the fetch.
        radio.pendingItem = null;
    }

    /** The track's description goes with the info read for it. */
    static void refreshTrackInfoViews(Radio22128 radio) {
        // This must run before prepareTrackInfoDialog clears pendingItem; after that the
        // description is left as it was.
        if (radio.pendingItem != null)
            radio.trackDescription = radio.pendingItem.getDescription();
    }
}
