/*
 * Runs playlist jobs on the IntentService worker thread, handling queued intents in order. LOAD
 * reads a named local file into the static current playlist unless the file is older than the
 * allowed age. EXPAND rebuilds the current playlist with tracks from four string-array resources
 * and may save it afterwards, and SAVE writes the current playlist out. Each step stores its
 * PlaylistStatus in a volatile field and in private SharedPreferences, where the static query
 * helpers read it, and reports its result by broadcast. A CANCEL intent is intercepted in
 * onStartCommand on the main thread and sets flags that a running job checks when its work
 * returns.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service to handle loading, expanding and saving of local playlist files.
 */
public class Radio22136_PlaylistManager extends IntentService {

    /**
     * Current status, written on the worker thread by setStatus and read on the main thread by
     * onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store for the latest load or save. It is replaced per call so a cancel request marks the
     * store actually in use.
     */
    private volatile PlaylistFileStore fileStore;
    /**
     * Builder for the latest expansion, held so that CANCEL and onDestroy can cancel it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL intent sets this, and nothing resets it. After that, every LOAD and EXPAND
     * this instance handles ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The currently loaded playlist (static, so it is shared by all instances of this service).
     */
    private static Playlist currentPlaylist;

    /**
     * The superclass uses this name for its worker thread.
     */
    public Radio22136_PlaylistManager() {
        super("Radio22136_PlaylistManager");
    }

    /**
     * Gives other code the playlist last stored by a load, an expansion or setCurrentPlaylist. It
     * is null before any of these runs.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Produces a playlist only if the file is fresh enough and the store is neither cancelled nor
     * failed. Otherwise it returns null with status set to STALE, NOT_FOUND or ERROR_LOADING, or
     * still LOADING from the caller.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

        Playlist playlist = null;

        fileStore = new PlaylistFileStore();    // Loads and works with a local file
        if (null != fileStore) {
            try {
                // Reading the clock before open keeps the time spent opening out of the file's
                // age.
                final long now = System.currentTimeMillis();
                fileStore.open(this, filename);
                // A cancelled or failed store leaves status unchanged and returns null.
                if (fileStore.isCancelled() || fileStore.hasFailed()) {
                    // The error will be retrieved and reported by caller...
                } else {
                    // Example: with now at 20,000, a timestamp of 12,000 and a limit of 5,000, the
                    // age is 8,000, so the file is STALE and is not read. A timestamp ahead of now
                    // gives a negative age and is also stale. A limit of 0 or below skips the
                    // test.
                    final long timeSinceLastModified = now - fileStore.timestamp;
                    if (maxAgeMillis > 0
                            && (timeSinceLastModified < 0 || timeSinceLastModified > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND rather than as a general load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // failed to read the file
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status committed by setStatus from the shared preferences file named for this
     * service, so callers need only a Context. Returns UNKNOWN when no status has been stored. A
     * stored value matching no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.mivorio.dev130378.app163243.Radio22136.PlaylistManager", MODE_PRIVATE);
        if (null != prefs && prefs.contains("STATUS")) {
            final String status = prefs.getString("STATUS", result.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    /**
     * Stores the playlist that a later SAVE or EXPAND will use, since both read the static field.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. A successful write sets SAVED,
     * broadcasts PLAYLIST_SAVED and returns early. Invalid arguments or an IOException reach
     * ERROR_SAVING and an ERROR broadcast with the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field with a store for this playlist lets a CANCEL during the write
            // mark this store.
            fileStore = new PlaylistFileStore(playlist);
            if (null == fileStore) {
                return;
            } else {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast that we have saved a playlist...
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here keeps the success path away from the error report after the
                    // try block.
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*
     * If possible, updates the preference value for the PlaylistStatus
     */
    private void setStatus(PlaylistStatus value) {
        // The field is set before the preference because broadcastError and onDestroy read it
        // directly. commit() writes synchronously, which is fine since the callers are on the
        // worker thread.
        status = value;
        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev130378.app163243.Radio22136.PlaylistManager", MODE_PRIVATE);
        if (null != prefs) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (null != prefsEditor) {
                prefsEditor.putString("STATUS", value.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Uses the status field as it is now, so callers set the status before calling this. The
     * filename and playlist id extras are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the error so that the initiator can know what happened...
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
        if (null != filename)
            broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
        if (null != playlistId)
            broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Asks the stored preference rather than the field, so it can be called from any Context.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (PlaylistStatus.EXPANDING == getStoredStatus(contextWrapper));
    }

    /**
     * Reports a LOAD or an EXPAND in progress according to the stored status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = getStoredStatus(contextWrapper);
        return PlaylistStatus.LOADING == currentStatus
                || PlaylistStatus.EXPANDING == currentStatus;
    }

    /**
     * Reports a SAVE or an EXPAND in progress according to the stored status.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus currentStatus = getStoredStatus(contextWrapper);
        return PlaylistStatus.SAVING == currentStatus
                || PlaylistStatus.EXPANDING == currentStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A save in progress is never marked cancelled here. In any other status a running store is
     * set to CANCELLED, and a builder that is running or pending is cancelled before the service
     * ends.
     */
    @Override
    public void onDestroy() {
        if (PlaylistStatus.SAVING != status) {
            if (null != fileStore) {
                if (fileStore.isRunning())
                    fileStore.state = TaskState.CANCELLED;
            }
        }
        if (null != expander) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread, choosing load, save or expand by
     * the action string.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.LOAD".equals(action)) {
                final Playlist loadedPlaylist;
                // LOADING is stored before the filename is validated, so the job shows as busy
                // right away.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86,400,000 ms, that is 24 hours. A value of 0 or
                // below disables the age test.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (null != filename && !"".equals(filename)) {
                    // After this call, a set cancel flag, a cancelled store or a cancelled expander
                    // discards the result as CANCELLED_LOADING.
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // At this point, this.status reflects the result of loading the file...
                    if (cancelled
                            || (null != fileStore && fileStore.isCancelled())
                            || (null != expander && expander.isCancelled())) {
                        // this thread has been cancelled, so throw away any loaded playlist...
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The loaded playlist is stored as the shared current playlist before
                        // PLAYLIST_LOADED is sent, so receivers can read it through
                        // getCurrentPlaylist.
                        if (null != loadedPlaylist) {
                            if (null != loadedPlaylist) {
                                // Broadcast that we have loaded a playlist...
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcast that no playlist was loaded, along with the status...
                            Intent broadcastIntent = new Intent();
                            // Receivers learn the reason from the STATUS extra, for example STALE
                            // or NOT_FOUND as left by loadPlaylist.
                            broadcastIntent.setAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty filename is rejected before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always uses the static current playlist. savePlaylist sets SAVING again and
                // deals with a null playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.EXPAND".equals(action)) {
                // Storing EXPANDING first lets the static helpers report the expansion while it
                // runs.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (null != playlist) {     // Verify we have a playlist...
                    String playlistId = playlist.getId();
                    // Missing resource-id extras default to 0, which is not a valid resource id,
                    // so getStringArray throws Resources.NotFoundException for them.
                    int filesResId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrsResId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename still sets save when the flag
                    // is true. savePlaylist then refuses it with ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist expandedPlaylist;
                    // If this instance has already received a cancel, nothing is built and the
                    // cancellation is broadcast with the playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                    } else if (null != playlist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // The builder is seeded with the current playlist's id and name and
                            // its link, description and image URL. The four arrays then supply
                            // track files, titles, descriptions and types, in that order.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (null != expander) {
                                String[] tempFiles = resources.getStringArray(filesResId);
                                String[] tempTitles = resources.getStringArray(titlesResId);
                                String[] tempDescrs = resources.getStringArray(descrsResId);
                                String[] tempTypes = resources.getStringArray(typesResId);
                                expandedPlaylist = expander
                                        .setName(playlist.getName())
                                        .setLink(playlist.getLink())
                                        .setDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .tracks(tempFiles, tempTitles, tempDescrs, tempTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // Checks run in a fixed order. An early cancel was already reported, a builder
                    // cancelled mid-build wins over any result, and only then is a non-null
                    // playlist treated as EXPANDED.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancellation has already been reported above
                    } else if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != expandedPlaylist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != expandedPlaylist) {
                            // Broadcast that the playlist has been expanded...
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before broadcasting,
                            // so a following SAVE writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // ...and save it locally if requested...
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand and no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.CANCEL".equals(action)) {
                // Not a valid action to use here; must use onStartCommand().
            }
        }
    }

    /**
     * Called on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
     * job the worker thread is still running. CANCEL sets the flag, marks the store, cancels the
     * builder and stops the service. All intents, CANCEL included, still go to the superclass for
     * queueing, and onHandleIntent ignores CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (null != fileStore) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
