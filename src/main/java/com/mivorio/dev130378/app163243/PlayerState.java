package com.mivorio.dev130378.app163243;

/** Represents the state of the player. */
enum PlayerState {
    /**
     * Set by StreamErrorHandler before resetState when a retry is posted.
     */
    Stopped,
    Preparing,
    Playing,
    Paused
}
