package com.mivorio.dev130378.app163243;

/**
 * Where an attached banner slides out to on tablets; NONE keeps it in place.
 */
public enum AdContainer {
    UP, DOWN, NONE
}
