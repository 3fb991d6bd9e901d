package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;

/**
 * Receives a banner's fallback calls: AdManager implements it and is set as each fallback
 * network's adHost.
 */
interface AdHost {
    void resetFallback();

    void showNextFallback(Activity activity, View adContainer);
}
