/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * work by intent action and reporting each outcome by broadcast. A single static playlist is
 * shared between requests: a load fills it, an expand reads it as a template and replaces it with
 * the built result, and a save writes it to a file. Every state change is also committed to
 * private shared preferences, so the static status helpers can answer from any component without
 * holding the service. Cancel requests are caught in onStartCommand before queuing and set flags
 * that the worker checks after its long steps.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio5546_PlaylistManager extends IntentService {

    /**
     * Static, so a playlist loaded by one request or supplied through setCurrentPlaylist is still
     * there for a later EXPAND or SAVE while the process lives; it is read and written without
     * locking.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing resets it, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * File task of the most recent load or save, kept in a field so onStartCommand and onDestroy
     * can mark it cancelled from the main thread.
     */
    private volatile PlaylistFileStore playlistFile;
    /**
     * Builder of the most recent expand, kept so a cancel can stop it; it stays set after the
     * expand ends, so the LOAD path's cancel check also sees its state.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Mirror of the last value given to setStatus; broadcastError and the NOT_LOADED broadcast
     * send it, and onDestroy uses it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio5546_PlaylistManager() {
        super("Radio5546_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the file opens and is fresh; otherwise it returns null
     * and leaves the reason in status (STALE, NOT_FOUND, ERROR_LOADING), or leaves LOADING
     * unchanged when the store reports cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String filename, long timeStaleMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistFileStore();
        if (playlistFile != null) {
            try {
                // Age is measured from a clock reading taken before the open, so time spent
                // opening does not count toward it.
                long now = System.currentTimeMillis();
                playlistFile.open(this, filename);

                if (! playlistFile.isCancelled() && ! playlistFile.hasFailed()) {
                    long objectAge = (now - playlistFile.timestamp);
                    // A max age of zero or less turns the check off; otherwise a future timestamp
                    // (negative age) is stale too. With the default 86400000 ms, a file stamped
                    // 90000000 ms ago has age 90000000 > 86400000 and is not read.
                    if (timeStaleMillisecs > 0 && (objectAge < 0 || objectAge > timeStaleMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last committed by setStatus; with no stored entry the answer is UNKNOWN,
     * and a stored string that is not an enum constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                String statusStr = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    /**
     * Lets other components supply the playlist that a later EXPAND uses as its template or a SAVE
     * writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and announces the result; a null playlist or a null or empty filename is
     * reported as ERROR_SAVING without touching storage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Status is set before each broadcastError call because that broadcast carries the
            // current status field.
            broadcastError(filename, null);
        } else {
            // Set here as well because the expand path calls this method without setting SAVING
            // first.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any load task in the field, so a later cancel or onDestroy acts on this
            // save task instead.
            playlistFile = new PlaylistFileStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Send broadcast to any listening activities
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Uses commit, which writes before returning, so a static status helper called right after
     * sees the new value; each call therefore stores to disk on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Update shared preferences so other components know

        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the one generic ERROR broadcast; receivers tell failures apart by the STATUS extra, so
     * callers must set status first. FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Send broadcast to any listening activities
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read only the persisted status, so they work without a running service and
     * report whatever was last committed.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * SAVING is grouped with EXPANDING because an expand may be followed by a save within the same
     * request.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; other pending or running file tasks are marked
        // cancelled, and an active expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
                // A missing extra defaults to 86400000 ms; zero or less disables the staleness
                // check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // Load stored playlist from file
                if (filename == null || "".equals(filename)) {
                    // Error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any of three cancel signals outranks the load result, even a playlist that
                    // was read; the expander check can be true from an earlier cancelled expand in
                    // this same instance.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist == null) {
                            // Send broadcast to any listening activities
                            Intent responseIntent = new Intent();
                            responseIntent.setAction("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra lets receivers tell STALE, NOT_FOUND and
                            // ERROR_LOADING apart; it still reads LOADING when the store stopped
                            // without throwing.
                            responseIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
                            responseIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(responseIntent);
                        } else {
                            if (playlist != null) {
                                // Send broadcast to any listening activities
                                Intent responseIntent = new Intent();
                                responseIntent.setAction("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on success, so a failed
                                // load keeps the previous one.
                                currentPlaylist = playlist;
                                responseIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(responseIntent);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Local copy of the shared playlist, so a concurrent setCurrentPlaylist cannot
                // swap the template during the build.
                final Playlist playlistTemplate = currentPlaylist;
                if (playlistTemplate == null) {
                    // Error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String templatePlaylistId = playlistTemplate.getId();
                    // Missing resource IDs default to 0.
                    final int filesResourceId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveFilename = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing filename with the flag set still
                    // enables saving and savePlaylist then reports ERROR_SAVING; only an empty
                    // string disables it.
                    final boolean saveAfterExpanding = (! "".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // The flag is copied once so the later branch can tell a cancel seen before
                    // building, already reported, from one that reached the builder during the
                    // build.
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistTemplate.getId());
                    } else {
                        // Expand playlist template
                        if (playlistTemplate != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistBuilder(playlistTemplate.getId(), playlistTemplate.getName());
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResourceId);
                                    final String[] titles = resources.getStringArray(titlesResourceId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                    // Template fields are copied onto a new builder and the tracks
                                    // come from the four resource arrays; a null result is
                                    // reported as ERROR_EXPANDING below.
                                    playlist = expander
                                            .setTimestamp(playlistTemplate.getTimestamp())
                                            .setDescription(playlistTemplate.getDescription())
                                            .setChannel(playlistTemplate.getChannel())
                                            .setImageUrl(playlistTemplate.getImageUrl())
                                            .tracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    if (cancelledBeforeExpanding) {
                        // Already reported as cancelled above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templatePlaylistId);
                    } else {
                        if (playlist == null) {
                            // Error
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, templatePlaylistId);
                        } else {
                            // EXPANDED is set before any save; savePlaylist then moves status to
                            // SAVING and SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                // Send broadcast to any listening activities
                                Intent responseIntent = new Intent();
                                responseIntent.setAction("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced only on success, so a later SAVE writes the expanded
                                // playlist rather than the template.
                                currentPlaylist = playlist;
                                responseIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(responseIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, saveFilename);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again on its valid path; a null current playlist or a
                // null or empty filename ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.action.CANCEL".equals(action)) {
                // Signals the worker three ways: the flag for checks between steps, the file task
                // state and the builder's own cancel for work already running.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which quits the IntentService worker
                // looper, so requests still waiting in the queue are not handled.
                stopSelf();
            }
        }

        // super hands every intent, CANCEL included, to the worker queue.
        return super.onStartCommand(intent, flags, startId);
    }
}
