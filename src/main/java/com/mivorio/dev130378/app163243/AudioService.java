/*
 * Owns a single PlayerController, and every track goes the same way: startItem picks it and starts
 * a lookup task, or for an asset goes straight to prepare, then onPrepared calls startPlayer.
 * Every state change goes through setState, which copies it into the playlist and broadcasts it
 * within the app's own package. One Handler carries the start timeout, the retry and delayed-load
 * runnables and the stream-title poll, so processStop and onDestroy clear them all at once. Audio
 * focus is asked for when playback starts and given up on stop or a user pause. The audio cache
 * service is bound in onCreate and only read while cacheBound is true.
 */
package com.mivorio.dev130378.app163243;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

/**
 * Plays the playlist a screen hands it. Screens bind with audio.action.START, command it with the
 * actions it hands out (play with TRACK_INDEX, pause, stop, next, previous) and follow its
 * broadcasts: STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR.
 * A live stream's server is asked for its statistics before the stream is opened, and again when
 * the stream fails, and while it plays its StreamTitle is the now-playing text; a file at a URL has
 * its tags read first, and is played from the audio cache when the cache holds it. A track that does
 * not start in time ends in an error.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {
    /**
     * Action, broadcast and extra names are built by joining these prefixes, so the get*Action
     * methods, onStartCommand and the receivers must all use the same prefix.
     */
    private static final String ACTION = "com.mivorio.dev130378.app163243.audio.action.";
    private static final String BROADCAST = "com.mivorio.dev130378.app163243.broadcast.";
    private static final String EXTRA = "com.mivorio.dev130378.app163243.extra.";

    /** How long a track may take to start, and when and how often a stream is tried again. */
    static long timeoutOnline = 20000;
    /**
     * These values are static and not final, so a change applies to every instance in the process;
     * the online value is used when NetworkChecker reports a connection.
     */
    static long timeoutOffline = 10000;
    static long retryDelayOnline = 5000;
    static long retryDelayOffline = 10000;
    static long loadDelayOnline = 0;
    static long loadDelayOffline = 1000;
    static int maxRetriesOnline = 3;
    static int maxRetriesOffline = 1;

    PlayerController mPlayer;
    PlayerState mPlayerState = PlayerState.Stopped;
    AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper mAudioFocusHelper;
    Playlist playlist;
    AudioItem currentItem;
    /**
     * Reset to 0 each time startItem begins a new item.
     */
    int attempts;
    /**
     * Set by play when a URI is tried again and cleared for each new item.
     */
    boolean playbackFailed;
    final Handler handler = new Handler();
    /**
     * Only the newest runnable is kept, so resetRetryState can remove only the most recently
     * scheduled retry.
     */
    Runnable retryRunnable;
    private Runnable pendingLoad;
    /** The lookup the current item started; a newer item cancels it, so it reports nothing late. */
    private TrackInfoTask itemTask;
    /**
     * Posted by prepare and removed by onPrepared, onError and showError; if it runs, the track
     * took too long to start.
     */
    private final Runnable timeoutRunnable = new TimeoutRunnable(this);
    /**
     * startPlayer removes it before posting it, so only one copy of the stream-title poll is ever
     * queued.
     */
    private final Runnable streamTitleReceiver = new StreamTitleReceiver(this);
    ProgressTimer progressTimer;
    AudioCacheService cacheService;
    boolean cacheBound;
    private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
    private int playerType = 3;
    private boolean autoPlay;
    /**
     * Starts empty, so the first non-empty title counts as a change and is broadcast.
     */
    private String nowPlayingText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new PlayerController();
        // The listeners are wired before any prepare call, so the player's callbacks always reach
        // this service.
        mPlayer.preparedListener = this;
        mPlayer.completionListener = this;
        mPlayer.errorListener = this;
        mAudioFocusHelper = new AudioFocusHelper(this, this);
        // BIND_AUTO_CREATE starts the cache service if it is not running; onDestroy unbinds it.
        bindService(new Intent("com.mivorio.dev130378.app163243.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Each tick broadcasts POSITION_CHANGED with the current position, which is -1 while
        // nothing is active.
        progressTimer = new ProgressTimer(new Runnable() {
            @Override
            public void run() {
                onProgressChanged(getCurrentTitle(), getPosition());
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service with a null intent, but a
        // null or unknown action is still ignored, since every comparison calls equals on the
        // constant.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action))
            handlePlay(intent);
        else if (getPauseAction().equals(action))
            processPause(true);
        else if (getStopAction().equals(action))
            processStop();
        else if (getNextAction().equals(action))
            processSkip();
        else if (getPreviousAction().equals(action))
            processRewind();
        else if ((ACTION + "URL").equals(action))
            processUrl(intent);
        else if ((ACTION + "PAUSE_IF_PLAYING").equals(action))
            pauseIfPlaying();
        else if ((ACTION + "PLAY_IF_PAUSED").equals(action))
            playIfPaused(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending callbacks are removed first so that no queued runnable touches the player after
        // release.
        handler.removeCallbacksAndMessages(null);
        progressTimer.stop();
        mPlayer.release();
        mAudioFocusHelper.abandonFocus();
        unbindService(cacheConnection);
        onPlaybackReleased();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** The kind of screen that plays (3 for the radio screens); sent with STATE_CHANGED. */
    public void setPlayerType(int type) {
        playerType = type;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlayerState getState() {
        return mPlayerState;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public boolean isPlaying() {
        return mPlayerState == PlayerState.Playing;
    }

    public boolean isPaused() {
        return mPlayerState == PlayerState.Paused;
    }

    public boolean isStopped() {
        return mPlayerState == PlayerState.Stopped;
    }

    /** Nothing was played yet. */
    public boolean isIdle() {
        return currentItem == null && mPlayerState == PlayerState.Stopped;
    }

    public boolean isActive() {
        return mPlayerState != PlayerState.Stopped;
    }

    public boolean isStreaming() {
        return isActive() && currentItem != null && currentItem.getTrackType().isLiveStream();
    }

    /** The position in ms, or -1 while no track has started. */
    public int getPosition() {
        // Both checks are needed: the controller must allow the call in its current state, and a
        // stopped service reports -1 rather than a stale position.
        return mPlayer.isAllowed(PlayerCommand.GET_CURRENT_POSITION) && isActive() ? mPlayer.getCurrentPosition() : -1;
    }

    public void seekTo(int msec) {
        if (mPlayer.isAllowed(PlayerCommand.SEEK_TO))
            mPlayer.seekTo(msec);
    }

    /**
     * A chosen track starts from its beginning; the track the player holds resumes when paused and
     * goes on when already playing.
     */
    void handlePlay(Intent intent) {
        if (playlist == null)
            return;
        // With no TRACK_INDEX the current index is used, so a bare play intent resumes the current
        // track if it is paused. An index that isValidIndex rejects has no matching item, so
        // playback restarts from track 0.
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
        if (AudioItem.isSameItem(playlist.getItem(index), currentItem) && mPlayerState != PlayerState.Stopped) {
            if (mPlayerState == PlayerState.Paused)
                startPlayer();
            return;
        }
        playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : 0);
        startItem();
    }

    /**
     * The previous lookup, load and retry are cancelled before the new item starts, so a late
     * result cannot act on it. The title and TRACK_CHANGED go out first. Then a live stream asks
     * its server for its statistics, a file at a URL has its tags read, and an asset is opened at
     * once.
     */
    private void startItem() {
        currentItem = playlist.getCurrentItem();
        if (currentItem == null)
            return;
        attempts = 0;
        playbackFailed = false;
        resetRetryState();
        cancelPendingLoads();
        if (itemTask != null)
            itemTask.cancel(true);
        itemTask = null;
        updateItem(createItem());
        notifyChanged();
        if (currentItem.getTrackType().isLiveStream()) {
            RemoteFetchTask task = new RemoteFetchTask(new StreamLoadCallback(this));
            itemTask = task;
            task.execute(currentItem.getUri());
        } else if (!currentItem.isAsset()) {
            RemoteInfoTask task = new RemoteInfoTask(new TrackInfoReceiver(this));
            itemTask = task;
            task.execute(currentItem.getUri());
        } else {
            startPlayback();
        }
    }

    /** Plays the URL an intent carries as a URL, in place of the current track. */
    void processUrl(Intent intent) {
        // The current item is replaced by the empty item before the URL is handed to the metadata
        // receiver.
        currentItem = AudioItem.empty();
        new MetadataReceiver(this).onMetadata(intent.getDataString(), null);
    }

    /**
     * Only a playing track is paused. pauseIfPlaying passes false, so after a focus loss the focus
     * request stays in place.
     */
    void processPause(boolean releaseFocus) {
        if (mPlayerState == PlayerState.Playing) {
            mPlayer.pause();
            progressTimer.stop();
            setState(PlayerState.Paused);
            updateNotification(getCurrentTitle());
            if (releaseFocus && mAudioFocusHelper.abandonFocus())
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    void processStop() {
        // Removes every pending runnable, including the timeout, retries, delayed loads and the
        // stream-title poll, before the player is reset.
        handler.removeCallbacksAndMessages(null);
        if (itemTask != null)
            itemTask.cancel(true);
        progressTimer.stop();
        mPlayer.reset();
        setState(PlayerState.Stopped);
        if (mAudioFocusHelper.abandonFocus())
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        onPlaybackReset();
    }

    void processSkip() {
        // MANUAL marks a user skip, while onPlaybackComplete passes AUTOMATIC; when next returns
        // false nothing changes.
        if (playlist != null && playlist.next(ExpandMode.MANUAL))
            startItem();
    }

    void processRewind() {
        if (playlist != null && playlist.previous())
            startItem();
    }

    void pauseIfPlaying() {
        processPause(false);
    }

    void playIfPaused(Intent intent) {
        if (mPlayerState == PlayerState.Paused)
            startPlayer();
    }

    /** Opens the URI for the current item: an asset of the playlist's folder, or a path or URL. */
    void prepare(String uri) {
        // Any older timeout is removed first so that only the one for this attempt can fire.
        handler.removeCallbacks(timeoutRunnable);
        if (uri == null) {
            showError(getString(R.string.error_accessing_audio_file));
            return;
        }
        // Records the URI so that a later retry reopens the same source.
        retryRunnable = new PlayRunnable(this, uri);
        mPlayer.reset();
        try {
            if (currentItem.isAsset()) {
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + uri);
                try {
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed once setDataSource has taken it, even if that call
                    // throws.
                    afd.close();
                }
            } else {
                // A file in the audio cache is played from there.
                mPlayer.setDataSource(cacheBound && cacheService.isCached(uri) ? cacheService.getFilePath(uri) : uri);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening the source ends in the error broadcast, and the state
            // never becomes Preparing.
            showError(getString(R.string.error_accessing_audio_file));
            return;
        }
        setState(PlayerState.Preparing);
        // The time allowed depends on connectivity at this moment: 20000 ms with a connection,
        // 10000 ms without.
        handler.postDelayed(timeoutRunnable, NetworkChecker.isConnected(this) ? timeoutOnline : timeoutOffline);
    }

    /** Tries a URI again unless the track already plays. */
    void play(String uri) {
        if (mPlayerState != PlayerState.Playing) {
            // Marks the attempt as a retry before the URI is opened again.
            playbackFailed = true;
            prepare(uri);
        }
    }

    void startPlayback() {
        prepare(currentItem.getUri());
    }

    void scheduleRetry(String uri, long delayMillis) {
        retryRunnable = new PlayRunnable(this, uri);
        handler.postDelayed(retryRunnable, delayMillis);
    }

    void resetRetryState() {
        if (retryRunnable != null)
            handler.removeCallbacks(retryRunnable);
    }

    void scheduleLoad(String uri, long delayMillis) {
        pendingLoad = new PrepareRunnable(this, uri);
        handler.postDelayed(pendingLoad, delayMillis);
    }

    void cancelPendingLoads() {
        if (pendingLoad != null)
            handler.removeCallbacks(pendingLoad);
    }

    /** The load step is decided; the screens hear the state it left. */
    void finishLoad() {
        // The state itself does not change; its STATE_CHANGED broadcast is sent again.
        setState(mPlayerState);
    }

    /** The tags of a file at a URL are read: the file is opened now. */
    void finishMetadata() {
        startPlayback();
    }

    void handleTimeout() {
        showError(getString(R.string.error_accessing_audio_file));
    }

    AudioItem createItem() {
        return currentItem;
    }

    /** Shows the item's title, or its URI when it has none, as the now-playing text. */
    void updateItem(AudioItem item) {
        // An item with an empty title shows its URI instead.
        setNowPlayingText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
    }

    void notifyChanged() {
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
    }

    void setNowPlayingText(String text) {
        // An unchanged text sends no NOW_PLAYING_TEXT_CHANGED broadcast.
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            onTitleChanged(text);
        }
    }

    void showError(String message) {
        // The timeout and the progress ticks are stopped first, and STATE_CHANGED to Stopped is
        // sent before the ERROR broadcast that carries the message.
        handler.removeCallbacks(timeoutRunnable);
        progressTimer.stop();
        mPlayer.reset();
        setState(PlayerState.Stopped);
        Intent intent = new Intent(BROADCAST + "ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        broadcast(intent);
        onPlaybackError();
    }

    /** Resets the player after a failure and tells the screens the state that was set. */
    void resetState() {
        mPlayer.reset();
        setState(mPlayerState);
        onPlaybackReset();
    }

    void setState(PlayerState state) {
        mPlayerState = state;
        // Every state is copied into the playlist as well as broadcast, so both always agree.
        if (playlist != null)
            playlist.setPlayerState(state);
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", state.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", getSourceType());
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Setting the package limits delivery to this app's receivers, and the DEFAULT category is
        // added so that receivers filtering on it match.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    String getCurrentTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    void startPlayer() {
        // Focus is requested before the player starts; the start goes ahead even when the request
        // is refused.
        updateAudioFocus();
        mPlayer.start();
        setState(PlayerState.Playing);
        updateNotification(getCurrentTitle());
        progressTimer.start();
        handler.removeCallbacks(streamTitleReceiver);
        handler.post(streamTitleReceiver);
    }

    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification must name a channel; creating a channel that already
            // exists leaves it unchanged.
            manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "playback");
        } else {
            builder = new Notification.Builder(this);
        }
        // The same id is used each time, so every call replaces the one ongoing notification and
        // keeps the service in the foreground.
        startForeground(getNotificationId(), builder.setSmallIcon(R.drawable.button_grid)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build());
    }

    void updateAudioFocus() {
        // A new request is made only when focus is not already held.
        if (mAudioFocusState != AudioFocusState.Focused && mAudioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
            mAudioFocusState = AudioFocusState.Focused;
    }

    int getSourceType() {
        return playerType;
    }

    int getNotificationId() {
        return 1;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The timeout is cancelled before the player starts, so it cannot stop a track that has
        // just begun.
        handler.removeCallbacks(timeoutRunnable);
        startPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        progressTimer.stop();
        onPlaybackComplete();
    }

    /** A failed live stream has its server asked whether it is on air before it is tried again. */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        handler.removeCallbacks(timeoutRunnable);
        if (currentItem != null && currentItem.getTrackType().isLiveStream())
            new RemoteFetchTask(new StreamErrorHandler(this)).execute(currentItem.getUri());
        else
            showError(getString(R.string.error_accessing_audio_file));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void focusLost(boolean canDuck) {
        if (canDuck) {
            mAudioFocusState = AudioFocusState.NoFocusCanDuck;
            // Ducking drops both channels to 10% volume; focusGained raises them back to full.
            if (mPlayer.isAllowed(PlayerCommand.SET_VOLUME))
                mPlayer.setVolume(0.1f, 0.1f);
        } else {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
            pauseIfPlaying();
        }
    }

    @Override
    public void focusGained() {
        mAudioFocusState = AudioFocusState.Focused;
        if (mPlayer.isAllowed(PlayerCommand.SET_VOLUME))
            mPlayer.setVolume(1.0f, 1.0f);
    }

    /** At a track's end the playlist moves on when it plays on by itself, else playback stops. */
    protected void onPlaybackComplete() {
        // Only a playlist in AUTOMATIC mode moves on by itself; at the playlist's end, or in any
        // other mode, playback stops and the notification is removed.
        if (playlist != null && playlist.expandMode == ExpandMode.AUTOMATIC && playlist.next(ExpandMode.AUTOMATIC))
            startItem();
        else
            processStop();
    }

    protected void onPlaybackError() {
        // stopForeground(true) also removes the playback notification.
        stopForeground(true);
    }

    protected void onPlaybackReset() {
        stopForeground(true);
    }

    protected void onPlaybackReleased() {
    }

    protected void onTitleChanged(String title) {
        Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", title);
        broadcast(intent);
    }

    protected void onProgressChanged(String title, long progress) {
        Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
        // The position is cast to an int; -1 passes through unchanged while no track is active.
        intent.putExtra(EXTRA + "SEEK_POSITION", (int) progress);
        broadcast(intent);
    }
}
