/*
 * Shows one feed, whose URL comes from a string resource, as a pull-to-refresh list, and answers
 * the RSSActivityBase hooks: row layout, list and adapter, refresh indicator, detail activity and
 * home intent. onCreate builds and wires the list before it calls super.onCreate. Taps open an
 * entry and long presses share its link; both shift the list position by mHeaderOffset to get an
 * entry index. The list's scroll state is saved under the "listState" key and put back on the next
 * onResume.
 */
package com.mivorio.dev130378.app163243;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss33555 extends RSSActivityBase implements
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  private PullToRefreshListView mPullRefreshListView = null;
  /**
   * Static, so all instances of this activity share one lookup; isGridButtonEnabled reads its
   * "button_grid" flag.
   */
  private static ResourceLookup gridFeature = new ResourceLookup();

  private boolean mThumbnailsEnabled = true;
  private boolean mMediaEnabled = false;
  ContentState mContentState = ContentState.SHOW_RSS_CONTENT;

  /**
   * Filled in onRestoreInstanceState and held until onResume applies it; null means there is
   * nothing to restore.
   */
  private Parcelable mListState = null;

  /**
   * Added to a list position to get an entry index; onCreate sets it to -1, so position 1 maps to
   * entry 0.
   */
  private int mHeaderOffset = 0;

  /**
   * 0 gives plain rows with a 2-pixel divider and 1 gives card rows with no divider.
   */
  private int mLayoutStyle = 0;

  @Override
  protected final ContentState getContentState() {
    return mContentState;
  }

  @Override
  protected final void setListAdapter(RssListAdapter adapter) {
    String msg;
    msg = "setAdapter: " + adapter;
    if (mPullRefreshListView != null) {
      ListView mListView = (ListView) mPullRefreshListView.getRefreshableView();

      msg = "setAdapter: ListView: " + mListView;

      if (mListView != null) {
        mListView.setAdapter(adapter);
      }
    }
  }

  @Override
  protected final String getFeedUrl() {
    return getString(R.string.Rss33555_rss_feed_url);
  }

  @Override
  protected final boolean showsThumbnails() {
    return mThumbnailsEnabled;
  }

  @Override
  protected final boolean showsMedia() {
    return mMediaEnabled;
  }

  /**
   * Picks one of four layouts: plain or media row, each in plain or card style. With the defaults
   * here (thumbnails on, style 0) it returns rss_media_entry_row, and style 1 with thumbnails and
   * media both off gives rss_entry_row_card.
   */
  @Override
  protected final int getRowLayout() {
    if (!mThumbnailsEnabled && !mMediaEnabled) {
      return (mLayoutStyle == 1) ? R.layout.rss_entry_row_card : R.layout.rss_entry_row;
    } else {
      return (mLayoutStyle == 1) ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row;
    }
  }

  @Override
  protected final ListView getListView() {
    if (mPullRefreshListView != null)
      return (ListView) mPullRefreshListView.getRefreshableView();
    else
      return null;
  }

  @Override
  protected final RssListAdapter getListAdapter() {
    String msg;
    if (mPullRefreshListView != null) {
      ListView mListView = (ListView) mPullRefreshListView.getRefreshableView();

      msg = "getAdapter: ListView: " + mListView;

      if (mListView != null) {
        // The cast assumes the ListView wrapped the adapter in a HeaderViewListAdapter, which
        // ListView does when header or footer views are present.
        HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
        return (RssListAdapter) headerListAdapter.getWrappedAdapter();
      }
    }
    return null;
  }

  @Override
  protected final void beginRefresh() {
    if (mPullRefreshListView != null)
      mPullRefreshListView.setRefreshing();
  }

  @Override
  protected final void endRefresh() {
    if (mPullRefreshListView != null)
      mPullRefreshListView.onRefreshComplete();
  }

  @Override
  protected final Class getDetailActivityClass() {
    return RSSClassicContentActivity.class;
  }

  @Override
  protected final boolean isGridButtonEnabled() {
    return (gridFeature.getBoolean(this, "button_grid"));
  }

  @Override
  protected final Intent createHomeIntent()
  {
    Intent intent = new Intent(this, Rss33555.class);
    // CLEAR_TOP with NEW_TASK brings back an existing instance of this activity and drops the
    // activities above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("HomeAsUp", true);
    return intent;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The layout and list are set up before super.onCreate, so getListView and setListAdapter
    // already find the list if RSSActivityBase calls them while it is created.
    setContentView(R.layout.rss_list_rss33555);

    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

    String msg = "mPullRefreshListView: " + mPullRefreshListView;

    mHeaderOffset = -1;

    if (mPullRefreshListView != null) {
      // Set a listener to be invoked when the list should be refreshed.
      mPullRefreshListView.setOnRefreshListener(new RssRefreshListener(this));

      ListView mListView = (ListView) mPullRefreshListView.getRefreshableView();

      if (mListView != null) {
        // disable footers in list
        mListView.setFooterDividersEnabled(false);
        
        if (mLayoutStyle == 0) {
          mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
          mListView.setDividerHeight(2);
        } else if (mLayoutStyle == 1) {
          mListView.setDivider(null);
          mListView.setDividerHeight(0);
        }
        
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
      }
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }


  /**
   * With the offset of -1, a tap on position 3 opens entry 2.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    String msg = "onListItemClick: " + position;

    // this will adjust for any header views
    openEntry(mHeaderOffset + position);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
    // return false if you still want the click handler to run

    int adjustedPosition = mHeaderOffset + position;
    // Position 0 gives -1 and shares nothing. The method returns true in every case, which
    // consumes the long press, so the tap handler does not also run.
    if (adjustedPosition >= 0) {
      // Share the link of the selected entry.
      Cursor mListEntryCursor = mCursor;

      // Moves the base class cursor mCursor to the pressed entry; getColumnIndexOrThrow throws if
      // there is no "link" column.
      mListEntryCursor.moveToPosition(adjustedPosition);

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");

      StringBuilder stringBuilder = new StringBuilder();

      String link = mListEntryCursor.getString( mListEntryCursor.getColumnIndexOrThrow("link"));
      stringBuilder.append(link);
      if (!link.equals("")) {
        stringBuilder.append(": ");
      }

      shareIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());

      startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));

    }

    return true;
  }
  

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    mListState = savedInstanceState.getParcelable("listState");
    super.onRestoreInstanceState(savedInstanceState);
  }   

  @Override
  protected void onResume()
  {
    // restore the saved list position, if any
    if (mListState != null) {
      if (mPullRefreshListView != null) {
        ListView mListView = (ListView) mPullRefreshListView.getRefreshableView();
        mListView.onRestoreInstanceState(mListState);
      }

      // Clearing the state means a saved position is applied once, not on every resume.
      mListState = null;
    }
    
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mPullRefreshListView != null) {
      ListView mListView = (ListView) mPullRefreshListView.getRefreshableView();
      // When there is no list, whatever mListState already holds (possibly null) is saved instead.
      mListState = mListView.onSaveInstanceState();
    }
    outState.putParcelable("listState", mListState);
  }


}
