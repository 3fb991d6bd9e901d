/*
 * Serves one pager fragment per cursor row, with subclasses building each fragment from the cursor
 * moved to its row. instantiateItem records each fragment's row id, destroyItem forgets it, and
 * getItemPosition maps that id through positions to the row's current page. A null cursor leaves
 * dataValid false, so the pager sees zero pages.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {

    protected Context context;
    protected Cursor cursor;
    protected boolean dataValid;
    protected int idColumn;
    /**
     * Maps each fragment object to the _id of its row; filled in instantiateItem and emptied in
     * destroyItem.
     */
    protected HashMap<Object, Integer> objectIds = new HashMap<Object, Integer>();
    /**
     * Maps a row id to a page position and is read by getItemPosition; while it is null, every
     * item reports POSITION_NONE.
     */
    protected SparseIntArray positions;

    public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);

        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.dataValid = cursorPresent;
        this.context = context;
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id column.
        this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.objectIds.remove(object);
        super.destroyItem(container, position, object);
    }

    /**
     * Generate a fragment instance for the current position
     * 
     * @param  cursor a cursor moved to the current position to pull data from
     * @return a new instance of a fragment to populate the position
     */
    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public int getCount() {
        if (this.dataValid) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        if (this.dataValid) {
            this.cursor.moveToPosition(position);
            f = createFragment(this.cursor);
        }
        return f;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the superclass id, which is the position itself, when the cursor is
        // invalid or cannot reach the row.
        if (this.dataValid && this.cursor.moveToPosition(position)) {
            return this.cursor.getInt(this.idColumn);
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public int getItemPosition(Object item) {
        final Integer id = this.objectIds.get(item);
        if (id != null && this.positions != null) {
            // An id missing from positions also yields POSITION_NONE, which tells the pager the
            // item is gone.
            return this.positions.get(id, POSITION_NONE);
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // moveToPosition returns false for a position outside the cursor's rows.
        if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // Map each fragment object to its row id so that getItemPosition can find it again.
        int id = this.cursor.getInt(this.idColumn);

        Object item = super.instantiateItem(container, position);
        this.objectIds.put(item, id);

        return item;
    }

}
