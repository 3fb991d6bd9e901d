package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves playlists.
 *
 * This is not a bound service, meaning load, expand and save requests are queued and handled in
 * sequence in a background thread.
 */
public class Radio22131_PlaylistManager extends IntentService {

    /**
     * preference to store the status of the playlist manager service in permanent storage
     */
    private static final String PREF_PLAYLIST_MANAGER_STATUS = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager";

    /*
        Actions
     */

    /**
     * Load action
     */
    public static final String ACTION_LOAD = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.LOAD";

    /**
     * Expand action
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.EXPAND";

    /**
     * Save action
     */
    public static final String ACTION_SAVE = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.SAVE";

    /**
     * Immediately cancel any processing
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.action.CANCEL";

    /*
        Extras
     */

    /**
     * Extra for the filename of the playlist to load from or save to
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME";

    /**
     * Extra for the playlist ID of the expanded playlist
     */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Extra for the maximum age of the file in milliseconds
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Extra for failure status code
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS";

    /**
     * Extra for the resource ID of the string array of filenames / locations of the streams
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Extra for the resource ID of the string array of titles of the streams
     */
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Extra for the resource ID of the string array of descriptions of the streams
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Extra for the resource ID of the string array of types of the streams
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * (Optional) Extra to tell the playlist manager service to save the playlist to a file
     * after it has finished expanding. It requires EXTRA_FILENAME above to have the value
     * of the filename to store the saved playlist to.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /*
        Broadcast actions
     */

    /**
     * Broadcast message to indicate that a playlist has been loaded
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast message to indicate that a playlist has not been loaded, accompanied by the
     * EXTRA_STATUS giving the reason
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast message to indicate that a playlist has been expanded
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast message to indicate that a playlist has been saved to a file
     */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast message indicating that an error has occurred, which should be available from the EXTRA_STATUS which is a String containing the name of the PlaylistStatus enum, and
     * one or more of the following:
     * {@link #EXTRA_FILENAME EXTRA_FILENAME}
     * {@link #EXTRA_PLAYLIST_ID EXTRA_PLAYLIST_ID}
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.ERROR";

    /**
     * Current playlist that can be displayed, edited, etc.
     */
    private static Playlist currentPlaylist;

    /**
     * The current playlist file loader or saver
     */
    private volatile PlaylistFileStore loader;

    /**
     * The current playlist expander, which can be cancelled
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set to true when 'immediate cancellation' is requested in the onStartCommand
     */
    private volatile boolean cancelled;

    /**
     * Service status, can be stored in permanent storage in the SharedPreferences PREF_PLAYLIST_MANAGER_STATUS with the key of 'STATUS'
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The current playlist that can be displayed, edited, etc.
     *
     * @return the current playlist
     */
    static Playlist getPlaylist() {
        // The playlist is held in a static field, so it outlives each service instance and is
        // shared by every caller in the process. A load or expand replaces it only when that
        // request succeeds.
        return currentPlaylist;
    }

    /**
     * Constructor - creates the IntentService
     *
     * The version without arguments is needed for instantiation by the system
     */
    public Radio22131_PlaylistManager() {
        // The name given to the superclass names the single worker thread on which queued requests
        // run one at a time.
        super("Radio22131_PlaylistManager");
    }

    /**
     * Convenience method to read the preference of the PlaylistManager
     *
     * @param context context to read the preferences from
     *
     * @return the last-saved playlist status or PlaylistStatus.UNKNOWN if preference not found
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // The stored value is whatever setStatus wrote last. onDestroy does not reset it, so it
        // may still read LOADING or EXPANDING after the service has ended.
        SharedPreferences preferences = context.getSharedPreferences(PREF_PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
        if((preferences != null) && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name, so only setStatus should write this key.
            result = PlaylistStatus.valueOf(statusName);
        }

        return result;
    }

    /**
     * Convenience method to determine whether the current status of the PlaylistManager is
     * expanding. Since the service is not active with IPC or callback mechanisms, querying
     * the SharedPreferences is the only mechanism we have to find out whether the
     * PlaylistManager is doing any work.
     *
     * @param context context to read the preferences from
     *
     * @return true if PlaylistStatus == EXPANDING, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method to determine whether the current status of the PlaylistManager is
     * loading or expanding. Since the service is not active with IPC or callback mechanisms, querying
     * the SharedPreferences is the only mechanism we have to find out whether the
     * PlaylistManager is doing any work.
     *
     * @param context context to read the preferences from
     *
     * @return true if PlaylistStatus == LOADING or EXPANDING, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Convenience method to determine whether the current status of the PlaylistManager is saving or expanding. Since we are not
     * using IPC or callback mechanisms, querying the SharedPreferences is the only way we can
     * find out whether the PlaylistManager is doing work.
     *
     * @param context context to read the preferences from
     *
     * @return true if PlaylistStatus == SAVING or EXPANDING, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the current playlist
     *
     * @param playlist the newly-loaded or edited playlist
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Load an existing playlist from the given file
     *
     * @param filename filename of the playlist
     * @param maximumAgeMillis if positive, the playlist will not be loaded if it is older than this
     * @return the loaded playlist or - if not loaded - null
     */
    private Playlist loadPlaylist(String filename, long maximumAgeMillis) {
        // Null is returned when the loader was cancelled or stopped, the file is stale, the file
        // is missing, or reading failed. The status tells these apart; in the first case it is
        // left unchanged.
        Playlist result = null;

        loader = new PlaylistFileStore();

        if(loader != null) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // report NOT_FOUND rather than ERROR_LOADING.
            try {
                // The time is taken before reading, so the age is measured from when the load
                // started, not when it ended.
                long now = System.currentTimeMillis();
                loader.open(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    // nothing was read, so no playlist is returned
                } else {
                    long age = now - loader.timestamp;

                    // A maximum age of zero or less turns the check off. A timestamp in the future
                    // gives a negative age and counts as stale. With now 100000, timestamp 40000
                    // and a maximum of 50000, the age is 60000, so the file is STALE.
                    if ((maximumAgeMillis > 0) && ((age < 0) || (age > maximumAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Save the given playlist, set the status and broadcast a message
     *
     * @param playlist playlist to save to file
     * @param filename file to save the playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips saving and falls through to
        // ERROR_SAVING below.
        if(playlist != null && filename != null && ! "".equals(filename)) {
            // SAVING is set before the store is created because onDestroy does not cancel the
            // loader while the status is SAVING. This lets the write run to the end.
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistFileStore(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent resultIntent = new Intent();
                resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                resultIntent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(resultIntent);
                // Returning here keeps the error status and broadcast below for rejected input and
                // IOException only.
                return;
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }

        // The status must be set before broadcastError, which reads this.status for EXTRA_STATUS.
        // The filename extra is left out when it is null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set the status of the Playlist Manager persistently in a shared preference using the
     * string value of the PlaylistStatus enumeration.
     *
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first, so broadcasts from this instance carry the new value even if
        // the preference write is skipped.
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREF_PLAYLIST_MANAGER_STATUS, MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if(preferencesEditor != null) {
                preferencesEditor.putString("STATUS", status.name());
                // commit blocks the worker thread until the value is written to storage.
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Broadcast an ERROR message.
     *
     * It should be accompanied by EXTRA_STATUS which is a String containing the
     * name of the PlaylistStatus enum, e.g. "ERROR_LOADING"
     *
     * @param filename optional filename
     * @param playlistId optional playlist ID
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This is the last value passed to setStatus; callers set the failure status just before
        // calling here.
        resultIntent.putExtra(EXTRA_STATUS, status.name());

        if(filename != null) {
            resultIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if(playlistId != null) {
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(resultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A loader in the SAVING state is not marked cancelled. Only a pending or running load is.
        if((status != PlaylistStatus.SAVING) && (loader != null)) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = TaskState.CANCELLED;
            }
        }

        // A pending or running expander is cancelled on destruction, including after stopSelf from
        // a cancel request.
        if((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the queued load, expand and save requests on the worker thread.
     *
     * @param workIntent the request and its parameters
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A null intent is ignored and leaves the stored status untouched.
        if (workIntent != null) {
            final String action = workIntent.getAction();

            // load playlist, e.g. from the given filename in internal storage
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so an invalid request goes
                // from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000, or one
                // day.
                long maximumAgeMillis = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist playlist = null;

                if((filename != null) && ! "".equals(filename)) {
                    // cancelled is never cleared on this instance, so after an ACTION_CANCEL every
                    // later load reports CANCELLED_LOADING. The expander checked after this call
                    // may be left from an earlier expand request; if that one was cancelled, this
                    // load is reported as cancelled too.
                    playlist = loadPlaylist(filename, maximumAgeMillis);

                    // bail if cancelled or loader or expander exist and loader or
                    // expander have been cancelled
                    if (cancelled || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {
                        if(playlist != null) {
                            if(playlist != null) {
                                Intent resultIntent = new Intent();
                                resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only here. Every other outcome
                                // keeps the previous one.
                                setPlaylist(playlist);

                                resultIntent.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(resultIntent);
                            }

                        } else {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // EXTRA_STATUS carries whatever loadPlaylist left, such as STALE or
                            // NOT_FOUND, or LOADING when the loader stopped without reading.
                            resultIntent.putExtra(EXTRA_STATUS, status.name());
                            resultIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(resultIntent);
                        }

                    }
                } else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            // build playlist from the passed-in playlist arrays
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding reports true while the arrays are read
                // and built.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getPlaylist();
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if(playlist != null) {
                    // The expanded playlist takes the playlist ID of the source playlist

                    playlistId = playlist.getId();
                    // The resource IDs default to 0, which getStringArray rejects with
                    // Resources.NotFoundException. All four extras must therefore name
                    // string-array resources.
                    int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving here. A missing filename still
                    // enables it when the flag is set, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = ! "".equals(filename) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This catches a cancel that arrived before building started. A cancel during
                    // building is caught by the expander check below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;

                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            // The builder reuses the source playlist's ID and title, so the
                            // expanded playlist replaces it under the same ID.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if(expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setLink(playlist.getLink())
                                        .setLanguage(playlist.getLanguage())
                                        .tracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancel during building
                    // reports CANCELLED_EXPANDING even if build returned a playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancellation has already been reported above
                    } else if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    // bail if expanded playlist is null
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is broadcast before any save, so receivers get the new playlist
                        // even if saving then fails. With saving on, the final status is SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if(expandedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setPlaylist(expandedPlaylist);

                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(resultIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        // A null result from the builder, or no resources, ends here.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so neither an ID nor a
                    // filename goes with the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            // save playlist to the given file
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored even when savePlaylist then rejects the inputs and moves to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getPlaylist();
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }

        }
    }

    /**
     * Runs on the main thread for every start request. An ACTION_CANCEL sets the cancelled
     * flag, cancels the current loader and expander and stops the service.
     *
     * @param intent the Intent containing the request and its parameters
     * @param flags start flags
     * @param startId unique value for this request
     * @return the result of the IntentService implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the request is queued. A cancel therefore takes
        // effect while the worker is still busy, instead of waiting its turn.
        if((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // cancel any cancellable operation immediately
            cancelled = true;

            if(loader != null) {
                loader.state = TaskState.CANCELLED;
            }

            if(expander != null) {
                expander.cancel();
            }

            // stopSelf ends the service, so onDestroy runs and also cancels the current work.
            stopSelf();
        }

        // The cancel intent is still queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
