package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.media.AudioManager;

/**
 * This helper class encapsulates all the details of audio focus handling.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	AudioFocusListener listener;
	
    /**
     * Constructs a new AudioFocusHelper instance.
     *
     * @param ctx Context to use for accessing {@link AudioManager}.
     * @param listener Listener to notify of audio focus changes.
     */
    public AudioFocusHelper(Context ctx, AudioFocusListener listener) {
    	this.audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    	this.listener = listener;
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public final boolean abandonFocus() {
    	// Any result other than AUDIOFOCUS_REQUEST_GRANTED, including a failed request, yields
    	// false.
    	return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }
    
    /** Requests audio focus. Returns whether request was successful or not. */
    public final boolean requestFocus(int stream) {
    	// The stream type is fixed to STREAM_MUSIC; the argument named stream is passed as the
    	// focus duration hint.
    	return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
    			this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, stream);
    }

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// With no listener, focus changes are dropped.
		if(this.listener != null) {
			// Permanent and transient loss both give focusLost(false); only the can-duck loss
			// passes true. Other codes are ignored.
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					this.listener.focusGained();
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					this.listener.focusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					this.listener.focusLost(true);
					break;
			}
		}
	}
}
