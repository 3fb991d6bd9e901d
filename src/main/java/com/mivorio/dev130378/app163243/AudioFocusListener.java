package com.mivorio.dev130378.app163243;

/**
 * Receives focus changes already translated from AudioManager codes by AudioFocusHelper.
 */
public interface AudioFocusListener {
    /** This callback is called when we lose audio focus (either permanently or temporarily).
     * @param canDuck True if we're allowed to "duck" (play at low volume) while we don't have focus.
     */
    public abstract void focusLost(boolean canDuck);

    /** This callback is called when we gain audio focus. */
    public abstract void focusGained();
}
