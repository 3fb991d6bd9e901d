package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the feed list screens. It lists the channel's stored items, newest first, and has
 * RssService fetch the feed when the list is empty or the user asks; the service's broadcasts
 * switch the refreshing state and bring the new rows. The channel id is the feed URL's hash.
 */
public abstract class RSSActivityBase extends SherlockActivity {
  protected Cursor mCursor;
  private long mChannelId;

  private final BroadcastReceiver mFeedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getBooleanExtra("STARTING", false)) {
        beginRefresh();
      } else {
        endRefresh();
        mCursor = queryItems(RSSActivityBase.this, mChannelId);
        getListAdapter().changeCursor(mCursor);
      }
    }
  };

  protected abstract ContentState getContentState();

  protected abstract void setListAdapter(RssListAdapter adapter);

  protected abstract String getFeedUrl();

  protected abstract boolean showsThumbnails();

  protected abstract boolean showsMedia();

  protected abstract int getRowLayout();

  protected abstract ListView getListView();

  protected abstract RssListAdapter getListAdapter();

  protected abstract void beginRefresh();

  protected abstract void endRefresh();

  protected abstract Class getDetailActivityClass();

  protected abstract boolean isGridButtonEnabled();

  protected abstract Intent createHomeIntent();

  /** The channel's items, newest first; the entry screen pages over the same rows. */
  static Cursor queryItems(Context context, long channelId) {
    return context.getContentResolver().query(ItemsContract.CONTENT_URI, null, "channel_id= ?",
        new String[] { String.valueOf(channelId) }, "pubdate DESC");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mChannelId = getFeedUrl().hashCode();
    mCursor = queryItems(this, mChannelId);
    setListAdapter(new RssListAdapter(this, getRowLayout(), mCursor));
    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app163243.intent.action.FEED_STARTING");
    filter.addAction("com.mivorio.dev130378.app163243.intent.action.FEED_PROCESSED");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(mFeedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(mFeedReceiver, filter);
    }
    refresh(false);
    ActionBarHelper.applyTheme(this, getSupportActionBar(), ActionBarHelper.getThemeId(this));
    if (isGridButtonEnabled())
      ActionBarHelper.configure(getSupportActionBar(), false, new ResourceLookup().getDrawableId(this, "button_grid"));
    ActivityLifecycleHelper.onCreate(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onDestroy() {
    ActivityLifecycleHelper.onDestroy(this);
    unregisterReceiver(mFeedReceiver);
    mCursor.close();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /** Home goes to the dashboard when the grid button is on, else back to this list's top. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      refresh(true);
      return true;
    }
    if (item.getItemId() == android.R.id.home && !isGridButtonEnabled()) {
      startActivity(createHomeIntent());
      return true;
    }
    return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  /** Fetches the feed; unless forced, only while no item is stored. */
  void refresh(boolean force) {
    if (force || mCursor.getCount() == 0) {
      Intent intent = new Intent(this, RssService.class);
      intent.putExtra("CHANNEL_ID", mChannelId);
      intent.putExtra("URL", getFeedUrl());
      intent.putExtra("MEDIA_SUPPORT", showsThumbnails() || showsMedia());
      intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
      startService(intent);
    }
  }

  /** Opens the entry screen on the list's row; a row below 0 (the header) opens nothing. */
  protected void openEntry(int row) {
    if (row >= 0) {
      Intent intent = new Intent(this, getDetailActivityClass());
      intent.putExtra("CHANNEL_ID", mChannelId);
      intent.putExtra("POSITION", row);
      startActivity(intent);
    }
  }
}
