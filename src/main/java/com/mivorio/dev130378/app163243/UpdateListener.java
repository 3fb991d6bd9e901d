package com.mivorio.dev130378.app163243;

/**
 * Hears that the user pulled a PullToRefreshListView down to refresh it.
 */
interface UpdateListener {
    void onUpdate();
}
