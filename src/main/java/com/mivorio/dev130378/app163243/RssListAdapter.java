package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.squareup.picasso.Picasso;

/**
 * Binds the feed's rows: title, date and, in the layouts that have one, the thumbnail, which
 * Picasso loads from the thumb URL.
 */
final class RssListAdapter extends SimpleCursorAdapter {

    RssListAdapter(Context context, int rowLayout, Cursor cursor) {
        super(context, rowLayout, cursor, new String[] { "title", "pubdate", "thumb" },
                new int[] { R.id.title, R.id.date, R.id.thumbnail }, 0);
    }

    @Override
    public void setViewImage(ImageView view, String thumb) {
        view.setVisibility((thumb == null || thumb.equals("")) ? View.GONE : View.VISIBLE);
        if (view.getVisibility() == View.VISIBLE) {
            Picasso.with(view.getContext()).load(thumb).into(view);
        }
    }
}
