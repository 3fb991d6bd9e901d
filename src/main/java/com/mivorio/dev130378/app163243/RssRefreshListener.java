/*
 * Forwards each update notification to the RSS screen as refresh(true).
 */
package com.mivorio.dev130378.app163243;

final class RssRefreshListener implements UpdateListener {

    final Rss33555 rss;

    RssRefreshListener(Rss33555 rss) {
        this.rss = rss;
    }

    @Override
    public final void onUpdate() {
        this.rss.refresh(true);
    }

}
