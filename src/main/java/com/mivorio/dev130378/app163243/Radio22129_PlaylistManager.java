/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast. Each step records a PlaylistStatus both in a
 * volatile field and in a private SharedPreferences file, so the static getStatus and is… helpers
 * can report progress to other components. LOAD and EXPAND replace the static currentPlaylist,
 * which EXPAND and SAVE then read as their input, so a LOAD or setCurrentPlaylist has to come
 * first. CANCEL is caught in onStartCommand on the main thread, where it flags the running store
 * or builder; the queued CANCEL intent itself does nothing.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio22129_PlaylistManager extends IntentService {

		/**
		 * Last playlist loaded or expanded. It is static, so it outlives a service instance and is
		 * shared with the static accessors. EXPAND copies from it and SAVE writes it.
		 */
		private static Playlist currentPlaylist;
		/**
		 * Preference file name carries this class's own tag, so its stored status is kept apart
		 * from the other manager's.
		 */
		private static final String SHARED_PREFS_ID = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager";
		private static final String STATUS = "STATUS";
		/**
		 * Action and broadcast names also carry the tag, so receivers registered for this
		 * manager's actions do not match the other manager's intents.
		 */
		public static final String ACTION_CANCEL = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.action.CANCEL";
		public static final String ACTION_LOAD = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.action.LOAD";
		public static final String ACTION_SAVE = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.action.SAVE";
		public static final String ACTION_EXPAND = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.action.EXPAND";
		public static final String ACTION_PLAYLIST_LOADED = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.broadcast.PLAYLIST_LOADED";
		public static final String ACTION_PLAYLIST_NOT_LOADED = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		public static final String ACTION_PLAYLIST_SAVED = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.broadcast.PLAYLIST_SAVED";
		public static final String ACTION_PLAYLIST_EXPANDED = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		public static final String ACTION_ERROR = Radio22129_PlaylistManager.class.getPackage().getName() + ".Radio22129.PlaylistManager.broadcast.ERROR";
		/**
		 * Extra keys have no tag, so the other manager uses exactly the same key strings.
		 */
		public static final String EXTRA_FILENAME = Radio22129_PlaylistManager.class.getPackage().getName() 
				+ ".PlaylistManager.extra.FILENAME";
		public static final String EXTRA_MAX_AGE_MILLISECS = Radio22129_PlaylistManager.class.getPackage().getName() 
				+ ".PlaylistManager.extra.MAX_AGE_MILLISECS";
		public static final String EXTRA_STATUS = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.STATUS";
		public static final String EXTRA_PLAYLIST_ID = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.PLAYLIST_ID";
		public static final String EXTRA_FILES_RES_ID = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.FILES_RES_ID";
		public static final String EXTRA_TITLES_RES_ID = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.TITLES_RES_ID";
		public static final String EXTRA_DESCRIPTIONS_RES_ID = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		public static final String EXTRA_TRACK_TYPES_RES_ID = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
		public static final String EXTRA_SAVE_AFTER_EXPANDING = Radio22129_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
		/**
		 * Written by setStatus on the worker thread and read in onDestroy, hence volatile. It
		 * mirrors the persisted value.
		 */
		private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
		/**
		 * Set by a CANCEL in onStartCommand and never cleared in this class. Any later LOAD
		 * handled by this instance then reports CANCELLED_LOADING, and any later EXPAND with a
		 * current playlist reports CANCELLED_EXPANDING.
		 */
		private volatile boolean cancelled;
		/**
		 * Current load or save store, and below it the current expansion builder. They are held in
		 * fields so onStartCommand and onDestroy can cancel them from outside the worker thread.
		 */
		private volatile PlaylistFileStore store;
		private volatile PlaylistBuilder expander;
		
    /**
     * The name passed to the superclass becomes the worker thread's name.
     */
    public Radio22129_PlaylistManager() {
        super(Radio22129_PlaylistManager.class.getSimpleName());
    }

		/**
		 * Reads the persisted status, not the field, so it works from any component that has a
		 * context and still answers after this service has stopped. Returns UNKNOWN if nothing was
		 * ever stored.
		 */
		static PlaylistStatus getStatus(ContextWrapper ctxt) {
				PlaylistStatus status = PlaylistStatus.UNKNOWN;
				SharedPreferences prefs = ctxt.getSharedPreferences(SHARED_PREFS_ID, Context.MODE_PRIVATE);
				if (prefs != null) {
						if (prefs.contains(STATUS)) {
								String s = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
								status = PlaylistStatus.valueOf(s);
						}
				}
				return status;
		}
		
		static Playlist getCurrentPlaylist() {
				return currentPlaylist;
		}
		
		static void setCurrentPlaylist(Playlist p) {
				currentPlaylist = p;
		}
		
		/**
		 * IntentService delivers queued intents here one at a time, so LOAD, EXPAND and SAVE never
		 * overlap in one service. A CANCEL seen in onStartCommand can still arrive while any of
		 * them is running.
		 */
		@Override
		protected void onHandleIntent(Intent intent) {
				if (intent != null) {
						final String action = intent.getAction();
						if (ACTION_LOAD.equals(action)) {
								setStatus(PlaylistStatus.LOADING);
								final String filename = intent.getStringExtra(EXTRA_FILENAME);
								// Without the extra the limit is one day. Zero or a negative value
								// turns off the age check in loadPlaylist.
								final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
								Playlist p = null;
								// A null or empty filename never reaches the store and is reported
								// as ERROR_LOADING.
								if (filename != null && !"".equals(filename)) {
										p = loadPlaylist(filename, maxAgeMs);
										// Any cancel turns even a successful read into
										// CANCELLED_LOADING and leaves currentPlaylist unchanged.
										// That covers the flag, the store's own state, or a
										// builder left over from an earlier EXPAND.
										if (!cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled()) ) {
												if (p != null) {
														Intent result = new Intent();
														result.setAction(ACTION_PLAYLIST_LOADED);
														result.addCategory(Intent.CATEGORY_DEFAULT);
														currentPlaylist = p;
														result.putExtra(EXTRA_FILENAME, filename);
														sendBroadcast(result);
												} else {
														Intent result = new Intent();
														result.setAction(ACTION_PLAYLIST_NOT_LOADED);
														result.addCategory(Intent.CATEGORY_DEFAULT);
														// Carries the status that loadPlaylist left, e.g.
														// STALE, NOT_FOUND or ERROR_LOADING, so receivers
														// can tell why nothing was loaded.
														result.putExtra(EXTRA_STATUS, status.name());
														result.putExtra(EXTRA_FILENAME, filename);
														sendBroadcast(result);
												}
										} else {
												// setStatus must run before broadcastError, because
												// broadcastError copies the status field into the
												// broadcast.
												setStatus(PlaylistStatus.CANCELLED_LOADING);
												broadcastError(filename, null);
										}
								} else {
										setStatus(PlaylistStatus.ERROR_LOADING);
										broadcastError(filename, null);
								}
						} else if (ACTION_EXPAND.equals(action)) {
								setStatus(PlaylistStatus.EXPANDING);
								Playlist p = null;
								// Expansion reads currentPlaylist. With none, it ends as
								// ERROR_EXPANDING and the error broadcast carries neither filename
								// nor id.
								Playlist source = currentPlaylist;
								String sourceId = null;
								if (source != null) {
										sourceId = source.getId();
										// Each of the four array ids falls back to 0 when absent
										// and goes unchecked into getStringArray, so callers must
										// supply real array resources.
										final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
										final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
										final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
										final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
										String filename = intent.getStringExtra(EXTRA_FILENAME);
										boolean saveAfterExpanding = false;
										// A null filename passes this test and can still request
										// saving; savePlaylist then rejects it as ERROR_SAVING.
										// Only an empty string blocks the save here.
										if (!"".equals(filename)) {
												saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
										}
										// Catches a CANCEL that arrived before this intent began,
										// in which case no builder is created.
										if (cancelled) {
												setStatus(PlaylistStatus.CANCELLED_EXPANDING);
												broadcastError(null, source.getId());
										} else if (source != null) {
												Resources res = getResources();
												if (res != null) {
														// The builder takes the source's id and name, copies
														// its header, settings, options and extras, and
														// takes the tracks from the four string arrays.
														// Storing it in the field lets onStartCommand cancel
														// it during build().
														expander = new PlaylistBuilder(source.getId(), source.getName());
														if (expander != null) {
																String[] f = res.getStringArray(filesResId);
																String[] t = res.getStringArray(titlesResId);
																String[] d = res.getStringArray(descriptionsResId);
																String[] tt = res.getStringArray(trackTypesResId);
																p = expander.setHeader(source.getHeader()).setSettings(source.getSettings()).setOptions(source.getOptions()).setExtras(source.getExtras()).tracks(f, t, d, tt)
																			 .build();
														}
												}
										}
										// Cancellation and failure are not necessarily the same
										if (status == PlaylistStatus.CANCELLED_EXPANDING) {
												// already reported above
										} else if ((expander != null) && expander.isCancelled()) {
												// A cancelled builder wins over any result: even if
												// build() returned a playlist, it is not published.
												setStatus(PlaylistStatus.CANCELLED_EXPANDING);
												broadcastError(null, sourceId);
										} else if (p != null) {
												setStatus(PlaylistStatus.EXPANDED);
												if (p != null) {
														Intent result = new Intent();
														result.setAction(ACTION_PLAYLIST_EXPANDED);
														result.addCategory(Intent.CATEGORY_DEFAULT);
														// currentPlaylist is replaced before the broadcast,
														// so receivers that call getCurrentPlaylist see the
														// expanded playlist.
														currentPlaylist = p;
														result.putExtra(EXTRA_PLAYLIST_ID, p.getId());
														sendBroadcast(result);
												}
												// The save runs in the same worker call after
												// EXPANDED is broadcast, so status then moves on to
												// SAVING and ends at SAVED or ERROR_SAVING.
												if (saveAfterExpanding) {
														savePlaylist(p, filename);
												}
										} else {
												setStatus(PlaylistStatus.ERROR_EXPANDING);
												broadcastError(null, sourceId);
										}
								} else {
										// Reached when there is no current playlist to expand.
										setStatus(PlaylistStatus.ERROR_EXPANDING);
										broadcastError(null, null);
								}
						} else if (ACTION_SAVE.equals(action)) {
								setStatus(PlaylistStatus.SAVING);
								// SAVE writes whatever currentPlaylist holds when this intent is
								// handled, not what it held when the intent was queued.
								final Playlist p = currentPlaylist;
								final String filename = intent.getStringExtra(EXTRA_FILENAME);
								savePlaylist(p, filename);
						} else if (ACTION_CANCEL.equals(action)) {
								// NOP here...
						}
				}
		}
		
		/**
		 * Runs on the main thread before the intent is queued, while the worker may still be busy
		 * with an earlier job, which is why cancellation is done here. super still queues the
		 * CANCEL intent, and onHandleIntent ignores it.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
				if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
						cancelled = true;
						if (store != null) {
								store.state = TaskState.CANCELLED;
						}
						if (expander != null) {
								expander.cancel();
						}
						// Asks the service to stop; onDestroy then cancels a store or builder that
						// is still pending or running.
						stopSelf();
				}
				return super.onStartCommand(intent, flags, startId);
		}
		
		@Override
		public void onCreate() {
				super.onCreate();
		}
		
		@Override
		public void onDestroy() {
				// A save in progress is left to finish, judged by the status field. A load store
				// that is pending or running is cancelled.
				if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
						store.state = TaskState.CANCELLED;
				}
				if ((expander != null) && (expander.isPending() || expander.isRunning())) {
						expander.cancel();
				}
				super.onDestroy();
		}

		/**
		 * Returns a playlist only if the file opens without cancel or failure and is no older than
		 * maxAgeMs; otherwise it returns null and the reason is in status. A cancelled or failed
		 * open leaves status at LOADING.
		 */
		private Playlist loadPlaylist(String filename, long maxAgeMs) {
				Playlist p = null;
				store = new PlaylistFileStore();
				if (store != null) {
						try {
								// The current time is sampled before open, so time spent opening
								// does not add to the file's age.
								long timestamp = System.currentTimeMillis();
								store.open(this, filename);
								if (store.isCancelled() || store.hasFailed()) {
										// operation cancelled or an error occurred
								} else {
										long age = timestamp - store.timestamp;
										// Example: with the default 86,400,000 ms and an age of
										// 90,000,000 the result is STALE and null. A negative age,
										// meaning a file timestamp later than now, is also stale.
										// With maxAgeMs 0 the file is always read.
										if ((maxAgeMs > 0) && ((age < 0) || (age > maxAgeMs))) {
												setStatus(PlaylistStatus.STALE);
										} else {
												p = store.readPlaylist(this);
												setStatus(PlaylistStatus.FRESH);
										}
								}
						} catch (FileNotFoundException fnfe) {
								// This catch must stay ahead of the IOException one, since
								// FileNotFoundException is a subclass of IOException.
								setStatus(PlaylistStatus.NOT_FOUND);
						} catch (IOException ioe) {
								ioe.printStackTrace();
								setStatus(PlaylistStatus.ERROR_LOADING);
						}
				}
				return p;
		}

		/**
		 * A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
		 * creating a store. Otherwise a new store writes the playlist and PLAYLIST_SAVED carries
		 * the filename.
		 */
		private void savePlaylist(Playlist playlist, String filename) {
				if ((playlist == null) || (filename == null) || "".equals(filename)) {
						setStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(filename, null);
				} else {
						setStatus(PlaylistStatus.SAVING);
						// Replacing the field makes this store the one that onStartCommand cancels
						// and that onDestroy spares while status is SAVING.
						store = new PlaylistFileStore(playlist);
						if (store != null) {
								try {
										store.save(this, filename);
										setStatus(PlaylistStatus.SAVED);
										Intent result = new Intent();
										result.setAction(ACTION_PLAYLIST_SAVED);
										result.addCategory(Intent.CATEGORY_DEFAULT);
										result.putExtra(EXTRA_FILENAME, filename);
										sendBroadcast(result);
								} catch (IOException ioe) {
										ioe.printStackTrace();
										setStatus(PlaylistStatus.ERROR_SAVING);
										broadcastError(filename, null);
								}
						}
				}
		}

		/**
		 * Updates the field first, then commits synchronously, so a getStatus right after this
		 * call reads the same value.
		 */
		private void setStatus(PlaylistStatus s) {
				status = s;
				SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_ID, Context.MODE_PRIVATE);
				if (prefs != null) {
						SharedPreferences.Editor edit = prefs.edit();
						if (edit != null) {
								edit.putString(STATUS, s.name());
								edit.commit();
						}
				}
		}
	
		/**
		 * EXTRA_STATUS is always present; the filename and playlist id are added only when
		 * non-null.
		 */
		private void broadcastError(String filename, String playlistId) {
				Intent result = new Intent();
				result.setAction(ACTION_ERROR);
				result.addCategory(Intent.CATEGORY_DEFAULT);
				result.putExtra(EXTRA_STATUS, status.name());
				if (filename != null) {
						result.putExtra(EXTRA_FILENAME, filename);
				}
				if (playlistId != null) {
						result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
				}
				sendBroadcast(result);
		}

		/**
		 * These helpers read the persisted status, which survives across service instances until
		 * the next setStatus.
		 */
		static boolean isExpanding(ContextWrapper ctxt) {
				return getStatus(ctxt) == PlaylistStatus.EXPANDING;
		}

		static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
				PlaylistStatus s = getStatus(ctxt);
				return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
		}
		
		static boolean isSavingOrExpanding(ContextWrapper ctxt) {
				PlaylistStatus s = getStatus(ctxt);
				return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
		}
		
}
