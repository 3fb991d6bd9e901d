/*
 * Runs a list screen for one radio playlist and keeps it in step with a bound audio service, an
 * audio cache service and a playlist manager service. onCreate either builds the playlist straight
 * from resource arrays or, when those are expandable, asks the manager to load a saved JSON copy.
 * The manager's broadcasts then install the result through syncServicePlaylist and refreshList.
 * onStart binds both services and registers three receivers, and onStop undoes each of these and
 * saves an expandable playlist. Buttons, list taps and context menu groups become intents for the
 * audio service, and a track info lookup runs from showDialog(3) through onPrepareDialog.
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

public class Radio22133 extends SherlockListActivity implements android.view.View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it for the drawable id that is passed to
     * ActionBarHelper.configure.
     */
    private static ResourceLookup sThemeHelper;
    private static boolean sUseStaticFlag;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper once, and it
     * is later passed to the action bar and used for the screen title in share texts.
     */
    int themeId;
    /**
     * Rotation of the default display as read at the end of onCreate; it stays -1 when no display
     * is returned.
     */
    private int displayRotation;
    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog and
     * onSaveInstanceState look up its children and skip that work while it is null.
     */
    private View trackInfoView;
    /**
     * Refresh action of the options menu, or null while the menu is not built or has no refresh
     * item; showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * One Toast reused by showToast, which only changes its text, so successive messages go
     * through the same toast.
     */
    private Toast toast;
    /**
     * Found lazily by setTimeText; it is also the view that posts progressRunnable, and the
     * receiver makes it visible again whenever it stops the progress timer.
     */
    TextView timeCurrentView;
    /**
     * Cached by setTrackTitle; playTrack and onStop set it to null, and updatePlaybackUi writes
     * the now-playing text only while it is null, so clearing it makes the next update rewrite the
     * title.
     */
    private TextView trackTitleView;
    private ImageView frostingView;
    /**
     * Both connections are built once in the constructor, so onStop unbinds the same objects that
     * onStart and playTrack bound, as unbindService requires.
     */
    private ServiceConnection audioServiceConnection, audioCacheConnection;
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it when
     * null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Looked up lazily, since these buttons come from the controls layout that onCreate inflates
     * into the view stub.
     */
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * Read together with bindRequested by playTrack, onStart and onStop; onStop clears both after
     * unbinding.
     */
    boolean serviceBound;
    /**
     * refreshInProgress records that progress was asked for before the refresh item existed, and
     * onCreateOptionsMenu replays it; needRefreshAction decides whether the menu keeps the refresh
     * item; playlistExpandable selects the load, expand and save path through the playlist
     * manager.
     */
    private boolean bindRequested, refreshInProgress,
            needRefreshAction, retainingConfiguration, ringtoneAllowed,
            notificationSoundAllowed, alarmSoundAllowed, shareAllowed,
            showShareAction, playlistExpandable;
    /**
     * Found lazily by the audio receiver; onStop sets it to null so it is looked up again after a
     * restart.
     */
    SeekBar seekBar;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
     * then clears it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes, in list taps and in both context
     * menu methods.
     */
    private int listOffset;
    /**
     * Defers the runnables posted from onPrepareDialog(3) until after that method has returned.
     */
    private final Handler handler;
    /**
     * Started when the service pauses on this playlist and stopped on Preparing, Playing and
     * Stopped, each of which also makes the time view visible again.
     */
    ProgressTimer progressUpdater;
    /**
     * Posted by updatePlaybackUi to run one second later while the service plays.
     */
    Runnable progressRunnable;
    /**
     * The running lookup started by onPrepareDialog(3); onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being looked up; onSaveInstanceState stores it under GettingTrackInfo so
     * a recreated screen can carry the lookup on.
     */
    AudioItem pendingTrackInfoItem;
    private PlayerType playerType;
    /**
     * Holds the return value of bindService, so a failed bind is retried on the next onStart and
     * onStop unbinds only after a successful one.
     */
    boolean audioCacheBound;
    /**
     * At most one runs at a time from this screen: refreshList cancels the previous one before
     * starting a new one, and onStop cancels it.
     */
    private CacheRefreshTask2 infoLoadTask;
    PendingTask mediaTask;
    /**
     * When pendingListRestore is true, the next refreshList that finds both a playlist and a
     * service may start track 0, then clears it; showingTrackInfo gates the filling of dialog 2
     * and is saved across recreation.
     */
    boolean pendingListRestore, showingTrackInfo;
    /**
     * Texts of dialog 2's sections; a null or empty value hides that section's heading, line and
     * text in onPrepareDialog. statusText mirrors the title text and is saved under StatusText.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription, statusText;
    /**
     * Vertical scroll of dialog 2's scroll view, sampled in onSaveInstanceState and reapplied by a
     * posted runnable when a description is shown.
     */
    int trackInfoScrollY;
    /**
     * The screen's playlist, null until built or loaded; many handlers compare it with the
     * service's through isSamePlaylist.
     */
    Playlist playlist;
    boolean hasPendingState;
    /**
     * Both service references are null until their connections deliver them; releaseCacheState and
     * onDestroy set them back to null.
     */
    AudioCacheService audioCacheService;
    AudioService audioService;

    static {
        Radio22133.sThemeHelper = new ResourceLookup();
        Radio22133.sUseStaticFlag = true;
    }

    public Radio22133() {
        super();
        // -1 tells onCreate that the theme still has to be resolved.
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationSoundAllowed = false;
        this.alarmSoundAllowed = false;
        // Of the per-row actions only sharing starts enabled; the ringtone, notification and alarm
        // entries are neither added to the context menu nor acted on while their flags are false.
        this.shareAllowed = true;
        this.showShareAction = false;
        this.hasPendingState = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        // The connections and runnables take this screen and live as long as it does, so the same
        // objects are reused for every bind, unbind and post.
        this.audioServiceConnection = new Radio22133AudioServiceConnection(this);
        this.audioCacheConnection = new ServiceCacheConnection(this);
        this.progressUpdater = new ProgressTimer(new BlinkRunnable3(this));
        this.progressRunnable = new ProgressUpdater(this);
    }

    /**
     * Builds the share text for one item. A titled item gives its title with the present parts of
     * artist, album and year in parentheses, followed by the URI when hasShareableUri is true; an
     * untitled item falls back to its URI alone. Example: title Song, artist Band, album Live and
     * no year give Song (Band, Live). A non-empty result is wrapped in the listening_to string.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String value = "";
        if (audioItem != null) {
            value = audioItem.getTitle();
            if (value != null && value.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Only the present parts are joined, each later one after a comma, so neither
                // empty parentheses nor stray commas appear; artist A with year Y and no album
                // gives (A, Y).
                if (hasArtist || hasAlbum || hasYear) {
                    value = value + " (";
                    if (hasArtist) {
                        value += artist;
                        if (hasAlbum) {
                            value = value + ", " + album;
                        }
                        if (hasYear) {
                            value = value + ", " + year;
                        }
                    } else if (hasAlbum) {
                        value += album;
                        if (hasYear) {
                            value = value + ", " + year;
                        }
                    } else if (hasYear) {
                        value += year;
                    }
                    value += ")";
                }
                // The URI follows the title after one space, whether or not parentheses were
                // added.
                if (audioItem.hasShareableUri()) {
                    if (value.length() > 0) {
                        value += " ";
                    }
                    value += audioItem.getUri();
                }
            } else {
                // An untitled item shares its URI alone, without the shareable check, and a
                // missing URI leaves the text empty.
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    value = audioItem.getUri();
                } else {
                    value = "";
                }
            }
        }
        // An empty value or a null item gives the empty string, so callers can fall back.
        return value.length() > 0 ? this.getString(R.string.listening_to, new Object[] { value }) : "";
    }

    /**
     * Hands one playlist item to SetRingtoneService after a series of checks, each failing one
     * ending in a long toast: external storage must be mounted, a playlist must exist, the index
     * must be valid, the item must not be a live stream, and a ringtone (type 1) needs telephony.
     * The type goes into the intent and also picks the label used in the error texts.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state ends in
        // the no-external-storage toast.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which ends in the could-not-get-item toast
                // instead of an exception.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeLabel(ringtoneType) }), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist's folder and the type as extras;
                        // SetRingtoneReceiver is registered for this service's RINGTONE_SET and
                        // ERROR actions.
                        intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                        intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeLabel(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing maxAgeMillis through
     * as MAX_AGE_MILLISECS. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter makes PlaylistManagerReceiver fall back to expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.action.LOAD", null, this, Radio22133_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22133_playlist.json");
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Shows the current playlist, creating the adapter on first use and otherwise handing the
     * existing one the new playlist; then starts a cache refresh task if the cache service is
     * bound, restores the saved list position and handles a pending list restore. A null listView
     * makes it do nothing. It runs after every load and expand and from applyPendingListRestore.
     */
    final void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio22133));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // Any earlier task is cancelled before a new one is started with this screen as its
            // radio, and only while the cache service is bound.
            if (this.audioCacheService != null) {
                if (this.infoLoadTask != null) {
                    this.infoLoadTask.cancel(true);
                }
                this.infoLoadTask = new CacheRefreshTask2();
                this.infoLoadTask.radio = this;
                this.infoLoadTask.execute();
            }
            // listIndex and listTop are the first visible row and its pixel offset written by
            // savePlaybackPosition; both default to 0, the top of the list.
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // A pending restore starts the first track only when the service is idle, or active on
            // another playlist; if it already holds this playlist nothing is restarted. The flag
            // is cleared either way, so it acts at most once.
            if (this.pendingListRestore && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isActive() && !samePlaylist)) {
                    this.playTrack(0);
                }
                this.pendingListRestore = false;
            }
        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist, since these can
     * be different objects, then stores the mode's name under PLAYLIST_MODE in shared preferences
     * and shows the message. A null or empty message shows nothing, which the options menu path
     * relies on.
     */
    private void setShuffleMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Same pattern for repeat: service, screen playlist, REPEAT_MODE preference, then an optional
     * toast. Unlike shuffle, the service gets the mode directly rather than through its playlist.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }

    /**
     * Creates the Toast once with empty text and afterwards only replaces its text, so one toast
     * carries every message; null or empty text shows nothing.
     */
    private void showToast(final String s) {
        if (s != null && s.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText((CharSequence)s);
                this.toast.show();
            }
        }
    }

    /**
     * Shows pause instead of play only when playing is true and the service holds this screen's
     * playlist; in every other case play shows. Once both views are found exactly one of them is
     * visible.
     */
    final void updatePlayButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given URI already has a file in the audio cache.
    final boolean isTrackCached(final String uri) {
        // An unbound cache or a null or empty URI gives false before any path is built, so
        // getFilePath is only called with a bound service and a real URI.
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of index j: marks it current, hands the playlist to the service and sends
     * the play action with TRACK_INDEX j. The item is read from the adapter, so j must be a valid
     * adapter position; with a null item or no service only the current index changes. Without a
     * binding the same intent is used to bind, otherwise the views are refreshed at once.
     */
    final void playTrack(int j) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(j);
        }
        final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(j);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.setPlayerType(3);
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", j);
            this.startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi write the new
            // now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // bindRequested is set first so that onStart does not issue a second bind while this
                // one is pending.
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updatePlaybackUi();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    final void syncServicePlaylist(final Playlist newPlaylist) {
        // When the service holds another object of this same playlist, the new copy takes over the
        // service's current track: the service playlist's own index is used if it still points at
        // the service's current item, otherwise that item is searched in the new copy, first as an
        // item and then by URI. A service playlist of a different playlist returns early and
        // leaves the service unchanged. Otherwise the player state is copied and the new copy
        // replaces the service's.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service playlist's index 3 no longer holds the service's
                    // current item, and that item sits at index 5 of the new copy, so 5 becomes
                    // current. If neither search finds it the index stays -1 and is applied only
                    // if isValidIndex accepts it.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.setPlayerType(3);
        }
    }

    /**
     * Looks the time view up once and reuses it; while the layout has no time_current view every
     * call retries the lookup and writes nothing.
     */
    final void setTimeText(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText((CharSequence)text);
        }
    }

    /**
     * Maps the type codes used by the context menu handler, 1, 2 and 4, to their labels for error
     * toasts; any other code throws IllegalArgumentException, so callers must pass one of these
     * three.
     */
    private String getRingtoneTypeLabel(final int type) {
        String string = null;
        switch (type) {
            case 1:
                string = this.getString(R.string.ringtone);
                break;

            case 2:
                string = this.getString(R.string.notification_sound);
                break;

            case 4:
                string = this.getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return string;
    }

    /**
     * statusText is stored before the view lookup, so it is saved and checked by the Stopped and
     * now-playing handlers even when the title view cannot be found.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText((CharSequence)statusText);
        }
    }

    /**
     * Starts a full rebuild: a playlist with this screen's id, the current shuffle mode and repeat
     * off goes to the manager, together with the four track resource arrays and the request to
     * save the JSON file after expanding. The refresh spinner then shows until PLAYLIST_EXPANDED
     * or an ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast appears and
     * the list is redrawn with the existing playlist.
     */
    final void expandPlaylist () {
        final Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio22133_PlaylistManager.class);
        final Playlist e = new PlaylistBuilder(this).setId("Radio22133/radio_playlist_163243_130378_22133").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
        if (e != null) {

            // The new playlist travels through the manager's static current playlist rather than
            // the intent, and the receiver reads it back with getCurrentPlaylist.
            Radio22133_PlaylistManager.setCurrentPlaylist(e);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", R.array.Radio22133_track_files);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio22133_track_titles);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio22133_track_descriptions);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio22133_track_types);
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22133_playlist.json");
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            this.startService(intent);

            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Prefers the screen's playlist, then the bound service, then SEQUENTIAL, so shuffle starts
     * off before anything is loaded.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the list scroll, as the first visible row and that row's top offset in pixels (0 when
     * the list has no rows), and, when a playlist exists, its player state name and current index,
     * all in this activity's preferences. refreshList reads listIndex and listTop back.
     */
    private void savePlaybackPosition () {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        int top;
        final int i = top = 0;
        final View child = this.getListView().getChildAt(0);
        if (child == null) {
            top = i;
        }
        else {
            top = child.getTop();
        }

        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service is bound and holds this same playlist, whatever its play state,
     * so a paused or stopped service also counts. The audio receiver ignores every broadcast while
     * this is false.
     */
    final boolean isPlayingThisPlaylist () {
        boolean b = false;
        if (this.audioService == null || this.playlist == null) {
            b = false;
        }
        else {
            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                b = true;
            }
        }

        return b;
    }

    /**
     * Treats a missing TelephonyManager as telephony present, and otherwise any phone type other
     * than 0, TelephonyManager.PHONE_TYPE_NONE.
     */
    private boolean hasTelephony () {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        boolean b = false;
        if (telephonyManager == null) {
            b = true;
        }
        else {
            if (telephonyManager.getPhoneType() != 0) {
                b = true;
            }
        }

        return b;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a current service track, the text is
     * listening_to around the service's now-playing text, unless that text is empty or equals
     * no_track, plus the current URI when it is shareable. Otherwise the playlist's current item
     * goes through buildNowPlayingText. If the text is still empty, it shares listening_to around
     * the screen title.
     */
    private Intent createShareIntent () {
        String s = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                if (s.length() > 0) {
                    s += " ";
                }
                s += currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        final String string = (s.length() == 0) ? this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeId) }) : s;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", string);
        return intent;
    }

    /**
     * With the refresh item present, its action view becomes an indeterminate progress bar and the
     * pending flag is cleared; without it, refreshInProgress is set so onCreateOptionsMenu shows
     * the progress once the item exists.
     */
    private void showRefreshProgress () {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        }
        else {
            this.refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag even when there is no refresh item, so a refresh that ends before
     * the menu is built leaves no spinner to replay.
     */
    final void hideRefreshProgress () {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Does nothing unless the service is bound and holds this playlist. With a current track it
     * shows the position, or 0:00 when the position is -1, and while playing posts
     * progressRunnable to run in one second; without a track the time resets to 0:00. The play and
     * pause buttons then follow the service's playing state.
     */
    final void updatePlaybackUi () {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                // Posting needs the time view, so while it is not found the one-second updates are
                // not started from here.
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressRunnable, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes the screen's playlist through the manager's static slot and asks it to write the
     * JSON file; PlaylistManagerReceiver matches a PLAYLIST_SAVED broadcast and takes no action on
     * it.
     */
    final void savePlaylist () {
        final Intent intent = new Intent("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.action.SAVE", null, this, Radio22133_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", "Radio22133_playlist.json");
        Radio22133_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play resends the screen's playlist and its current index, or 0 without a playlist, so
     * pressing play can move the service onto this playlist. Pause and stop only send their
     * actions. Prev and next go through the service only when it holds this playlist; otherwise
     * they move the screen's own current index and redraw the list, with a toast when there is no
     * playlist.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.setPlayerType(3);
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int intExtra;
                    if (this.playlist != null) {
                        intExtra = this.playlist.getCurrentIndex();
                    }
                    else {
                        intExtra = 0;
                    }
                    intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", intExtra);
                    intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(ExpandMode.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // turns into SEQUENTIAL.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
                // counts as OFF and moves to ONE_TRACK, which then reaches only the service.
                switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the row's list position, to which listOffset is added to get the playlist
     * index, and the group id selects the action. Every group handled here returns true even when
     * its checks fail and nothing happens, so the superclass only sees unknown groups and the id
     * -1.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        int position = menuItem.getItemId();
        boolean handled;
        if (position == -1) {
            handled = super.onContextItemSelected(menuItem);
        }
        else {
            position += this.listOffset;
            switch (menuItem.getGroupId()) {
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;

                // Track info: the item is remembered and progress dialog 3 is shown;
                // onPrepareDialog for that id starts the lookup.
                case 6:
                    if (this.playlist != null) {
                        final AudioItem infoItem = this.playlist.getItem(position);
                        if (infoItem != null) {
                            infoItem.getTrackType().isLiveStream();
                            this.pendingTrackInfoItem = infoItem;
                            this.showDialog(3);
                        }
                    }
                    handled = true;
                    break;

                // Download with autoplay: with the cache service bound the download is requested
                // directly, otherwise a DOWNLOAD intent with AUTOPLAY true starts the cache
                // service. Live streams and items that are not downloadable are skipped.
                case 11:
                    if (this.playlist != null) {
                        final AudioItem nowItem = this.playlist.getItem(position);
                        if (nowItem != null && nowItem.isDownloadable() && !nowItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(nowItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", nowItem.getUri());
                                intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Same as group 11, but the direct call passes false as its third argument and the
                // intent carries AUTOPLAY false.
                case 12:
                    if (this.playlist != null) {
                        final AudioItem laterItem = this.playlist.getItem(position);
                        if (laterItem != null && laterItem.isDownloadable() && !laterItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(laterItem.getUri(), false, false);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", laterItem.getUri());
                                intent2.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                                this.startService(intent2);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs a bound cache service; unlike download and delete it has no
                // intent fallback.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem cancelItem = this.playlist.getItem(position);
                        if (cancelItem != null) {
                            this.audioCacheService.cancelDownload(cancelItem.getUri());
                        }
                    }
                    handled = true;
                    break;

                // Delete goes to the bound cache service directly or, when it is not bound,
                // through a DELETE intent carrying the item's URI.
                case 19:
                    if (this.playlist != null) {
                        final AudioItem deleteItem = this.playlist.getItem(position);
                        if (deleteItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(deleteItem.getUri());
                            }
                            else {
                                final Intent intent3 = new Intent("com.mivorio.dev130378.app163243.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", deleteItem.getUri());
                                this.startService(intent3);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Both groups play the chosen index through playTrack.
                case 14:
                case 15:
                    this.playTrack(position);
                    handled = true;
                    break;

                // Pause and stop act only on the row that is the current index of the playlist the
                // service holds; any other row does nothing.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.setPlayerType(3);
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    handled = true;
                    break;

                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.setPlayerType(3);
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    handled = true;
                    break;

                // Restart: for the service's current row it seeks to 0 and resets the cached
                // progress; for another row only the cached progress is reset, which needs the
                // cache service. The list is redrawn only when something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.setPlayerType(3);
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            changed = true;
                        }
                        else {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                                changed = true;
                            }
                            else {
                                changed = false;
                            }
                        }
                        if (changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Shares the chosen item's text from buildNowPlayingText, or listening_to with the
                // screen title when that is empty; toasts report a missing item or playlist, and
                // nothing is shared while shareAllowed is false.
                case 4:
                    if (this.shareAllowed) {
                        Intent intent4 = null;
                        if (this.playlist != null) {
                            final AudioItem shareItem = this.playlist.getItem(position);
                            if (shareItem != null) {
                                final String buildNowPlayingText = this.buildNowPlayingText(shareItem);
                                String s;
                                if (buildNowPlayingText.length() == 0) {
                                    s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeId) });
                                }
                                else {
                                    s = buildNowPlayingText;
                                }
                                intent4 = new Intent("android.intent.action.SEND");
                                intent4.setType("text/plain");
                                intent4.putExtra("android.intent.extra.TEXT", s);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent4 != null) {
                            this.startActivity(intent4);
                            handled = true;
                            break;
                        }
                    }
                    handled = true;
                    break;

                // Groups 2, 3 and 1 pass types 2, 4 and 1 to setAsRingtone, each only while its
                // own allowed flag is set.
                case 2:
                    if (this.notificationSoundAllowed) {
                        this.setAsRingtone(position, 2);
                    }
                    handled = true;
                    break;

                case 3:
                    if (this.alarmSoundAllowed) {
                        this.setAsRingtone(position, 4);
                    }
                    handled = true;
                    break;

                case 1:
                    if (this.ringtoneAllowed) {
                        this.setAsRingtone(position, 1);
                    }
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    /**
     * Builds the view, wires the controls, restores the track info and refresh state from a saved
     * bundle, then gets a playlist. If the manager is not loading, an expandable track set is
     * loaded from the saved file and a plain one is built at once from the resource arrays and
     * shown; if it is loading, only the flags are set and its broadcast delivers the result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // True when a lookup or the info dialog was under way before recreation; it shortens the
        // load's maximum age below.
        boolean getTrackInfo = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is inflated with the radio controls; an inflated id of -1, View.NO_ID, lets the
        // inflated view keep its own id.
        ViewStub v = (ViewStub)this.findViewById(R.id.music_controls);
        if(v != null) {
            v.setLayoutResource(R.layout.radio_controls);
            v.setInflatedId(-1);

            View controls = v.inflate();

            if(controls == null) {
                v.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView)controls.findViewById(R.id.track_title);
                if(textView != null) {
                    // If ColorParser throws IllegalArgumentException the title keeps its layout
                    // color.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch(IllegalArgumentException e) {}
                }
            }
        }

        // Play, pause and stop route their clicks to onClick.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if(themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar supportActionBar = this.getSupportActionBar();
        if(supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, Radio22133.sThemeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }

        final ListView listView = this.getListView();
        // Registering the list enables long-press menus built by onCreateContextMenu.
        this.registerForContextMenu((View)listView);

        final View viewById = this.findViewById(R.id.background_frosting);
        if(viewById != null) {
            // An ARGB color whose alpha byte 0x7F makes the frosting about half transparent over
            // the background.
            viewById.setBackgroundColor(0x7F333333);
        }

        // Reads back the keys onSaveInstanceState wrote; the scroll defaults to 0 when absent.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            getTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            // Restoring refreshInProgress makes a spinner that was pending before recreation
            // appear once the new menu exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingListRestore = false;

        if (!Radio22133_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio22133_track_types, R.array.Radio22133_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A lookup in progress or an open info dialog passes a maximum age of 0; otherwise
                // 86,400,000 ms, which is 24 hours, is passed.
                loadPlaylist(!this.showingTrackInfo && !getTrackInfo ? 86400000L : 0L);
            }
            else {
                // A playlist that is not expandable is built synchronously and shown at once,
                // without a round trip through the manager.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio22133/radio_playlist_163243_130378_22133")
                        .setTracks(this,
                                R.array.Radio22133_track_files,
                                R.array.Radio22133_track_titles,
                                R.array.Radio22133_track_descriptions,
                                R.array.Radio22133_track_types)
                            // Set the expansion mode
                            .setExpandMode(ExpandMode.AUTOMATIC)
                            // Set the initial shuffle mode
                            .setPlaylistMode(this.getShuffleMode())
                            // Set the initial repeat mode
                            .setRepeatMode(RepeatMode.OFF)
                            .setOwnerClass(this.getClass().getName())
                            .build();
                refreshList(listView);
            }
        }
        else {
            // While the manager is loading, a fresh start still works out whether the refresh
            // action is needed, whereas a recreated screen keeps the flags it restored; a running
            // expansion shows the spinner again.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio22133_track_types, R.array.Radio22133_track_files);
                this.needRefreshAction = playlistExpandable;
            }

            if(Radio22133_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Offers per-row actions for a valid playlist index. Each item's id is the raw list position,
     * which onContextItemSelected shifts by listOffset again, and its group id names the action.
     * The ringtone entry also needs telephony, while notification, alarm and share depend only on
     * their flags; a row whose item is null gets the generic title and no track info entry.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int position = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            boolean showRingtone = true;
            if (item != null) {
                contextMenu.setHeaderTitle((CharSequence)item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (!this.ringtoneAllowed || !this.hasTelephony()) {
                showRingtone = false;
            }
            if (showRingtone) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is the indeterminate getting-track-info progress, whose cancel goes to
     * CancelTaskListener; dialog 0 comes from DialogFactory; dialog 2 is the track info alert,
     * whose view is kept for onPrepareDialog to fill. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog onCreateDialog = null;
        switch (id) {
            default:
                onCreateDialog = super.onCreateDialog(id);
                break;

            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                onCreateDialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            }

            case 0: {
                onCreateDialog = DialogFactory.create(this);
                break;
            }

            case 2:
                // Managed dialogs are created once and prepared on each showing, so later showings
                // fill this same inflated view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                onCreateDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClickResetListener(this)).setOnCancelListener(new CancelResetListener(this)).create();
                break;
        }
        return onCreateDialog;
    }

    /**
     * Share is kept only while showShareAction is set, with its provider given the current share
     * intent; refresh is kept only while needRefreshAction is set, and a progress request made
     * before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup, drops the pending item and the service reference, and clears
     * the frosting view's drawables so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();
        final AudioService audioService = this.audioService;
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if(this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    /**
     * A tap plays the row's playlist index; a negative index is ignored, and the superclass still
     * sees the tap.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Stop, refresh and share are handled here. Refresh saves the list position before expanding,
     * so the refreshList that follows the expansion can return to it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.savePlaybackPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            // handled stays false, so ActionBarHelper and super also get the shuffle items.
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items count as handled only when a playlist exists; otherwise they
                // fall through to ActionBarHelper and super.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        // The item reaches ActionBarHelper only when this switch did not handle it, and super only
        // when ActionBarHelper did not handle it either.
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saving the list position on every pause lets refreshList return to it after a later load.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackPosition();
        this.retainingConfiguration = false;
    }

    /**
     * For dialog 2 it fills each section, title, artist, album, year, shoutcast and description,
     * from the trackInfo fields; a section with empty text has its heading, divider line and text
     * hidden, while an empty title shows track_has_no_title instead. For dialog 3 it starts the
     * lookup for pendingTrackInfoItem, choosing the task by the item's kind.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set, so a showing while the flag is
            // false keeps the view's previous contents.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    textView.setText((CharSequence)this.trackInfoTitle);
                }
                else {
                    textView.setText((CharSequence)this.getString(R.string.track_has_no_title));
                }
            }

            final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
            final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (viewById != null) {
                    viewById.setVisibility(View.VISIBLE);
                }
                if (viewById2 != null) {
                    viewById2.setVisibility(View.VISIBLE);
                }
                if (textView2 != null) {
                    textView2.setText((CharSequence)this.trackInfoArtist);
                    textView2.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById != null) {
                    viewById.setVisibility(View.GONE);
                }
                if (viewById2 != null) {
                    viewById2.setVisibility(View.GONE);
                }
                if (textView2 != null) {
                    textView2.setVisibility(View.GONE);
                }
            }

            final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
            final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
            final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (viewById3 != null) {
                    viewById3.setVisibility(View.VISIBLE);
                }
                if (viewById4 != null) {
                    viewById4.setVisibility(View.VISIBLE);
                }
                if (textView3 != null) {
                    textView3.setText((CharSequence)this.trackInfoAlbum);
                    textView3.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById3 != null) {
                    viewById3.setVisibility(View.GONE);
                }
                if (viewById4 != null) {
                    viewById4.setVisibility(View.GONE);
                }
                if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
            }

            final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
            final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
            final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (viewById5 != null) {
                    viewById5.setVisibility(View.VISIBLE);
                }
                if (viewById6 != null) {
                    viewById6.setVisibility(View.VISIBLE);
                }
                if (textView4 != null) {
                    textView4.setText((CharSequence)this.trackInfoYear);
                    textView4.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById5 != null) {
                    viewById5.setVisibility(View.GONE);
                }
                if (viewById6 != null) {
                    viewById6.setVisibility(View.GONE);
                }
                if (textView4 != null) {
                    textView4.setVisibility(View.GONE);
                }
            }

            final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (viewById7 != null) {
                    viewById7.setVisibility(View.VISIBLE);
                }
                if (viewById8 != null) {
                    viewById8.setVisibility(View.VISIBLE);
                }
                if (textView5 != null) {
                    textView5.setText((CharSequence)this.trackInfoShoutcast);
                    textView5.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (viewById7 != null) {
                    viewById7.setVisibility(View.GONE);
                }
                if (viewById8 != null) {
                    viewById8.setVisibility(View.GONE);
                }
                if (textView5 != null) {
                    textView5.setVisibility(View.GONE);
                }
            }

            final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
            final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
            final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (viewById9 != null) {
                    viewById9.setVisibility(View.VISIBLE);
                }
                if (viewById10 != null) {
                    viewById10.setVisibility(View.VISIBLE);
                }
                if (textView6 != null) {
                    textView6.setText((CharSequence)this.trackInfoDescription);
                    textView6.setVisibility(View.VISIBLE);
                    // Posting defers the scroll until the view has been laid out with the new
                    // description text.
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                    }
                }
            }
            else {
                if (viewById9 != null) {
                    viewById9.setVisibility(View.GONE);
                }
                if (viewById10 != null) {
                    viewById10.setVisibility(View.GONE);
                }
                if (textView6 != null) {
                    textView6.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // A live stream is fetched by RemoteFetchTask from its URI with a
            // Radio22133StreamInfoCallback; other items use a MetadataLoadedCallback, fed from an
            // asset file descriptor for assets and from the URI otherwise.
            final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
            if (pendingTrackInfoItem != null) {
                if (pendingTrackInfoItem.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = pendingTrackInfoItem;
                    final Radio22133StreamInfoCallback streamInfoCallback = new Radio22133StreamInfoCallback(this, pendingTrackInfoItem);
                    final RemoteFetchTask remoteFetchTask = new RemoteFetchTask(streamInfoCallback);
                    this.trackInfoTask = remoteFetchTask;
                    remoteFetchTask.execute(new String[] { pendingTrackInfoItem.getUri() });
                }
                else {
                    this.pendingTrackInfoItem = pendingTrackInfoItem;
                    final MetadataLoadedCallback metadataCallback = new MetadataLoadedCallback(this, pendingTrackInfoItem);
                    if (pendingTrackInfoItem.isAsset()) {
                        final MetadataTask metadataTask = new MetadataTask(metadataCallback);
                        this.trackInfoTask = metadataTask;
                        try {
                            String path = pendingTrackInfoItem.getUri();
                            // Asset paths are relative to the playlist folder when one is set;
                            // example: folder music and URI a.mp3 open music/a.mp3.
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new PlayTrackRunnable(this, pendingTrackInfoItem));
                            }
                        }
                    }
                    else {
                        final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
                        this.trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[] { pendingTrackInfoItem.getUri() });
                    }
                }
            }
            else if (this.handler != null) {
                this.handler.post(new MetadataErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's status decides what a returning screen does:
     * EXPANDED starts a fresh expand, SAVED a load with the 24-hour maximum age, and any other
     * status nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus status = Radio22133_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Only keeps the list state; applying it waits for onResume.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The info dialog's scroll
     * is sampled and saved only while the dialog shows; otherwise no TrackInfoScrollY is saved and
     * onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", (Parcelable)this.pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless bound or a bind is pending, binds the cache service until a
     * bind succeeds, registers the three receivers when missing, and refreshes the playback views.
     * onStop leaves audioService set, so on a restart this last call works with the earlier
     * reference until the connection delivers the new one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev130378.app163243.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.audioCacheBound) {
            this.audioCacheBound = this.bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            // The audio receiver takes state, now-playing text, position, track and error
            // broadcasts in the DEFAULT category.
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app163243.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless a save is running, cancels the cache
     * task, unbinds, unregisters the receivers, and drops the cached title and seek bar views so
     * they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio22133_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.infoLoadTask != null) {
            this.infoLoadTask.cancel(true);
            this.infoLoadTask = null;
        }
        if (this.serviceBound || this.bindRequested) {
            // Unbinding also covers a pending bind, since bindRequested is set before the bind
            // call; both flags are cleared so the next onStart binds afresh.
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioCacheBound) {
            this.unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

    /** The link of the item whose track info is shown. */
    String trackInfoLink;

    /** Kept for the helpers that call it; the service's state needs no refresh of its own. */
    static void refreshServiceState() {
    }

    /** The playlist mode a screen starts from. */
    static PlaylistMode getDefaultShuffleMode() {
        return PlaylistMode.SEQUENTIAL;
    }

    static String formatTime(final int millis) {
        return TimeFormatter.format(millis);
    }

    static void showTimeText(final Radio22133 radio, final String text) {
        radio.setTimeText(text);
    }

    /** A paused session blinks its time, as a Paused broadcast does. */
    static void resumePausedDisplay(final Radio22133 radio) {
        radio.updatePlayButtons(false);
        radio.progressUpdater.start();
    }

    static void applyPendingListRestore(final Radio22133 radio) {
        radio.refreshList(radio.getListView());
    }

    static void scrollToSavedPosition(final Radio22133 radio) {
        radio.updatePlaybackUi();
    }

    static boolean isItemProtected(final Radio22133 radio, final String uri) {
        return radio.isTrackCached(uri);
    }

    static void releaseCacheState(final Radio22133 radio) {
        radio.audioCacheService = null;
    }

    /**
     * Empties every text of the info dialog and resets its scroll, so onPrepareDialog hides each
     * section until new info is stored.
     */
    static void clearTrackInfo(final Radio22133 radio) {
        radio.trackInfoTitle = "";
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = "";
        radio.trackInfoLink = "";
        radio.trackInfoScrollY = 0;
    }

    /** The lookup is over: its task and item are let go. */
    static void saveTrackInfoState(final Radio22133 radio) {
        radio.trackInfoTask = null;
        radio.pendingTrackInfoItem = null;
    }

    /** The track's description goes with the info read for it. */
    static void applyTrackInfoFields(final Radio22133 radio) {
        if (radio.pendingTrackInfoItem != null)
            radio.trackInfoDescription = radio.pendingTrackInfoItem.getDescription();
    }

    /**
     * Ignores every broadcast unless the service holds this screen's playlist. A state change
     * updates title, buttons, seek bar and time for Preparing, Playing, Paused and Stopped, then
     * redraws the list; position changes move the seek bar and time; now-playing text and errors
     * set the title; TRACK_CHANGED matches no branch that acts.
     */
    static class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio22133 radio;

        AudioServiceReceiver(final Radio22133 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (this.radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                    final String state = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                    // PlayerState.valueOf throws on a missing or unknown state name, so the sender
                    // must put one of the enum's names in the STATE extra.
                    switch (PlayerState.valueOf(state)) {
                        // Preparing shows the new now-playing text, the pause button and a zero
                        // position, and stops the progress timer with the time made visible.
                        case Preparing:
                            if (this.radio.audioService != null) {
                                this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                            }
                            this.radio.updatePlayButtons(true);
                            if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                                this.radio.progressUpdater.stop();
                                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (this.radio.seekBar != null) {
                                this.radio.seekBar.setProgress(0);
                            }
                            this.radio.setTimeText("0:00");
                            break;

                        case Playing:
                            this.radio.updatePlaybackUi();
                            this.radio.updatePlayButtons(true);
                            if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                                this.radio.progressUpdater.stop();
                                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;

                        // Pausing shows the play button and starts the progress timer; Preparing,
                        // Playing and Stopped stop it again.
                        case Paused:
                            this.radio.updatePlayButtons(false);
                            if (this.radio.progressUpdater != null) {
                                this.radio.progressUpdater.start();
                            }
                            break;

                        case Stopped:
                        {
                            if (this.radio.seekBar == null) {
                                this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
                            }
                            if (this.radio.seekBar != null) {
                                this.radio.seekBar.setProgress(0);
                            }
                            this.radio.setTimeText("0:00");
                            this.radio.updatePlayButtons(false);
                            if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                                this.radio.progressUpdater.stop();
                                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            // Stopped clears the title unless it is null or already reads
                            // no_track, so a no_track text stays.
                            if (this.radio.statusText != null && ! this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                                this.radio.setTrackTitle("");
                                break;
                            }
                            break;
                        }

                        default:
                            break;
                    }
                    final BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                    // The time follows the SEEK_POSITION extra, 0 when absent, even when no seek
                    // bar is found.
                    if (this.radio.seekBar == null)
                        this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
                    if (this.radio.seekBar != null) {
                        final int intExtra = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        this.radio.seekBar.setProgress(intExtra);
                        this.radio.setTimeText(TimeFormatter.format(intExtra));
                    }
                    else {
                        final int intExtra2 = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                        this.radio.setTimeText(TimeFormatter.format(intExtra2));
                    }
                }
                else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track; non-empty text arriving while the service is
                    // stopped and the title is not no_track blanks the title, matching the Stopped
                    // handler.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = this.radio.getString(R.string.no_track);
                    }
                    else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && ! this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    this.radio.setTrackTitle(nowPlayingText);
                }
                else if (!"com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {
                    if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                        final String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                        if (stringExtra != null) {
                            this.radio.setTrackTitle(stringExtra);
                        }
                    }
                }
            }
        }
    }

    /**
     * LOADED and EXPANDED install the manager's current playlist with repeat OFF and the current
     * shuffle mode, sync it into the service and redraw the list. LOADED also saves it, refreshes
     * the playback views and restarts the progress timer for a paused service on it, while
     * EXPANDED hides the spinner. NOT_LOADED falls back to expanding, and an ERROR with
     * ERROR_EXPANDING hides the spinner.
     */
    static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio22133 radio;

        PlaylistManagerReceiver(final Radio22133 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // b is worked out against the old playlist before the new copy replaces it: no
                // service gives false, a service with no playlist or with this same playlist gives
                // true, another playlist gives false. When true the new copy is also handed to the
                // service directly.
                boolean b = !(this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode playlistMode = this.radio.getShuffleMode();
                final Playlist playlist = Radio22133_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    this.radio.playlist = playlist;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setPlaylistMode(playlistMode);
                    this.radio.syncServicePlaylist(this.radio.playlist);
                    this.radio.refreshList(this.radio.getListView());
                    // Saving right after the load writes the copy with the repeat and shuffle
                    // modes just applied.
                    this.radio.savePlaylist();
                    if (b) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.setPlayerType(3);
                    }
                    this.radio.updatePlaybackUi();
                    if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused && this.radio.progressUpdater != null) {
                        this.radio.progressUpdater.start();
                    }
                }
            }
            else if ("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                this.radio.expandPlaylist();
            }
            else if ("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same test as for LOADED, also taken before the expanded copy replaces the
                // screen's playlist.
                boolean b2 = !(this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode playlistMode = this.radio.getShuffleMode();
                final Playlist playlist = Radio22133_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    this.radio.playlist = playlist;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setPlaylistMode(playlistMode);
                    this.radio.syncServicePlaylist(this.radio.playlist);
                    this.radio.refreshList(this.radio.getListView());
                    if (b2) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.setPlayerType(3);
                    }
                }
                // The spinner is hidden even when the manager has no playlist to hand back.
                this.radio.hideRefreshProgress();
            }
            else if (!"com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.mivorio.dev130378.app163243.Radio22133.PlaylistManager.broadcast.ERROR".equals(action)) {
                    final String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
                    if (stringExtra != null) {
                        // PlaylistStatus.valueOf throws on a STATUS name outside the enum; of the
                        // known statuses only ERROR_EXPANDING acts.
                        switch (PlaylistStatus.valueOf(stringExtra)) {
                            case ERROR_EXPANDING: {
                                this.radio.hideRefreshProgress();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio22133 radio;

        SetRingtoneReceiver(final Radio22133 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
