/*
 * Caches a grid row's child views so that getView skips repeated lookups.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder {
	TextView title = null;
	TextView subtitle = null;
	ImageView thumbnail = null;
	int position = 0;
}
