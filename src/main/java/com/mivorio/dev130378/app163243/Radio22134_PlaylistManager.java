/*
 * Carries out LOAD, EXPAND and SAVE playlist jobs on a single background worker. LOAD reads a
 * stored playlist only while it is within a maximum age, EXPAND builds a new shared current
 * playlist with tracks taken from four string-array resources and can save it afterwards, and SAVE
 * writes the current playlist under a filename. Progress goes through setStatus into a field and
 * into SharedPreferences, where the static getStatus and is... checks read it. Every job finishes
 * with a success broadcast or an error broadcast. CANCEL is handled in onStartCommand on the
 * calling thread by marking the store and builder cancelled.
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

public class Radio22134_PlaylistManager extends IntentService {
	
	/**
	 * Store of the most recent load or save; volatile since the worker replaces it while the main
	 * thread may cancel it in onStartCommand or onDestroy.
	 */
	private volatile PlaylistFileStore loader;

	private volatile PlaylistBuilder expander;

	/**
	 * Static so a playlist produced by one job survives this instance and is what later EXPAND and
	 * SAVE jobs operate on.
	 */
	private static Playlist currentPlaylist;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written on the main thread by CANCEL and read by the worker between steps; it is only ever
	 * set to true here.
	 */
	private volatile boolean cancelled;

	
	public Radio22134_PlaylistManager() {
		super("Radio22134_PlaylistManager");
	} // Radio22134_PlaylistManager()

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	} // getCurrentPlaylist()

	
	/**
	 * The playlist is read only when now minus the stored timestamp lies between 0 and maxAge, or
	 * when maxAge is 0 or below. For example, with maxAge at the default 86,400,000 ms, a file
	 * stored 2 hours ago has age 7,200,000 and is read as FRESH, while one stored 30 hours ago has
	 * age 108,000,000 and gives STALE with a null result.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		// try to load the playlist
		loader = new PlaylistFileStore();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// a stored playlist older than maxAge is not read
					long age = now - loader.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				// Caught ahead of IOException, its superclass, so a missing file is reported as
				// NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex)  {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	} // loadPlaylist()

	
	/**
	 * Polls the last committed status from any component with a context; the result is UNKNOWN
	 * when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences playlistPrefs = context.getSharedPreferences("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager", Context.MODE_PRIVATE);
		if (playlistPrefs != null && playlistPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(playlistPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	} // getStatus()

	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	} // setCurrentPlaylist()

	
	/**
	 * On success, status SAVED and a PLAYLIST_SAVED broadcast with the filename. A null playlist,
	 * a null or empty filename, or an IOException all lead to ERROR_SAVING and an error broadcast.
	 * Setting SAVING first stops onDestroy from cancelling the store created here.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)  {
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			// set the status
			setStatus(PlaylistStatus.SAVING);

			// create the loader
			loader = new PlaylistFileStore(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent loadedIntent = new Intent();
				
				loadedIntent.setAction("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_SAVED");
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				loadedIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(loadedIntent);
				
				
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// report the failure
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		
	} // savePlaylist()

	
	/**
	 * Uses commit so the preference is written before the job moves on and before any broadcast
	 * that follows.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		
		SharedPreferences playlistPrefs = getSharedPreferences("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager",  Context.MODE_PRIVATE);
		if (playlistPrefs != null) {
			SharedPreferences.Editor editor = playlistPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	} // setStatus()

	
	/**
	 * Sends the current status name so receivers can tell the failure kind; the filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)  {
		// errors are reported by broadcasting an intent instead of throwing
		Intent errorIntent = new Intent();
		
		errorIntent.setAction("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

		errorIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) errorIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) errorIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(errorIntent);
	} // broadcastError()

	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	} // isExpanding()
	
	
	/**
	 * EXPANDING is treated as busy here and in isSaving, so an expand job reads as both loading
	 * and saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	} // isLoading()

	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	} // isSaving()

	
	@Override
	public void onCreate() {
		super.onCreate();
	} // onCreate()
	
	
	/**
	 * Called after the queue empties or after stopSelf. A running store is cancelled unless the
	 * status is SAVING, and a builder that is running or pending is cancelled.
	 */
	@Override
	public void onDestroy() {
		
		
		// possible cancel loading or saving
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isRunning()) loader.state = TaskState.CANCELLED;
		}
		
		// possibly cancel expanding
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) expander.cancel();
		}

		
		// call the super.
		super.onDestroy();
	} // onDestroy()
	
	
	/**
	 * Runs on the IntentService worker thread, handling one intent at a time in arrival order, so
	 * the jobs never overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.action.LOAD".equals(action)) {
				
				// set the status
				setStatus(PlaylistStatus.LOADING);
				
				// get the filename of the playlist to load
				String filename = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
				
				// get the max age of a playlist too
				long maxAge = intent.getLongExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// Any cancellation discards the result: the CANCEL flag, a cancelled store, or
					// a builder still cancelled from an earlier EXPAND job.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						playlist = null;
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						
						// broadcast the fact that the playlist has been loaded
						if (playlist != null) {
							final Intent loadedIntent = new Intent();
										
							loadedIntent.setAction("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// make sure we put the new playlist into the shared static field
							Radio22134_PlaylistManager.currentPlaylist = playlist;
							
							loadedIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						
						// The status extra carries the reason: NOT_FOUND, STALE, ERROR_LOADING, or
						// LOADING when the store reported a failure after open.
						final Intent notloadedIntent = new Intent();
									
						notloadedIntent.setAction("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						notloadedIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());						
						notloadedIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notloadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.action.EXPAND".equals(action)) {
				
				// expanding the current playlist
				setStatus(PlaylistStatus.EXPANDING);
				
				// Requires a current playlist set by an earlier LOAD or by setCurrentPlaylist;
				// otherwise the error broadcast carries no ids.
				playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();

					// An absent id extra reads as 0, never a valid resource id, so all four must
					// be supplied.
					int filesID = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesID = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsID = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesID = intent.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving; with a null filename the flag still
					// counts, and savePlaylist reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (expander != null) {
								// load the arrays from resources
								String[] files = resources.getStringArray(filesID);
								String[] titles = resources.getStringArray(titlesID);
								String[] descriptions = resources.getStringArray(descriptionsID);
								String[] trackTypes = resources.getStringArray(trackTypesID);
								
								// The builder keeps the old id and name, takes the description,
								// image URL, items and settings from the current playlist, and
								// adds tracks from the four arrays.
								playlist = expander.setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setItems(playlist.getItems()).setSettings(playlist.getSettings()).tracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					
					// Skipped when the early check already reported CANCELLED_EXPANDING, so a
					// cancelled job sends one error broadcast; otherwise a builder cancelled
					// during the build discards its result.
					if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						
						// broadcast the fact that the playlist has been expanded
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							final Intent expandedIntent = new Intent();
										
							expandedIntent.setAction("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// make sure we put the new playlist into the shared static field
							Radio22134_PlaylistManager.currentPlaylist = playlist;
							
							expandedIntent.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedIntent);
						}
						
						// possibly save the expanded version of the playlist
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						// Reached only when the build produced nothing and no cancellation was
						// recorded.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again; with no current playlist or no filename, the job
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	} // onHandleIntent()
	
	
	/**
	 * Runs on the main thread before the intent joins the queue, so a CANCEL acts at once on a job
	 * in progress instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// possible cancel expanding (or loading)
		if (intent != null) {
			if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;

				// cancel any loader or expander activities as quick as possible
				if (loader != null) {
					loader.state = TaskState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping triggers onDestroy; super below still queues the CANCEL intent, which
				// onHandleIntent ignores.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand
	
} // Radio22134_PlaylistManager
