package com.mivorio.dev130378.app163243;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The entry screen: one page per item of the channel, in the list's order, opened on the row the
 * list gave. Each page shows the entry's title and its HTML (content:encoded, else content, else
 * description); a swipe moves to the next or previous entry.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
  private Cursor mCursor;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rss_classic_content);
    mCursor = RSSActivityBase.queryItems(this, getIntent().getLongExtra("CHANNEL_ID", 0));
    WebViewPager pager = (WebViewPager) findViewById(R.id.pager);
    pager.setAdapter(new CursorPagerAdapter(this, getSupportFragmentManager(), mCursor) {
      @Override
      public Fragment createFragment(Cursor cursor) {
        Bundle args = new Bundle();
        args.putString("link", cursor.getString(cursor.getColumnIndexOrThrow("link")));
        String html = "";
        for (String column : new String[] { "encoded", "content", "description" }) {
          html = html.equals("") ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : html;
        }
        args.putString("html", "<h3>" + cursor.getString(cursor.getColumnIndexOrThrow("title")) + "</h3>" + html);
        Fragment fragment = new EntryFragment();
        fragment.setArguments(args);
        return fragment;
      }
    });
    pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
  }

  @Override
  protected void onDestroy() {
    mCursor.close();
    super.onDestroy();
  }

  /** One entry's page: its HTML in an ExtendedWebView, with the entry's link as base URL. */
  public static class EntryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ExtendedWebView view = new ExtendedWebView(getActivity(), null);
      view.loadDataWithBaseURL(getArguments().getString("link"), getArguments().getString("html"), "text/html", "utf-8", null);
      return view;
    }
  }
}
