/*
 * Relays change and invalidation callbacks from the observed data set to the view's b field,
 * calling the matching notify method on it so its own observers get the same events.
 */
package com.mivorio.dev130378.app163243;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

    final ActivityChooserView view;

    AdapterDataObserver(ActivityChooserView activityChooserView) {
        super();
        this.view = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.view.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.view.b.notifyDataSetInvalidated();
    }
}
