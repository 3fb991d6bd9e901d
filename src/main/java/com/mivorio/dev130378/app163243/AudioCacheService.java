package com.mivorio.dev130378.app163243;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that owns the audio cache map and hands saving, loading and downloading to separate
 * intent services. It turns their broadcasts into the app's AudioCache broadcasts. Once onDestroy
 * has nulled the map, every delegating method returns an empty, false or NONE result instead of
 * failing.
 */
public class AudioCacheService extends Service implements PendingTask {

    // Indicates service is currently saving cache to file
    boolean saving;

    // Indicates the file being saved to
    String savingFileName;

    // Indicates service is currently loading cache from file
    boolean loading;

    // Indicates file being loaded from
    String loadingFileName;

    String cacheFileName = "";

    // Is non-empty if a cache load was initiated while cache save is busy
    String pendingFileName = "";

    // The cached collection of download file items and their statuses
    PendingTask cacheMap = new AudioCacheMap();

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;

    CacheListener listener;

    private final Handler handler = new Handler();

    /**
     * Write the cache to the specified file name
     *
     * @param fileName Cache file name
     */
    private void saveCache(String fileName)
    {
        // Does nothing for a null or empty name or a null map, so onDestroy can call it
        // unconditionally.
        if (fileName != null && fileName.length() > 0 && cacheMap != null)
        {
            // A save already running for the same file is not restarted. A save to a different
            // file starts alongside it, and savingFileName then tracks only the latest, so the
            // saver receiver ignores replies for the earlier file.
            if (!(fileName.equals(savingFileName))) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The map travels as a Parcelable extra, which is why cacheMap must really be an
                // AudioCacheMap; any other PendingTask makes this cast throw ClassCastException.
                intent.putExtra("com.mivorio.dev130378.app163243.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
                intent.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);

                // Initiate the IntentService to save the cache to storage
                saving = true;
                savingFileName = fileName;
                this.startService(intent);
            }
        }
    }

    /**
     * Load the cache from the specified file name
     *
     * @param fileName Cache file name
     */
    final void loadCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0 && cacheMap != null)
        {
            // loadingFileName names the only load whose reply the loader receiver accepts. Asking
            // again for the file already loading does nothing.
            if (!(fileName.equals(loadingFileName))) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);

                // Initiate the IntentService to load the cache from storage
                loading = true;
                loadingFileName = fileName;
                this.startService(intent);

                // clear pending
                if (fileName.equals(pendingFileName))
                    pendingFileName = "";
            }
        }
    }

    /**
     * Switch the cache to a new file name
     *
     * @param fileName Cache file name
     */
    public final void switchCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0) {
            // With no current cache file there is nothing to save, so the new file is loaded
            // directly. Otherwise the current cache is saved first and the new name is parked in
            // pendingFileName. The saver receiver loads it once that save finishes, fails or is
            // cancelled. Switching to the current file just drops any parked request.
            if (cacheFileName == null || cacheFileName.length() == 0) {
                this.loadCache(fileName);
            } else {
                if (!(fileName.equals(cacheFileName))) {
                    pendingFileName = fileName;
                    this.saveCache(cacheFileName);
                } else {
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * Indicate whether the cache contains a cache item for the specified source URI
     *
     * @param fromUri Source URI
     * @return True if the item is contained in the cache
     */
    @Override
    public final boolean containsItem(String fromUri)
    {
        return cacheMap != null && cacheMap.containsItem(fromUri);
    }

    /**
     *
     * @return Full path to directory containing cache files
     */
    @Override
    public final String getCacheDirectory()
    {
        return cacheMap != null ? cacheMap.getCacheDirectory() : "";
    }

    /**
     * Indicate whether the specified file has been cached
     *
     * @param fromUri Source URI
     * @return True if the file is cached, false otherwise
     */
    @Override
    public final boolean isCached(String fromUri)
    {
        return cacheMap != null && cacheMap.isCached(fromUri);
    }

    /**
     * Get the state of the specified cache entry
     *
     * @param fromUri Source URI
     * @return Current state of the cached item
     */
    @Override
    public final CacheItemState getStatus(String fromUri)
    {
        return cacheMap != null
                ? cacheMap.getStatus(fromUri)
                : CacheItemState.NONE;
    }

    /**
     * Cache the specified file, and start an intent service to download the
     * file
     *
     * @param fromUri Source URI
     * @param allowOverwrite True if an existing file should be overwritten
     * @param autoplay Indicates receiver should play the file
     * @return True if the file was already cached or the download was started
     */
    public final boolean download(String fromUri, boolean allowOverwrite, boolean autoplay)
    {
        // If the file exists in the cache then return
        if (cacheMap != null && fromUri != null && fromUri.length() > 0)
        {
            // With overwrite allowed the cache check is skipped and a new download is always
            // queued.
            if (!allowOverwrite) {
                // Check if the file is in the cache
                if (cacheMap.isCached(fromUri)) {
                    String fileName = cacheMap.getFilePath(fromUri);
                    File file = new File(fileName);

                    // May be cached, but if not available in file system then
                    // fall through so that the download is attempted again
                    if (file.exists()) {
                        // The file is still on disk, so no download starts. The item reports
                        // READY, and ALREADY_IN_CACHE carries the same URI, path and autoplay
                        // extras a DOWNLOADED broadcast would.
                        cacheMap.setStatus(fromUri, CacheItemState.READY);
                        Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.ALREADY_IN_CACHE");
                        // must include this category for implicit Intent (setAction) to work
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", fromUri);
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.TO_PATH", fileName);
                        intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", autoplay);
                        this.sendBroadcast(intent);
                        return true;
                    }
                }
            }
            // Without writable external storage nothing is queued and false is returned, leaving
            // the item's status unchanged.
            if (FileUtils.isExternalStorageWritable()) {

                // QUEUED is set before the downloader starts; it stays until the downloader
                // broadcasts DOWNLOADING, and cancelDownload leaves it alone.
                cacheMap.setStatus(fromUri, CacheItemState.QUEUED);

                // Always try make the directory, if it already exists
                // then this will be a no-op.
                File folder = new File(cacheMap.getCacheDirectory());
                folder.mkdirs();

                // Generate and cache the destination file name
                String toPath = cacheMap.createFilePath(fromUri);
                // The generated path is stored in the map first, and the intent below reads it
                // back from the map, so both always agree.
                cacheMap.setFilePath(fromUri, toPath);

                // Initiate the downloader intent service
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev130378.app163243.extra.TO_PATH", cacheMap.getFilePath(fromUri));
                intent.putExtra("com.mivorio.dev130378.app163243.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev130378.app163243.extra.OVERWRITE", allowOverwrite);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev130378.app163243.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                this.startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel the download of the specified file
     *
     * @param fromUri Source URI of item to be cancelled
     */
    public final void cancelDownload(String fromUri)
    {
        if (cacheMap != null && fromUri != null && fromUri.length() > 0)
        {
            // Download is queued or already downloading?
            CacheItemState state = cacheMap.getStatus(fromUri);
            // Only items already DOWNLOADING get a cancel intent; QUEUED and every other state are
            // left untouched.
            if (state == CacheItemState.QUEUED) {
                // queued items are left as they are
            } else if (state == CacheItemState.DOWNLOADING) {
                // attempt to cancel download via intent
                Intent cancelDownloadIntent = new Intent("com.mivorio.dev130378.app163243.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                cancelDownloadIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", fromUri);
                this.startService(cancelDownloadIntent);
            }
        }
    }

    /**
     * Delete the specified file
     *
     * @param fromUri Source URI of item to be deleted
     * @return True if the item is cached and storage is writable
     */
    public final boolean deleteCachedFile(final String fromUri)
    {
        // False only when one of these checks fails. Once they pass, the result is true, even if
        // the stored path is empty or the file has gone.
        if (cacheMap != null && fromUri != null && fromUri.length() > 0 && FileUtils.isExternalStorageWritable() && cacheMap.isCached(fromUri)) {

            String fileName = cacheMap.getFilePath(fromUri);
            if (fileName != null && fileName.length() > 0) {
                File file = new File(fileName);
                boolean isValidFile = file.exists();
                // An existing file is deleted on a background task; DeleteCallback gets the URI
                // and path to finish the bookkeeping.
                if (isValidFile) {
                    DeleteCallback deleteCallback = new DeleteCallback(this, fromUri, fileName);
                    new FileDeleteTask(deleteCallback).execute(new String[]{fileName});
                }
                else {
                    cacheMap.setAvailable(fromUri, false);
                    cacheMap.setStatus(fromUri, CacheItemState.READY);
                }
            }
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Notify that the cache was saved
     *
     * @param fileName Cache file name
     */
    final void broadcastSaved(String fileName)
    {
        // broadcast save completion
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.SAVED");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Notify that the cache was loaded
     *
     * @param fileName Cache file name
     */
    final void broadcastLoaded(String fileName)
    {
        // broadcast load completion
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.LOADED");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Notify that saving or loading the cache was cancelled
     *
     * @param fileName Cache file name
     */
    final void broadcastCancelled(String fileName)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.CANCELLED");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Notify a general error has occurred
     */
    final void broadcastError()
    {
        Intent broadcastIntent = new Intent();
        // Same ERROR action as broadcastFileError and broadcastErrorMessage; receivers tell them
        // apart only by the FILE and ERROR_MESSAGE extras.
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.ERROR");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILE", "");
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Notify file error has occurred
     * @param fileName File associated with error
     */
    final void broadcastFileError(String fileName)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.ERROR");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILE", fileName);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Notify error has occurred
     * @param fileName File associated with error
     * @param errorMessage Error message
     */
    final void broadcastErrorMessage(String fileName, String errorMessage)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.ERROR");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE", errorMessage);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILE", fileName);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Indicate a broadcast receiver that a file was downloaded
     *
     * @param fromUri Downloaded file source
     * @param toPath  Downloaded file destination
     * @param autoplay Indicates receiver should play the downloaded file
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
    {
        // broadcast download completion
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.DOWNLOADED");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.TO_PATH", toPath);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Indicate a broadcast receiver that a file is being downloaded
     *
     * @param fromUri Downloaded file source
     * @param toPath  Downloaded file destination
     */
    final void broadcastDownloading(String fromUri, String toPath)
    {
        // broadcast download start
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.DOWNLOADING");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.TO_PATH", toPath);

        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Indicate a broadcast receiver that a file was deleted
     *
     * @param fromUri Deleted file source
     * @param toPath  Deleted file destination
     */
    final void broadcastDeleted(String fromUri, String toPath)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.DELETED");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.TO_PATH", toPath);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * Indicate a broadcast receiver that the download of a file has changed status
     *
     * @param fromUri Downloaded file source
     * @param status  File status
     */
    final void broadcastStatusChange(String fromUri, CacheItemState status)
    {
        // broadcast status change
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev130378.app163243.AudioCache.broadcast.STATUS_CHANGE");
        // must include this category for implicit Intent (setAction) to work
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status is sent as the enum constant's name, so receivers recover it with
        // CacheItemState.valueOf, and renaming a constant changes what is broadcast.
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.mivorio.dev130378.app163243.extra.FILE", fromUri);
        this.sendBroadcast(broadcastIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Return true so on successive binds, onRebind will be called
        return true;
    }

    @Override
    public void onCreate() {

        // A missing map or the shared EMPTY placeholder is replaced, so the listener below is
        // never attached to the shared instance.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap();
        }

        cacheMap.setListener(new ServiceCacheListener(this));

        // Each receiver is registered at most once; onDestroy unregisters and nulls it, which
        // pairs with these checks.
        if (downloaderReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev130378.app163243.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev130378.app163243.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev130378.app163243.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Save tracking starts empty, so a reply naming any earlier file is ignored.
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receivers are registered as not exported, so only broadcasts from this
        // app reach them. Apps targeting API 34 or later must pass such a flag or registration
        // throws. Older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered before the final save below, so its SAVED reply is never
        // handled here and no pending switch follows it.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // Save the cache to disk
        this.saveCache(cacheFileName);

        // Listener detached before the map is dropped. From here on, every delegating method sees
        // null and returns its default.
        if (cacheMap != null) {
            cacheMap.setListener(null);
        }
        cacheMap = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();
        // START and SET_ITEM are accepted but only keep the service started; they change no state.
        if (action.equals("com.mivorio.dev130378.app163243.AudioCache.action.START")) {

        } else if (action.equals("com.mivorio.dev130378.app163243.AudioCache.action.SAVE_CACHE")) {

            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            // A missing or empty FILENAME falls back to the default cache file, for both save and
            // load.
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev130378.app163243_cache.dat";
            this.saveCache(fileName);
        } else if (action.equals("com.mivorio.dev130378.app163243.AudioCache.action.LOAD_CACHE")) {

            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev130378.app163243_cache.dat";
            this.loadCache(fileName);
        } else if (action.equals("com.mivorio.dev130378.app163243.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.mivorio.dev130378.app163243.AudioCache.action.DOWNLOAD")) {

            String fromUri = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FROM_URI");
            boolean allowOverwrite = intent.getBooleanExtra("com.mivorio.dev130378.app163243.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
            this.download(fromUri, allowOverwrite, autoplay);
        } else if (action.equals("com.mivorio.dev130378.app163243.AudioCache.action.DELETE")) {

            String fromUri = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FROM_URI");
            this.deleteCachedFile(fromUri);
        }
        // Not restarted after being killed, so queued commands are not redelivered and must be
        // sent again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapping this service.
        return new LocalBinder(this);
    }

    @Override
    public final CacheItem getItem(String fromUri)
    {
        // Check if the item exists in the cache
        if (cacheMap != null) {
            return cacheMap.getItem(fromUri);
        }
        // Returns CacheItem.empty() rather than null once the map is gone.
        return CacheItem.empty();
    }

    @Override
    public final String getTempPath(String fromUri)
    {
        if (cacheMap != null) {
            return cacheMap.getTempPath(fromUri);
        }
        return "";
    }

    @Override
    public final String createFilePath(String fromUri) {
        if (cacheMap != null) {
            return cacheMap.createFilePath(fromUri);
        }
        return "";
    }

    @Override
    public final String getFilePath(String fromUri)
    {
        if (cacheMap != null) {
            return cacheMap.getFilePath(fromUri);
        }
        return "";
    }

    @Override
    public final void setItem(String fromUri, int id, CacheItemState status)
    {
        if (cacheMap != null) {
            cacheMap.setItem(fromUri, id, status);
        }
    }

    @Override
    public final void setStatus(String fromUri, CacheItemState status)
    {
        if (cacheMap != null) {
            cacheMap.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String filePath)
    {
        if (cacheMap != null) {
            cacheMap.setFilePath(fromUri, filePath);
        }
    }

    @Override
    public final void setProgress(String fromUri, int progress)
    {
        if (cacheMap != null) {
            cacheMap.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setAvailable(String fromUri, boolean available)
    {
        if (cacheMap != null) {
            cacheMap.setAvailable(fromUri, available);
        }
    }

    @Override
    public final void setListener(CacheListener listener)
    {
        // Stored only on the service. The map's own listener is set separately in onCreate and by
        // the loader receiver.
        this.listener = listener;
    }
}
