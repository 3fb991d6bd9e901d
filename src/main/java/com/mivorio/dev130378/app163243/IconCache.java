/*
 * Icon store keyed by an int id, used by the loader to check for, read and save drawables.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.drawable.Drawable;

public interface IconCache {
    Drawable getIcon(int iconId);

    void putIcon(int iconId, Drawable drawable);

    boolean hasIcon(int iconId);
}
