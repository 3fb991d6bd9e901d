package com.mivorio.dev130378.app163243;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the web page at R.string.Facebook25454_url in a WebView with JavaScript, Web SQL storage
 * and AppWebChromeClient. Pages get the location only when geolocationEnabled is set, which needs
 * a location permission the manifest does not ask for.
 */
public class Facebook25454 extends SherlockActivity {
  boolean geolocationEnabled = false;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_facebook25454);

    WebView webView = (WebView) findViewById(R.id.webview);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setGeolocationEnabled(geolocationEnabled);
    // Links and redirects stay in this WebView instead of opening a browser.
    webView.setWebViewClient(new WebViewClient());
    webView.setWebChromeClient(new AppWebChromeClient(this, (byte) 0));
    webView.loadUrl(getString(R.string.Facebook25454_url));

    ActionBarHelper.applyTheme(this, getSupportActionBar(), ActionBarHelper.getThemeId(this));
    if (new ResourceLookup().getBoolean(this, "button_grid"))
      ActionBarHelper.configure(getSupportActionBar(), false, new ResourceLookup().getDrawableId(this, "button_grid"));
    ActivityLifecycleHelper.onCreate(this);
  }

  /** Home goes back to the dashboard. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    ActivityLifecycleHelper.onRestart();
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
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }
}
