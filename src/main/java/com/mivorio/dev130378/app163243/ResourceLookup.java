package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the app's own resources by name, such as the "button_grid" home icon and its switch.
 */
public final class ResourceLookup {
    /** The id of the drawable of that name, or 0 when there is none. */
    public int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The bool resource of that name; false when there is none. */
    public boolean getBoolean(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && res.getBoolean(id);
    }
}
