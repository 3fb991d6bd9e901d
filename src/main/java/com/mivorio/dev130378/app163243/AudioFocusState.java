package com.mivorio.dev130378.app163243;

/** Represents the state of audio focus. */
enum AudioFocusState {
    /** We don't have audio focus, and can't duck. */
    NoFocusNoDuck,    
    /** We don't have focus, but can play at a low volume (ducking). */
    NoFocusCanDuck,
    /** We have full audio focus. */
    Focused
}
