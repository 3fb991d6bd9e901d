/*
 * Holds three static tables that map an enum constant's ordinal to a fixed case number, so
 * switches over ErrorType, PlaybackState and RepeatMode can dispatch on the ordinal. Each table is
 * sized to its enum's values().length and filled once in the static initializer; slots for
 * constants not listed stay 0.
 */
package com.mivorio.dev130378.app163243;

// Ordinal lookup tables for switches over these enums.
final class PlaybackSwitchMap {

    /**
     * Created at its declaration, so the static block can fill it first: ERROR_SAVING gets 1,
     * ERROR_LOADING 2 and ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app163243$ErrorType = new int[ErrorType.values().length];

    static final int[] $SwitchMap$com$mivorio$dev130378$app163243$PlaybackState;

    static final int[] $SwitchMap$com$mivorio$dev130378$app163243$RepeatMode;

    static {
        // Each entry has its own try block, so a constant missing at run time (NoSuchFieldError)
        // skips only its slot and the class still loads.
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Built here, before the writes below; Preparing, Stopped, Playing and Paused get 1 to 4.
        $SwitchMap$com$mivorio$dev130378$app163243$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev130378$app163243$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app163243$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
