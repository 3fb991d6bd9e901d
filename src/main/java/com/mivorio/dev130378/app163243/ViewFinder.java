package com.mivorio.dev130378.app163243;

import android.view.View;

final class ViewFinder {
    /** The view with the given id inside root, or null. */
    static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
