/*
 * Five constants naming when work runs relative to a dialog.
 */
package com.mivorio.dev130378.app163243;

public enum DialogRunPolicy  {
    RUN_BEFORE_SHOWING,

    RUN_AFTER_SHOWING,

    RUN_ON_CLOSED,

    RUN_ON_CLOSED_OR_FAILED,

    HANDLED_BY_SUBCLASS,
}
