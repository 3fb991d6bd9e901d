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
 * A service that loads, expands and saves a station's playlist
 * asynchronously using an {@link IntentService} started with distinct intent actions.
 * Activities which want to perform playlist management will receive the following broadcasts:
 * <ul>
 * <li>PLAYLIST_LOADED - if a playlist was successfully loaded</li>
 * <li>PLAYLIST_NOT_LOADED - if a playlist could not be loaded</li>
 * <li>PLAYLIST_EXPANDED - if a playlist has been successfully expanded</li>
 * <li>PLAYLIST_SAVED - if a playlist has been successfully saved to a file</li>
 * <li>ERROR - if an action failed or has been cancelled</li>
 * </ul>
 * If an action needs to be cancelled, the service then stops itself (to be restarted by the next action intent received).
 * If the service is destroyed, running tasks are cancelled - 
 * except ongoing saving operations are never interrupted to avoid data corruption.
 */
public class Radio22126_PlaylistManager extends IntentService {
	
	/**
	 * The last loaded or expanded Playlist stored in memory
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Status of the PlaylistService
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * An internal PlaylistFileStore instance to load Playlist instances from files and save them to files
	 */
	private volatile PlaylistFileStore fileStore;
	
	/**
	 * An internal PlaylistBuilder instance to expand a Playlist to its tracks
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * Set when a cancel action has been received
	 */
	private volatile boolean cancelled;
	
	/**
	 * Each instance starts with status UNKNOWN in memory; only the value written to preferences
	 * outlives an instance, and getStatus reads that one.
	 */
	public Radio22126_PlaylistManager() {
		super("Radio22126_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Returns the currently stored Playlist instance which may differ from the current playlist file state.
	 * Call the load action to retrieve the most recent Playlist instance from its file.
	 */
	static Playlist getCurrentPlaylist() {
		// The field is static, so the playlist outlives any single service instance and is shared
		// with callers in the same process.
		return currentPlaylist;
	}
	
	/**
	 * Loads a Playlist from the file with the passed filename and
	 * defines the FRESH status by comparing the file's age with the passed maxAgeMillisecs.
	 * If the passed maxAgeMillisecs is not positive, the file's age is not checked.
	 * 
	 * @return the loaded Playlist, or null if it is stale or could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;
		PlaylistStatus ps;
		// The store is replaced on every load, so onStartCommand and onDestroy cancel this load
		// rather than an earlier task.
		fileStore = new PlaylistFileStore();
        if (this.fileStore != null) {
	        try {
	        	// The clock is read before opening, so the time spent opening does not count
	        	// toward the file's age.
	        	long now = System.currentTimeMillis();
	        	fileStore.open(this, filename); // Open playlist file retrieving file age
        		// When open is cancelled or fails without throwing, no status is written here and
        		// null is returned, leaving the caller's LOADING status in place.
        		if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
	        		long duration = 0L;
	        		// With now at 100,000,000 and a file timestamp of 10,000,000, duration is
	        		// 90,000,000, which exceeds the default 86,400,000 and makes the file STALE.
	        		duration = now - fileStore.timestamp; // Compute duration in milliseconds
	        		// A non-positive maxAgeMillisecs skips the age test entirely; with a positive
	        		// one, a timestamp in the future also counts as stale.
	        		if (
	        			maxAgeMillisecs > 0L && (
		        				duration < 0L || // Clock skew
		        				duration > maxAgeMillisecs)
	        		) {
	            		ps = PlaylistStatus.STALE;
	            		setStatus(ps);
	        		} else {
	        			// Read and parse playlist file
	        			p = this.fileStore.readPlaylist(this);
	            		ps = PlaylistStatus.FRESH;
	            		setStatus(ps);        			
	        		}
        		}
        	} catch (FileNotFoundException e) {
        		ps = PlaylistStatus.NOT_FOUND;
        		setStatus(ps);
        	} catch (IOException e) {
        		e.printStackTrace();
        		ps = PlaylistStatus.ERROR_LOADING;
        		setStatus(ps);
        	}
        }
        return p;
	}
	
	/**
	 * Returns the PlaylistStatus enum for the passed context wrapper by retrieving
	 * the status from the preferences which are written by {@link #setStatus(PlaylistStatus)}
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		// With no stored value the result stays UNKNOWN.
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		// This preference file and key must match those written by setStatus.
		SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager", Context.MODE_PRIVATE);
		String pss = "";
		if (sp != null && sp.contains("STATUS")) {
			pss = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf needs the stored text to be the exact name of a PlaylistStatus constant.
			ps = PlaylistStatus.valueOf(pss);
		}
		return ps;
	}
	
	/**
	 * Returns true if this service is currently expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus ps = getStatus(cw);
        return (ps == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if this service is currently loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus ps = getStatus(cw);
        return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if this service is currently saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus ps = getStatus(cw);
        return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Sets the current Playlist instance in memory.
	 * 
	 * To receive the most recent Playlist from its file, call the load or expand action. 
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Saves the passed playlist to a playlist file with passed filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, or a null or empty filename, skips the save and falls through to
		// ERROR_SAVING and an ERROR broadcast.
		if (p != null && filename != null && !"".equals(filename)) {
			// While the status is SAVING, onDestroy leaves the file store running.
			this.setStatus(PlaylistStatus.SAVING);
        	this.fileStore = new PlaylistFileStore(p);
        	if (this.fileStore == null) {
        		return;
        	}
        	try {
				this.fileStore.save(this, filename);
        		setStatus(PlaylistStatus.SAVED);
        		// Broadcast if stored
        		Intent in = new Intent();
        		in.setAction("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_SAVED");
        		in.addCategory(Intent.CATEGORY_DEFAULT);
        		in.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
        		sendBroadcast(in);
        		return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);		
	}

	/**
	 * Stores the current PlaylistManager status synchronously in local preferences.
	 */
	private void setStatus(PlaylistStatus ps) {
		this.status = ps;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", ps.name());
				// commit writes synchronously, so the status is stored before any following
				// broadcast and a receiver calling getStatus sees it.
				spe.commit();
			}
		}		
	}
	
	/**
	 * Send an error broadcast
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent in = new Intent();
		in.setAction("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.ERROR");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// Add playlist status to reflect error cause
		in.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			in.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			in.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(in);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels running loading and expanding tasks; saving is not interrupted.
	 */
    @Override
    public void onDestroy() {
		// Skipping the file store while SAVING keeps a save from being cut off midway.
		if (    this.status != PlaylistStatus.SAVING
			&& 	this.fileStore != null 
			&& (this.fileStore.isPending() || this.fileStore.isRunning())
		) {
			// The file store is cancelled by setting its state directly; loadPlaylist checks
			// isCancelled after open.
			this.fileStore.state = TaskState.CANCELLED;
		}
		if (
				this.expander != null
			&&
				(this.expander.isPending() || this.expander.isRunning())
		) {
			this.expander.cancel();
		}
    	super.onDestroy();
    }
	 
	 /**
	  * Handles asynchronous Intent invocations to have playlists loaded, expanded or saved.
	  */
	 @Override
	 protected void onHandleIntent(Intent in) {		 
		 // A null intent is ignored.
		 if (in != null) {
			 Playlist p = null;
       	     PlaylistStatus ps = PlaylistStatus.UNKNOWN;
       	     String playlistID;
       	     String action = in.getAction();
        	 if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.action.LOAD".equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
            	String filename = in.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
            	// Default maximum age is one day
            	long maxAge = in.getLongExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	if (filename != null && !"".equals(filename)) {
	            	p = loadPlaylist(filename, maxAge);	// Returns null when loading failed
	            	// Cancellation wins over a successful load: the loaded playlist is dropped and
	            	// the in-memory playlist is left unchanged.
	            	if (       this.cancelled			// Right after loadPlaylist's end the user may have requested "stop playlist manager"
		            		|| (this.fileStore != null 
		                   && this.fileStore.isCancelled())	// The load may have been cancelled
		                 	|| (this.expander != null 
		                   && this.expander.isCancelled())		// The last expansion may have been cancelled
		                 	) {
	            		ps = PlaylistStatus.CANCELLED_LOADING;	// Instead of LOADED
	            		setStatus(ps);
	            		broadcastError(filename, null);
		        	} else if (p != null) {
		        		// Not cancelled after load: Broadcast if loaded
						Intent inBroadcast = new Intent();
						inBroadcast.setAction("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_LOADED");
						inBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Remember the playlist instance in memory
						Radio22126_PlaylistManager.currentPlaylist = p;
						inBroadcast.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(inBroadcast);				
					} else {
						// Not loaded, means not found or stale or error loading
						Intent inBroadcast = new Intent();
						inBroadcast.setAction("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						inBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells the receiver why nothing was loaded, such as NOT_FOUND,
						// STALE or ERROR_LOADING.
						inBroadcast.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS", status.name());
						inBroadcast.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(inBroadcast);							
					}
            	} else {
            		ps = PlaylistStatus.ERROR_LOADING;
            		setStatus(ps);
            		broadcastError(filename, null);
            	}
        	} else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.action.EXPAND".equals(action)) {
        		this.setStatus(PlaylistStatus.EXPANDING);
           		// Retrieve the most recent Playlist from memory
           		p = getCurrentPlaylist();	// Memory
           		if (p != null) {
               		// The id is kept apart from p because p is set to null on cancellation or
               		// failure, while error broadcasts still name the playlist.
               		playlistID = p.getId();
           			String filename;
           			boolean saveAfterExpanding;
       				int resFiles, resTitles, resDescriptions, resTrackTypes;
       				resFiles = in.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILES_RES_ID", 0);
       				resTitles = in.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TITLES_RES_ID", 0);
       				resDescriptions = in.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
       				resTrackTypes = in.getIntExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
       				filename = in.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
       				saveAfterExpanding = false;
       				// A null filename also passes this test; savePlaylist then rejects it and
       				// broadcasts ERROR.
       				if (!"".equals(filename)) {
       					// Saving requested only if filename non blank
       					saveAfterExpanding = in.getBooleanExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
       				}
       				// Expand the Playlist instance to its tracks
       				if (this.cancelled) {
            			ps = PlaylistStatus.CANCELLED_EXPANDING;	// Instead of EXPANDED
            			setStatus(ps);
            			broadcastError(null, p.getId());
            			p = null;
            		} else if (p != null) {
            			Resources r = getResources();
            			if (r != null) {
            				String[] trackFilenames;
            				String[] trackTitles;
            				String[] trackDescriptions;
            				String[] trackTypeNames;
                    		// The builder is stored in a field so that a cancel action or
                    		// onDestroy can stop this expansion.
                    		this.expander = new PlaylistBuilder(p.getId(), p.getName());
                    		if (this.expander != null) {
                    			trackFilenames = r.getStringArray(resFiles);
   		               			trackTitles = r.getStringArray(resTitles);
   		               			trackDescriptions = r.getStringArray(resDescriptions);
   		               			trackTypeNames = r.getStringArray(resTrackTypes);   		               			
   		       					// The result keeps the id, name, description, type, url and
   		       					// timestamp of the in-memory playlist and takes its tracks from
   		       					// the four string arrays read above.
   		       					p = this.expander
                    					.setDescription(p.getDescription()).setType(p.getType()).setLink(p.getLink()).setTimestamp(p.getTimestamp())
                    					.tracks(trackFilenames, trackTitles, trackDescriptions, trackTypeNames)
                    					.build();
                    		} else {
                    			// Builder instance not created
                    			p = null;
                    		} 
            			} else {
            				// r == null means resources access failed
            				p = null;
            			}
            		}
           			// Not cancelled after expand
    	        	if (this.expander != null && this.expander.isCancelled()) {
                		// Has been cancelled.
   	        			p = null;
   	        			ps = PlaylistStatus.CANCELLED_EXPANDING;	// Instead of EXPANDED
   	            		setStatus(ps);
   	            		broadcastError(null, playlistID);
            		} else if (p != null) {
           	    		// EXPANDED is stored before the broadcast so a receiver reading the status
           	    		// sees it.
           	    		ps = PlaylistStatus.EXPANDED;
           	    		setStatus(ps);
        	        } else if (ps != PlaylistStatus.CANCELLED_EXPANDING) {
        	        	// No playlist and no cancel = Error expanding
        	        	ps = PlaylistStatus.ERROR_EXPANDING;
        	        	setStatus(ps);
        	        	broadcastError(null, playlistID);
        	        }
           			// Broadcast if expanded
        			if (p != null) {
        				// The expanded playlist replaces the in-memory one before the broadcast,
        				// so a later SAVE action writes the expanded form.
        				Intent inBroadcast = new Intent();
        				inBroadcast.setAction("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        				inBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        				// Remember the playlist instance in memory
        				Radio22126_PlaylistManager.currentPlaylist = p;
        				inBroadcast.putExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.PLAYLIST_ID", p.getId());
        				sendBroadcast(inBroadcast);
        				// Saving runs after the EXPANDED broadcast and overwrites the status with
        				// SAVING, then SAVED or ERROR_SAVING.
        				if (saveAfterExpanding) {
        					savePlaylist(p, filename);
        				}
        			}
           		} else {
		        	// No playlist in memory to expand
		        	ps = PlaylistStatus.ERROR_EXPANDING;
		        	setStatus(ps);
		        	broadcastError(null, null);
		        }
        	} else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.action.SAVE".equals(action)) {
        		// With no playlist in memory, savePlaylist reports ERROR_SAVING.
        		setStatus(PlaylistStatus.SAVING);
        		p = getCurrentPlaylist();	// Memory
    			String filename = in.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.FILENAME");
            	savePlaylist(p, filename);
        	} else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.action.CANCEL".equals(action)) {
        		// Real cancelling implemented in onStartCommand
        	}
		}
	}
    
    /**
     * Called as a result of startService(in); a cancel action is handled here right away.
     */
    @Override
    public int onStartCommand(Intent in, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so the flag and the cancels
    	// reach a task already running in onHandleIntent.
    	if (in != null && "com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.action.CANCEL".equals(in.getAction())) {
        	// the Cancel action request is received asynchronously but set to cancelled synchronously to prevent running tasks from finishing 
    		this.cancelled = true;
			if (this.fileStore != null) {
				this.fileStore.state = TaskState.CANCELLED;	// Cancel a running load
			}
			if (this.expander != null) {
				this.expander.cancel();	// Cancel a running expansion
			}		
    		// The service stops itself; onDestroy then runs, and the next action starts a new
    		// instance with cancelled false again.
    		stopSelf();
    	}
	    // The cancel intent is still queued; its branch in onHandleIntent does nothing.
	    return super.onStartCommand(in, flags, startId);
	}
}
