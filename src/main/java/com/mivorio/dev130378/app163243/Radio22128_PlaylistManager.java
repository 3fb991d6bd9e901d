/*
 * Handles load, expand and save requests for playlists in turn on the IntentService worker thread
 * and announces each result by broadcast. A cancel request is caught in onStartCommand on the main
 * thread, which flags the current file store or builder so that onHandleIntent notices once the
 * running step returns. Status changes go both into a volatile field, read by broadcastError and
 * the NOT_LOADED broadcast, and into private shared preferences, read by the static getStatus,
 * isLoading, isSaving and isExpanding. EXPAND and SAVE take their input from a static current
 * playlist, so a LOAD or a setCurrentPlaylist call has to happen before them.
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

/**
 * Service that loads, expands and saves playlists and reports the results by broadcast.
 * The current status is kept in the shared preferences so that other components can query it.
 */
public class Radio22128_PlaylistManager extends IntentService {

	/**
	 * Request actions: onStartCommand acts on ACTION_CANCEL, and onHandleIntent on LOAD, SAVE and
	 * EXPAND.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys: FILENAME is the file to load or save, MAX_AGE_MILLISECS replaces
	 * PLAYLIST_MAX_AGE, and the four RES_ID extras name string-array resources used by EXPAND.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS";
	/**
	 * Result broadcasts all use CATEGORY_DEFAULT. LOADED and SAVED add EXTRA_FILENAME, EXPANDED
	 * adds EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR add EXTRA_STATUS as well.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager.broadcast.ERROR";
	/**
	 * Key for the status enum name that setStatus writes into the SHARED_PREF_ID preferences.
	 */
	private static final String JSON_STATUS = "STATUS";
	private static final String SHARED_PREF_ID = "com.mivorio.dev130378.app163243.Radio22128.PlaylistManager";
	/**
	 * 24 * 3600000 = 86,400,000 ms, the default when a LOAD intent lacks EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long PLAYLIST_MAX_AGE = 24 * 3600000; // 24 hours
	/**
	 * Volatile because the main thread reads and flags these in onStartCommand and onDestroy while
	 * the worker thread replaces them in onHandleIntent.
	 */
	private volatile PlaylistFileStore storage;
	private volatile PlaylistBuilder expander;
	/**
	 * Only ACTION_CANCEL sets this, and nothing in this class clears it, so it remains true for
	 * the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Local copy of the status, updated by setStatus before the preference write and read by
	 * broadcastError for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it survives this service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist callers. Here only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist; // current playlist

	public Radio22128_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Radio22128_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only if the file opens, is neither cancelled nor failed, and is within the
	 * age limit. Otherwise it returns null, with the reason left in status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist newPlaylist = null;

		storage = new PlaylistFileStore();
		if (storage != null) {
			try {
				// The clock is read before open, so the age counts from the start of the request
				// and not from after the read.
				final long now = System.currentTimeMillis();

				storage.open(this, filename);

				// A cancelled or failed open leaves status at LOADING, since nothing here changes
				// it, and null is returned.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					final long playlistAge = now - storage.timestamp;
					// Example: with the default 86,400,000 ms, a file 90,000,000 ms old is STALE.
					// A future timestamp makes the age negative and is STALE too. A maxAgeMillis
					// of 0 or below disables the check.
					if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
						// playlist is stale:
						setStatus(PlaylistStatus.STALE);
					} else {
						newPlaylist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught ahead of it to
				// give NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPlaylist;
	}

	/**
	 * Returns the last status any instance stored, or UNKNOWN if none was stored. If the stored
	 * name matches no PlaylistStatus constant, valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sp = contextWrapper.getSharedPreferences(SHARED_PREF_ID, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(JSON_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(JSON_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Sets the playlist that subsequent EXPAND and SAVE requests operate on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save all fall to the
	 * ERROR_SAVING path at the end. That path broadcasts the filename, possibly null.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistFileStore(playlist);
			if (storage == null)
				return;
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent bi = new Intent();
				bi.setAction(ACTION_PLAYLIST_SAVED);
				bi.addCategory(Intent.CATEGORY_DEFAULT);
				bi.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(bi);
				// The early return keeps the error reporting below from running.
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// falls through only for errors:
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is updated first so that a broadcast right after this reports the new value.
	 * commit writes the preference before it returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences sp = getSharedPreferences(SHARED_PREF_ID, Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(JSON_STATUS, status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Uses the status field, so callers set the error or cancel status first. A null filename or
	 * playlistId is left out of the intent.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent bi = new Intent();
		bi.setAction(ACTION_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bi.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(bi);
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * An EXPANDING status also counts as loading.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as saving as well, since an expand with EXTRA_SAVE_AFTER_EXPANDING ends in
	 * savePlaylist.
	 */
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// a save in progress is left to finish
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = TaskState.CANCELLED;
		}
		// Cancels a build that is still pending or running when the service is destroyed.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			// LOAD keeps status at LOADING through the read. The result then picks a LOADED
			// broadcast, a NOT_LOADED broadcast or an error broadcast.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE);

				if (filename != null && !"".equals(filename)) {
					final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is tested before the result, so a cancel during loading gives
					// CANCELLED_LOADING even when a playlist was read. The expander check also
					// matches a build cancelled earlier in this instance.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								final Intent bi = new Intent();
								bi.setAction(ACTION_PLAYLIST_LOADED);
								bi.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load replaces the static playlist; after a
								// failure, EXPAND and SAVE still see the previous one.
								currentPlaylist = newPlaylist;
								bi.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(bi);
							}
						} else {
							final Intent bi = new Intent();
							bi.setAction(ACTION_PLAYLIST_NOT_LOADED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							// status is STALE, NOT_FOUND or ERROR_LOADING here, or still LOADING
							// after a cancelled or failed open, so receivers can distinguish the
							// cases.
							bi.putExtra(EXTRA_STATUS, status.name());
							bi.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bi);
						}
					}
				} else {
					// Loading is skipped entirely when the filename is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// expand the current playlist with the tracks from the given array resources:
				final Playlist cp = currentPlaylist;
				// cp holds a single read of the static field, so the expand uses one playlist
				// throughout even if setCurrentPlaylist runs meanwhile.
				if (cp != null) {
					// Taken before building so that the error broadcasts below carry the source
					// playlist's id.
					final String playlistId = cp.getId();
					final Playlist expandedPlaylist;
					// Resource ids default to 0 when the extras are absent.
					final int tracksResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String enl = intent.getStringExtra(EXTRA_FILENAME);
					// Because "".equals(null) is false, a null filename passes this test, and
					// savePlaylist then fails it with ERROR_SAVING. Only an empty filename
					// disables saving here.
					final boolean saveAfterExpand = !("".equals(enl))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel noticed before building ends the expand here. The
					// CANCELLED_EXPANDING status also tells the block below that it has already
					// been reported.
					if (cancelled || cp == null) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, cp.getId());
						expandedPlaylist = null;
					} else {
						final Resources res = getResources();
						if (res != null && cp != null) {
							expander = new PlaylistBuilder(cp.getId(), cp.getName());
							if (expander != null) {
								final String[] tracks = res.getStringArray(tracksResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descs = res.getStringArray(descsResId);
								final String[] types = res.getStringArray(typesResId);
								// The builder is seeded with the current playlist's description,
								// image URL, link and items, then receives tracks from the four
								// arrays.
								expandedPlaylist = expander.setDescription(cp.getDescription())
										.setImageUrl(cp.getImageUrl())
										.setLink(cp.getLink())
										.setItems(cp.getItems())
										.tracks(tracks, titles, descs, types)
										.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					}

					final Intent bi;
					// Checks run in this order: an earlier cancel, a cancel during the build,
					// success, and anything else as ERROR_EXPANDING.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported when the cancel was seen before building
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							bi = new Intent();
							bi.setAction(ACTION_PLAYLIST_EXPANDED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast, so receivers calling
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = expandedPlaylist;
							bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(bi);
						}
						// save the expanded playlist if requested:
						if (saveAfterExpand) {
							// The save moves status through SAVING to SAVED or ERROR_SAVING and
							// sends its own broadcast after PLAYLIST_EXPANDED.
							savePlaylist(expandedPlaylist, enl);
						}
					} else { // catches error status:
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Without a current playlist nothing can be expanded, so the error has neither
					// a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE operates on the static current playlist; if that is null the result is
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// flag is already set, nothing to do here...
			}
		}
	}//END: onHandleIntent

	/**
	 * Called on the main thread when an intent arrives, before queued work, so a cancel reaches a
	 * load or build already running on the worker thread.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction(); // so far only supports being called with ACTION_CANCEL
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent still goes to super, which queues it, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
