/*
 * Starts the Facebook25454 screen and checks three things: its web view loads the address from its
 * string resource with an AppWebChromeClient attached, its action bar shows the tile title, and
 * its home item leads back to the dashboard.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Facebook25454Test {

    @Test
    public void loadsItsPageAddressWithTheChromeClientSet() {
        Facebook25454 activity = Robolectric.buildActivity(Facebook25454.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);

        // getLastLoadedUrl reports the address of the latest loadUrl call on that web view.
        assertEquals(activity.getString(R.string.Facebook25454_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof AppWebChromeClient);
    }

    @Test
    public void showsItsTileTitleAndHomeLeadsToTheDashboard() {
        Facebook25454 activity = Robolectric.buildActivity(Facebook25454.class).setup().get();
        assertEquals("Facebook", activity.getSupportActionBar().getTitle().toString());

        // The home item is built by hand with id android.R.id.home; the handler must return true
        // to show it consumed the selection.
        assertTrue(activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "")));
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
