/*
 * Runs the list screen for one radio playlist. It shows the tracks, starts, pauses and skips them
 * through a bound AudioService, and offers per-row actions for sound setting, sharing, track info
 * and cache downloads. The playlist is built straight from resource arrays, or, when expandable,
 * obtained through Radio5546_PlaylistManager via LOAD, EXPAND and SAVE intents, with its
 * broadcasts handled by Radio5546$PlaylistManagerReceiver. onStart binds AudioService and
 * AudioCacheService and registers three receivers, and onStop unbinds and unregisters them. Scroll
 * and player state persist in preferences, while track info dialog state persists in the
 * saved-instance Bundle.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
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

public class Radio5546 extends SherlockListActivity implements android.view.View.OnClickListener {

    /**
     * Builds the share text for one item, wrapped in the listening_to format, or "" for an item
     * with neither title nor URI. Example: title
     * "Jazz", year "1959", no album, artist "Trio" gives "Jazz (1959, Trio)". A visible URI is
     * appended after a space.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Starts empty so that a null item yields "".
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                // `title` holds the year tag, so hasTitle means that a year is present.
                String title = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // Only the non-empty tags go in the parentheses, joined by ", " in the order
                // year, album, artist. With no tags, no parentheses are added.
                if (hasTitle || hasAlbum || hasArtist) {
                    nowPlayingText += " (";
                    if (hasTitle) {
                        nowPlayingText += title;
                        if (hasAlbum)
                            nowPlayingText += ", " + album;
                        if (hasArtist)
                            nowPlayingText += ", " + artist;
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasArtist)
                            nowPlayingText += ", " + artist;
                    } else if (hasArtist)
                        nowPlayingText += artist;
                    nowPlayingText += ")";
                }
                // The URI is appended only to titled items and only when hasShareableUri allows
                // it. Example: "Jazz" with year 1959, artist "Trio" and shareable URI u gives
                // "Jazz (1959, Trio) u".
                if (item.hasShareableUri()) {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += item.getUri();
                }
            } else {
                // Without a title the URI is used alone, whether or not it is shareable. A null or
                // empty URI leaves "", so the method returns "".
                nowPlayingText = item.getUri();
                if (nowPlayingText == null || nowPlayingText.length() <= 0)
                    nowPlayingText = "";
                else
                    nowPlayingText = item.getUri();
            }
        }
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, new Object[] {
				nowPlayingText
        }) : "";
    }

    /**
     * Checks the row at position and asks SetRingtoneService to install it as the sound of
     * requestedType. Each failed check shows a toast and stops. requestedType must be 1, 2 or 4,
     * because getSoundTypeName throws for any other value when it builds a failure toast.
     */
    private void setAsSound(int position, int requestedType) {
        // Any external storage state other than "mounted" is refused with a toast that names the
        // sound type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range position becomes a null item and the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position)
                        : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream())
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        new Object[] { getSoundTypeName(requestedType) }),
                                Toast.LENGTH_LONG).show();
                    else if (!hasTelephony() && requestedType == 1)
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    else {
                        // The item, the playlist's folder and the type travel as extras, so the
                        // service gets everything it needs from the intent rather than from this
                        // screen.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev130378.app163243.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_TYPE",
                                requestedType);
                        startService(intent);
                    }
                } else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            new Object[] { getSoundTypeName(requestedType) }),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio5546_PlaylistManager to load the saved playlist file, passing maxAgeInMilliSecs
     * along. onCreate passes 0 while track info is pending or shown. The outcome is handled by
     * Radio5546$PlaylistManagerReceiver, whose PLAYLIST_NOT_LOADED branch falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMilliSecs) {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.LOAD",
                null, this, Radio5546_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                "Radio5546_playlist.json");
        intent.putExtra(
                "com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliSecs);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list. It creates the PlaylistAdapter on first use and
     * swaps its playlist afterwards, so callers set playlist first. It then restarts the
     * cache-state refresh, restores the scroll position saved by savePlayerState and runs a
     * pending auto-play. A null ListView skips all of this.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio5546);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            if (audioCacheService != null) {
                // Only one cache-state refresh runs at a time: the old task is cancelled before
                // its replacement starts, and onStop cancels the last one.
                if (loadTask != null)
                    loadTask.cancel(true);
                loadTask = new CacheStateRefreshTaskAlt();
                loadTask.radio = this;
                loadTask.execute();
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop are written by savePlayerState; with nothing saved, the
                // list starts at row 0 with offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-play starts track 0 when the service is idle, or when it is active on another
            // playlist; while it is active on this playlist nothing starts. Once playlist and
            // service exist, the flag is cleared either way, so it fires at most once.
            if (autoPlayPending && playlist != null
                    && audioService != null) {
                boolean isThisPlaylist = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle()
                        || audioService.isActive()
                        && !isThisPlaylist)
                    playTrack(0);
                autoPlayPending = false;
            }
        }
    }

    /**
     * Applies newMode to the screen's playlist and to the service's playlist, which may be a
     * different object. It stores the mode's name under PLAYLIST_MODE and toasts a non-empty
     * message. A null or empty toastMessage gives a silent change, as the options menu uses.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastMessage) {

        if (playlist != null)
            playlist.setPlaylistMode(newMode);
        Playlist serviceList = audioService != null ? audioService
                .getPlaylist() : null;
        if (serviceList != null)
            serviceList.setPlaylistMode(newMode);
        // Modes go to a named preferences file, separate from the activity's own preferences that
        // hold the scroll position.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Like setPlaylistMode but for RepeatMode: the service is told through its own setRepeatMode
     * rather than through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(newMode);
        if (playlist != null)
            playlist.setRepeatMode(newMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app163243.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the existing
     * toast instead of creating another one.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * When both buttons exist, exactly one is visible. Pause shows only when isPlaying is true and
     * the service holds this screen's playlist; otherwise play shows, so playback of another
     * playlist reads as stopped here. Both buttons are looked up lazily.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only with the cache service bound, a non-empty uri, and an existing file at the path
     * the cache service gives for that uri.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Selects position in the playlist and asks the service to play it. The item is read from the
     * list adapter, which must already be set. A null item or a missing service starts nothing,
     * even though the playlist index has already moved.
     */
    void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem trackInfo = (AudioItem) getListAdapter()
                .getItem(position);
        if (trackInfo != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService
                    .setPlayerType(3);
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.extra.TRACK_INDEX",
                    position);
            startService(intent);
            // Clearing the cached title view makes the following updateNowPlaying re-read the
            // title from the service.
            trackTitleView = null;
            // While not bound, the same play intent is used to bind, and updateNowPlaying runs
            // only when a binding already exists.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(
                        intent,
                        serviceConnection, 1);
            } else
                updateNowPlaying();
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service's list does not match the screen's playlist, the new playlist
                // must be the same playlist as the service's list, or the method returns and the
                // service keeps its list.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist))
                        return;
                    // The service's index is kept while it still points at the service's current
                    // item. Otherwise that item is searched for in the new playlist, first as an
                    // item and then by URI. Example: index 3 holds another item and the current
                    // item is found at 5, so 5 is used; if it is found nowhere, -1 leaves the
                    // index unset.
                    int serviceTrack = serviceList.getCurrentIndex();
                    if (serviceTrack == -1
                            || !AudioItem.isSameItem(serviceList.getItem(serviceTrack),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            serviceTrack = newPlaylist.indexOf(currentItem);
                            if (serviceTrack == -1)
                                serviceTrack = newPlaylist.indexOf(currentItem.getUri());
                        } else
                            serviceTrack = -1;
                    }
                    if (newPlaylist.isValidIndex(serviceTrack))
                        newPlaylist.setCurrentIndex(serviceTrack);
                }
                // The new playlist takes the service's player state whether or not its index was
                // remapped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // When the service has no list, all remapping is skipped and the playlist is handed
            // over directly.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * statusText keeps the title for onSaveInstanceState and for the receivers' no_track
     * comparisons. The view is looked up lazily and found again after onStop clears it.
     */
    void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(statusText);
    }

    /**
     * Maps a sound type to its display name for toasts: 1 ringtone, 2 notification sound, 4 alarm
     * sound; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            default:
                throw new IllegalArgumentException("Invalid type: " + type);

            case 2:
                return getString(R.string.notification_sound);

            case 1:
                return getString(R.string.ringtone);

            case 4:
                return getString(R.string.alarm_sound);
        }
    }

    void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Requests a rebuild of the playlist from the track resource arrays. Before the EXPAND intent
     * goes out, a playlist built without tracks, with this screen's id and modes, becomes the
     * manager's current playlist; the intent itself carries only resource ids, the file name and
     * SAVE_AFTER_EXPANDING. If the builder returns null, a toast shows and the list is rebound
     * with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio5546_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Radio5546/radio_playlist_163243_130378_5546")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio5546_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio5546_track_files);
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio5546_track_titles);
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio5546_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio5546_track_types);
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                    "Radio5546_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs, as the PLAYLIST_EXPANDED and
            // ERROR_EXPANDING branches and onStop do.
            showRefreshProgress();
        } else {
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Order of precedence: the screen's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null)
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        return mode;
    }

    /**
     * Records the first visible row and its top pixel offset for updateListAdapter, plus the
     * playlist's player state name and current index. A first row scrolled partly out of view has
     * a negative top, which setSelectionFromTop later reproduces.
     */
    private void savePlayerState() {
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = firstView != null ? firstView.getTop(): 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False while no service is bound; otherwise true only when the screen's playlist is the same
     * playlist as the service's.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlayingThis = false;
        if (audioService != null) {
            isPlayingThis = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isPlayingThis;
    }

    /**
     * Defaults to true when no TelephonyManager is available. Only a phone type of 0 counts as no
     * telephony, which hides the ringtone menu entry and blocks ringtone requests.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == 0)
            hasTelephony = false;
        return hasTelephony;
    }

    /**
     * Builds the text/plain share intent. When the service has a current track, its now-playing
     * text (unless it is the no_track text) is wrapped in listening_to and its shareable URI is
     * appended; in that case the playlist branch is never tried. Example: text "Jazz" with
     * shareable URI u gives listening_to("Jazz") followed by " u". If nothing comes out,
     * listening_to wraps the action bar title.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, new Object[] { trackTitle });
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, new Object[]{
                ActionBarHelper.getTitle(this, themeId)
            });
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
        return sendIntent;
    }

    /**
     * Before onCreateOptionsMenu has set refreshMenuItem, the request is kept in
     * startProgressWhenReady, and that method starts the spinner once the menu exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    /**
     * Clearing the flag as well stops a later menu creation from starting a spinner that is no
     * longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Refreshes the player display only while the service holds this playlist. The title is
     * fetched only while trackTitleView is null: before the first lookup, or after playTrack or
     * onStop has cleared it. A position of -1 shows "0:00".
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService
                    .hasCurrentTrack()) {
                if (trackTitleView == null) {
                    String statusText = audioService
                            .getNowPlayingText();
                    setTrackTitle(statusText);
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    String currentTime = TimeFormatter.format(currentPosition);
                    setCurrentTimeText(currentTime);
                } else
                    setCurrentTimeText("0:00");
                // progressUpdater is posted on currentTimeView, so without that view nothing is
                // scheduled.
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView
                            .postDelayed(
                                    progressUpdater, 1000L);
            } else
                setCurrentTimeText("0:00");
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The save intent carries only the file name, so the playlist is handed over through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.SAVE",
                null, this, Radio5546_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME",
                "Radio5546_playlist.json");
        Radio5546_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
            // Play hands the screen's playlist to the service and plays its current index, or
            // index 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = playlist != null ? playlist
                            .getCurrentIndex(): 0;
                    intent.putExtra("com.mivorio.dev130378.app163243.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass()));
            } else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()));
            } else if (id == R.id.prev) {
                // Previous goes to the service only while it plays this playlist. Otherwise it
                // only moves the playlist's current index and redraws the rows, without starting
                // playback.
                if (isPlayingThisPlaylist())
                    startService(new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                // Next behaves like previous, moving locally with ExpandMode.MANUAL when the
                // service is not playing this playlist.
                if (isPlayingThisPlaylist())
                    startService(new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass()));
                else if (playlist != null) {
                    playlist.next(ExpandMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL turns it on, and any other mode turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; without a playlist the cycle
                // starts from OFF.
                RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Each menu item's id carries the row position and its group id the action, as set in
     * onCreateContextMenu. listOffset turns a row into a playlist index; for example, row 2 with
     * listOffset 0 acts on playlist item 2. An item id of -1, or an unknown group, goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed;
        int position = item.getItemId();
        if (position != -1) {
            int adjustedPos = listOffset + position;
            switch (item.getGroupId()) {
                // Groups 1, 2 and 3 need their allow flags and map to sound types 1 (ringtone), 2
                // (notification) and 4 (alarm).
                case 1:
                    if (ringtoneAllowed)
                        setAsSound(adjustedPos, 1);
                    break;

                case 2:
                    if (notificationAllowed)
                        setAsSound(adjustedPos, 2);
                    break;

                case 3:
                    if (alarmAllowed)
                        setAsSound(adjustedPos, 4);
                    break;

                case 4:
                    // A shared row uses buildNowPlayingText, falling back to the action bar title
                    // when the item yields no text.
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(adjustedPos);
                            if (item1 != null) {
                                String nowPlayingText = buildNowPlayingText(item1);
                                if (nowPlayingText.length() == 0)
                                    nowPlayingText = getString(
                                            R.string.listening_to,
                                            new Object[] { ActionBarHelper.getTitle(this, themeId)
                                            });
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                case 6:
                    // Group 6 stores the item and opens dialog 3, whose onPrepareDialog starts the
                    // track info lookup for pendingTrackItem.
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(adjustedPos);
                        if (item1 != null) {
                            item1.getTrackType().isLiveStream();
                            pendingTrackItem = item1;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(adjustedPos);
                        // Groups 11 and 12 download only a downloadable, non-live item. The third
                        // download argument matches the AUTOPLAY extra of the fallback DOWNLOAD
                        // intent, which is used when no cache service is bound: true here, false
                        // for group 12.
                        if (item1 != null && item1.isDownloadable()
                                && !item1.getTrackType().isLiveStream())
                            if (audioCacheService != null)
                                audioCacheService.download(item1.getUri(),
                                        false, true);
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev130378.app163243.extra.FROM_URI",
                                        item1.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev130378.app163243.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(adjustedPos);
                        if (item1 != null && item1.isDownloadable()
                                && !item1.getTrackType().isLiveStream())
                            if (audioCacheService != null)
                                audioCacheService.download(item1.getUri(),
                                        false, false);
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev130378.app163243.extra.FROM_URI",
                                        item1.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev130378.app163243.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it this group does
                    // nothing.
                    if (playlist != null
                            && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(adjustedPos);
                        if (item1 != null)
                            audioCacheService
                                    .cancelDownload(item1.getUri());
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both play the row.
                    playTrack(adjustedPos);
                    break;

                case 15:
                    playTrack(adjustedPos);
                    break;

                case 16:
                    // Pause, stop and restart act only on the row that is the current track of the
                    // playlist the service holds; for any other row pause and stop do nothing.
                    if (audioService != null && playlist != null) {
                        boolean pause = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(adjustedPos);
                        if (pause) {
                            audioService
                                    .setPlayerType(3);
                            audioService
                                    .setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean stop = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(adjustedPos);
                        if (stop) {
                            audioService
                                    .setPlayerType(3);
                            audioService
                                    .setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updateRows;
                        boolean restart = playlist
                                .isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(adjustedPos);
                        // Restart seeks the service to 0 and resets the row's cached progress. For
                        // any other row only the cached progress is reset, which needs the cache
                        // service. Rows are redrawn whenever something changed.
                        if (restart) {
                            audioService
                                    .setPlayerType(3);
                            audioService
                                    .setAutoPlay(false);
                            audioService
                                    .seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(
                                        playlist.getCacheKey(adjustedPos),
                                        0);
                            updateRows = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getCacheKey(adjustedPos),
                                    0);
                            updateRows = true;
                        } else {
                            updateRows = false;
                        }
                        if (updateRows) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(adjustedPos);
                        // Deletion goes to the bound cache service, or as a DELETE intent to
                        // AudioCacheService when it is not bound.
                        if (item1 != null)
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedFile(item1.getUri());
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev130378.app163243.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev130378.app163243.extra.FROM_URI",
                                        item1.getUri());
                                startService(intent);
                            }
                    }
                    break;

                default:
                    // Returning here skips the processed flag, so super's answer is used for
                    // unknown groups.
                    return super.onContextItemSelected(item);
            }
            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /**
     * Builds the screen, restores saved dialog and refresh state, and then obtains the playlist.
     * It builds it straight from the resource arrays when it is not expandable, loads it through
     * loadPlaylist when it is, and only sets the refresh flags while the manager is still loading
     * or expanding. The saved state is read first because it decides the load's max age and the
     * menu's refresh action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls come from radio_controls inflated into the stub; if inflation returns
            // null, the stub is hidden.
            stub.setLayoutResource(R.layout.radio_controls);
            // With -1 as the inflated id, the panel keeps the id from its own layout.
            stub.setInflatedId(-1);
            View panel = stub.inflate();
            if (panel != null) {
                TextView titleText = (TextView) panel.findViewById(R.id.track_title);
                if (titleText != null)
                    try {
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // keep the default text color
                    }
            } else
                stub.setVisibility(View.GONE);
        }
        // The buttons send their clicks to this activity's onClick, which dispatches by view id.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // themeId stays -1 until it is resolved here, and later calls pass it to ActionBarHelper.
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, styleHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        boolean trackInfoPending = false;
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup in progress or a dialog already shown counts as pending track info, which
            // makes the load below use a max age of 0.
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            String statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        autoPlayPending = false;
        // The screen starts its own load or build only while the manager is neither loading nor
        // expanding.
        if (!Radio5546_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio5546_track_types,
                    R.array.Radio5546_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0x5265c00L;
                // With track info pending or shown the max age drops to 0; otherwise the larger
                // constant above is passed.
                if (showingTrackInfo || trackInfoPending)
                    maxAge = 0L;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // bound to the list at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio5546/radio_playlist_163243_130378_5546")
                        .setTracks(this,
                                R.array.Radio5546_track_files,
                                R.array.Radio5546_track_titles,
                                R.array.Radio5546_track_descriptions,
                                R.array.Radio5546_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy, a fresh start still works out whether the refresh action
            // is needed; a restored one keeps the flags read above. The spinner shows when the
            // busy work is an expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio5546_track_types,
                        R.array.Radio5546_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio5546_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        ActivityTracker.track(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Offers actions only for a valid row, and only those allowed by the flags. Item ids carry
     * info.position without listOffset, and onContextItemSelected adds it back. Track info is
     * offered only when the item exists, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View view,
            android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);

            }
            if (notificationAllowed) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);

            }
            if (alarmAllowed) {
                menu.add(
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);

            }
            if (shareAllowed) {
                menu.add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);

            }
        }
    }

    /**
     * Dialog 2's view is kept in trackInfoView so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll. Dialog 3 is the progress shown during a lookup,
     * with a cancel listener built around this screen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            default:
                return super.onCreateDialog(id);

            case 0:
                return DialogFactory.create(this);

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                    .setOnCancelListener(new DismissCancelListener(this))
                    .create();

            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskDialogListener(this));
                return pd;
        }
    }

    /**
     * The share provider gets its intent only here, so the share text reflects the track at the
     * time the menu is created. The refresh item is kept only when needRefreshAction is set, and a
     * spinner waiting in startProgressWhenReady is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider provider = (ShareActionProvider) shareMenu.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                provider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info lookup and drops the pending item, the service reference and
     * the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative adjusted positions are ignored; any other row starts playing.
        int adjPosition = listOffset + position;
        if (adjPosition >= 0)
            playTrack(adjPosition);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled items return true. The shuffle items change the mode silently but leave
     * itemWasHandled false, so ActionBarHelper and super still see them. Repeat items count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean itemWasHandled = false;
        switch (id) {
            case R.id.goto_current_track:
                Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
                itemWasHandled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService
                            .getClass()));
                itemWasHandled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding so that updateListAdapter can
                // restore it when the new playlist arrives.
                savePlayerState();
                expandPlaylist();
                itemWasHandled = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                itemWasHandled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(
                        PlaylistMode.SHUFFLE,
                        null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(
                        PlaylistMode.SEQUENTIAL,
                        null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.OFF,
                            null);
                    itemWasHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            null);
                    itemWasHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            null);
                    itemWasHandled = true;
                }
                break;
        }

        return itemWasHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and player state whenever the screen leaves the foreground and resets
     * retainingInstance, which onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlayerState();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the lookup for
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The dialog is filled only while showingTrackInfo is set and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                // A null or empty title shows the track_has_no_title text instead.
                if (titleText != null)
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                View animatorView = trackInfoView.findViewById(R.id.artist_heading);
                View animatorLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, line and text only when it is non-empty;
                // otherwise all three are GONE, so the empty strings set by clearTrackInfo hide
                // every section.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (animatorView != null)
                        animatorView.setVisibility(View.VISIBLE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (animatorView != null)
                        animatorView.setVisibility(View.GONE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                animatorView = trackInfoView.findViewById(R.id.album_heading);
                animatorLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (animatorView != null)
                        animatorView.setVisibility(View.VISIBLE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (animatorView != null)
                        animatorView.setVisibility(View.GONE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                animatorView = trackInfoView.findViewById(R.id.year_heading);
                animatorLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (animatorView != null)
                        animatorView.setVisibility(View.VISIBLE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (animatorView != null)
                        animatorView.setVisibility(View.GONE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                animatorView = trackInfoView.findViewById(R.id.shoutcast_heading);
                animatorLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (animatorView != null)
                        animatorView.setVisibility(View.VISIBLE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (animatorView != null)
                        animatorView.setVisibility(View.GONE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                animatorView = trackInfoView.findViewById(R.id.description_heading);
                animatorLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (animatorView != null)
                        animatorView.setVisibility(View.VISIBLE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        // The scroll work is posted to the scroll view, so it runs after the
                        // current pass rather than before the description is laid out.
                        if (scrollView != null)
                            scrollView
                                    .post(new ScrollRunnable(this, scrollView));
                    }
                } else {
                    if (animatorView != null)
                        animatorView.setVisibility(View.GONE);
                    if (animatorLine != null)
                        animatorLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackItem;
            if (item != null) {
                // The lookup depends on the item. A live stream goes through RemoteFetchTask with
                // a metadata callback, an asset through MetadataTask on its file descriptor, and
                // anything else through RemoteInfoTask on its URI. Each task is stored in
                // trackInfoTask so that onDestroy can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    RadioMetadataCallback3 callback = new RadioMetadataCallback3(this, item);
                    RemoteFetchTask fetchTask = new RemoteFetchTask(callback);
                    trackInfoTask = fetchTask;
                    String uriString = item.getUri();
                    fetchTask.execute(new String[] { uriString });
                } else {
                    pendingTrackItem = item;
                    RadioTrackInfoCallbackAlt infoCallback = new RadioTrackInfoCallbackAlt(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(infoCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String assetName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset lives under the playlist's folder when one is set. Example:
                            // folder "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (folder != null && !"".equals(folder))
                                assetName = folder + "/" + assetName;
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            metadataTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup is dropped and
                            // TrackInfoRunnableAlt is posted for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new TrackInfoRunnableAlt(this, item));
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
                        trackInfoTask = remoteTask;
                        String path = item.getUri();
                        remoteTask.execute(new String[] { path });
                    }
                }
            } else if (handler != null) {
                // With no pending item, TrackInfoErrorToast2 is posted instead of starting a
                // lookup.
                handler.post(new TrackInfoErrorToast2(this));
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
        // An expandable playlist is refreshed on return according to the manager's stored status:
        // EXPANDED starts a new expansion and SAVED a new load; any other status leaves the
        // playlist as it is.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio5546_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 0x5265c00L;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is restored here but applied in onResume, where it is then cleared so it
        // is used only once.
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
        // retainingInstance is true from a configuration-change retain until the next onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and the track info fields under the keys onCreate reads. The
     * description's scroll is captured only while the dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService unless a binding exists or is in progress, binds the cache service, and
     * registers each of the three receivers once. The final updateNowPlaying does nothing until
     * audioService is set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev130378.app163243.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev130378.app163243.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheServiceBound takes bindService's result, so a failed bind is tried again on the
        // next start.
        if (!cacheServiceBound)
            cacheServiceBound = bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheServiceConnection, 1);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio5546$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.SetRingtoneService." +
                            "RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio5546$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast." +
                            "PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast." +
                            "PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast." +
                            "PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast." +
                            "PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio5546$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart. An expandable playlist is saved here unless the manager is already
        // saving or expanding.
        if (playlistExpandable && !Radio5546_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            // Both flags are reset so that the next onStart binds again.
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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
        // Cached views are dropped so that the lazy lookups in setTrackTitle and the receivers
        // find them again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private static boolean featureEnabled = true;
    private static ResourceLookup styleHelper = new ResourceLookup();
    private Radio5546$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheStateRefreshTaskAlt loadTask;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info lookup is pending; it is saved as GettingTrackInfo and cleared when the
     * lookup ends or fails.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    private boolean playlistExpandable;
    /**
     * Consumed by updateListAdapter, which plays track 0 and clears it.
     */
    boolean autoPlayPending;
    private boolean retainingInstance;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner is wanted before the options menu exists.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list row positions to get playlist indices.
     */
    private int listOffset;
    Playlist playlist;
    PendingTask playlistTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    AudioService audioService;
    private Radio5546$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio5546$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate resolves the theme.
     */
    int themeId = -1;
    private PlayerType playbackMode = PlayerType.STREAM;
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Marks a bind request in flight, which stops onStart and playTrack from binding twice.
     */
    private boolean serviceBinding = false;
    /**
     * These flags decide which per-row context actions are offered and handled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = false;
    boolean pendingRefresh = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection serviceConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
    /**
     * Started on Paused and stopped by the other playback states; it runs BlinkRunnable4.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable4(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable5(this);

    /** The URI of the item whose track info is shown. */
    String trackInfoUrl;

    /** Kept for the helpers that call it; the service's state needs no refresh of its own. */
    static void refreshServiceState() {
    }

    /** The file this screen's playlist is saved in. */
    static String getStateFileName() {
        return "Radio5546_playlist.json";
    }

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void setCurrentTimeText(Radio5546 radio, String time) {
        radio.setCurrentTimeText(time);
    }

    /** A paused session blinks its time, as a Paused broadcast does. */
    static void resumeFromPause(Radio5546 radio) {
        radio.updatePlayPauseButtons(false);
        radio.progressTicker.start();
    }

    static void prepareAutoPlay(Radio5546 radio) {
        // Rebinding the adapter is what runs a pending auto-play inside updateListAdapter.
        radio.updateListAdapter(radio.getListView());
    }

    static void startAutoPlay(Radio5546 radio) {
        radio.updateNowPlaying();
    }

    static boolean hasCacheReference(Radio5546 radio, String uri) {
        return radio.isCached(uri);
    }

    static void releaseCacheState(Radio5546 radio) {
        // Only the reference is dropped; cacheServiceBound keeps its value, so onStop still
        // unbinds.
        radio.audioCacheService = null;
    }

    /**
     * Empty strings rather than nulls make onPrepareDialog hide every optional section and show
     * the no-title text.
     */
    static void clearTrackInfo(Radio5546 radio) {
        radio.trackInfoTitle = "";
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = "";
        radio.trackInfoUrl = "";
        radio.trackInfoScrollY = 0;
    }

    /** The lookup is over: its task and item are let go. */
    static void prepareTrackInfoDialog(Radio5546 radio) {
        radio.trackInfoTask = null;
        radio.pendingTrackItem = null;
    }

    /** The track's description goes with the info read for it. */
    static void updateTrackInfoViews(Radio5546 radio) {
        // Without a pending item the description keeps its previous value.
        if (radio.pendingTrackItem != null)
            radio.trackInfoDescription = radio.pendingTrackItem.getDescription();
    }
}
