/*
 * Refreshes one feed per intent on the IntentService worker thread and writes its entries through
 * an RssEntry. For an intent with extras it broadcasts FEED_STARTING, stores the start time under
 * the channel id and downloads the URL with HttpClient. It then builds parse rules for the feed
 * format and hands the stream and the RssEntry to an a_2 built from those rules. Errors go to the
 * main-thread Handler made in onCreate. After a parse that returns normally it can delete old
 * items of the channel, and it broadcasts FEED_PROCESSED once mServiceCount is back to zero.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.a.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
  /**
   * Static, so it counts intents under way across instances; FEED_PROCESSED is sent only when it
   * returns to zero.
   */
  private static int mServiceCount = 0;

  private long mChannelId = -1;
  private String mUrl = "";

  /**
   * Both are set in onCreate, which runs on the main thread, so runnables posted by postMessage
   * run there and not on the worker thread.
   */
  private WeakReference mHandlerRef = null;
  private Handler mHandler = null;

  /**
   * Drops msg when the Handler is gone; msg can be null, as when an exception carries no message.
   */
  private void postMessage(String msg) {
    Handler handler;
    if (mHandlerRef == null || (handler = (Handler) mHandlerRef.get()) == null) {
    	// no handler to post to
    }
    else {
      handler.post(new ToastMessageRunnable(this, msg));
    }
  }

  public RssService() {
    super("RssService");
  }

  private RssEntry mChannelWriter = null;
  private FeedBuilder mFeedBuilder = new FeedBuilder();

  /**
   * Static; it is set for each download and cleared when the intent is done, so onDestroy calls
   * a() only on one that is still set.
   */
  private static a_2 mActiveParser = null;

  @Override
  public void onCreate()
  {
    super.onCreate();
    mHandler = new Handler();
    mHandlerRef = new WeakReference(mHandler);
  }

  @Override
  public void onDestroy()
  {
    if (mActiveParser != null) {
      mActiveParser.a();

      mActiveParser = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // An intent with no extras only resets mUrl to an empty string: no broadcasts, no download.
    Bundle extras = intent.getExtras();
    mUrl = "";
    if (extras != null) {
      mChannelId = extras.getLong("CHANNEL_ID");
      mUrl = extras.getString("URL");
      boolean bMediaSupport = extras.getBoolean("MEDIA_SUPPORT");
      boolean bFlickrFeed = extras.getBoolean("FLICKR_ACTIVITY", false);
      boolean bYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);

      // A YouTube feed turns media off for the parse rules, but RssEntry still gets media support
      // through bMediaSupport || bYouTubeFeed.
      if (bYouTubeFeed) {
        bMediaSupport = false;
      }
      
      // notify widgets that we are processing....
      Intent refreshingIntent = new Intent();
      refreshingIntent.setAction("com.mivorio.dev130378.app163243.intent.action.FEED_STARTING");
      refreshingIntent.addCategory(Intent.CATEGORY_DEFAULT);
      refreshingIntent.putExtra("URL", mUrl);
      refreshingIntent.putExtra("STARTING", true);
      sendBroadcast(refreshingIntent);

      mServiceCount++;

      // Taken before the download; it is stored as this channel's last refresh time and is the
      // cutoff for the delete of old items below.
      String strDateBeforeRefresh = DateFormatter.getCurrentDate();

      String channelId = String.valueOf(mChannelId);
      // save last refresh time (now)
  
      SharedPreferences settings = getSharedPreferences("com.mivorio.dev130378.app163243.RssRefreshDates", MODE_PRIVATE);
      if (settings != null) {
        SharedPreferences.Editor editor = settings.edit();

        if (editor != null) {
          // set properties
          editor.putString(channelId, strDateBeforeRefresh);
          // apply settings changes
          editor.commit();
        }
      }

      boolean bRefreshed = false;
      if (!bFlickrFeed) {
        boolean bPinterestFeed = mUrl != null && !mUrl.equals("") && mUrl.contains("www.pinterest.com");
        mChannelWriter = new RssEntry(getContentResolver(), mChannelId, bMediaSupport || bYouTubeFeed, bPinterestFeed);

        String url = mUrl;
        System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev130378.app163243)");
        HttpClient lHttpClient = new DefaultHttpClient();
        HttpParams lHttpParams = lHttpClient.getParams();
        try {
          HttpGet lHttpGet = new HttpGet(url);
          // A socket timeout of 10*1000 = 10000 ms; with redirects off, a redirect response is not
          // followed.
          lHttpParams.setParameter("http.socket.timeout", new Integer(10*1000));
          lHttpParams.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev130378.app163243)");
          HttpClientParams.setRedirecting(lHttpParams, false);
          HttpResponse lHttpResponse = lHttpClient.execute(lHttpGet);
          InputStream is = lHttpResponse.getEntity().getContent();
          PushbackInputStream in = null;
          Header hdr = lHttpResponse.getFirstHeader("Content-Encoding");
          if (hdr != null && hdr.getValue().equalsIgnoreCase("gzip")) {
            is = new GZIPInputStream(is);
          }

          try {
            // put a SkipFixInputStream in between the http input and the Pushback reader here
            SkipFixInputStream fix = new SkipFixInputStream(is);

            in = new PushbackInputStream(fix, 1024);
            byte[] buffer = new byte[1024];
            // One read fills at most 1024 bytes, or returns -1 on an empty stream. The format is
            // sniffed from this first chunk only, and the pushback buffer is the same size, so all
            // of it can be pushed back.
            int amountRead = in.read(buffer);
            String firstBit = new String(buffer);

            // Example: a body that starts with an XML declaration followed by an rss element sets
            // only bRSS, so only Rss20ItemRules are added.
            boolean bRDF = firstBit.contains("<rdf:RDF");
            boolean bAtom = firstBit.contains("<feed");
            boolean bRSS = firstBit.contains("<rss");

            // Pushes the sniffed bytes back so the rules see the stream from its first byte.
            if (amountRead > 0) in.unread(buffer, 0, amountRead);

            // unknown format: try both RSS and Atom
            if (!bRDF&&!bAtom&&!bRSS) {
              bAtom = true;
              bRSS = true;
            }

            // RDF adds channel and item rules, RSS adds Rss20ItemRules and Atom adds AtomRules. In
            // the unknown-format case the RSS rules come before the Atom rules.
            ArrayList rules = new ArrayList();
            if (bRDF) {
              mFeedBuilder.addRules(rules, new RdfChannelRules(), bMediaSupport, bYouTubeFeed, true);
              mFeedBuilder.addRules(rules, new RdfItemRules(), bMediaSupport, bYouTubeFeed, true);
            }
            if (bRSS) {
              mFeedBuilder.addRules(rules, new Rss20ItemRules(bMediaSupport), bMediaSupport, bYouTubeFeed, true);
            }
            if (bAtom) {
              mFeedBuilder.addRules(rules, new AtomRules(), bMediaSupport, bYouTubeFeed, true);
            }
            com.a.a.a.b[] ruleArray = (com.a.a.a.b[]) rules.toArray(new com.a.a.a.b[rules.size()]);

            a_2 newParser = new a_2(ruleArray);
            // Stored in the static field before the call, so onDestroy can reach it during that
            // call.
            mActiveParser = newParser;
            newParser.a(in, mChannelWriter);
            // Set only when the call returns without throwing, and it is needed for the delete of
            // old items below.
            bRefreshed = true;
          }
          catch (com.a.a.d sxe) {
            // This exception type is reported with a parse error message. Any other exception
            // thrown during parsing is reported with its own message.
            postMessage(getString(R.string.error_parsing_xml));
          }
          catch (Exception e) {
            // other errors while parsing are reported
            postMessage(e.getMessage());
          }
          finally {
            // Closes the streams whether or not the parse worked; an IOException from close goes
            // to the outer catch.
            if (in != null) {
              in.close();
            }
            is.close();
          }

        }
        catch (UnknownHostException uhe) {
          // UnknownHostException is caught before IOException, its superclass, so a failed host
          // lookup gets its own message.
          postMessage(getString(R.string.unable_to_resolve_host));
        }
        catch (IOException ioe) {
          postMessage(ioe.getMessage());
        }
        catch (IllegalArgumentException iae) {
          postMessage(iae.getMessage());
        }
        catch (IllegalStateException ise) {
          postMessage(getString(R.string.invalid_url_unable_to_process_data));
        }
      }
      else {
        // The bFlickrFeed path always turns on media for RssEntry, skips sniffing and
        // SkipFixInputStream, and uses only Rss20ItemRules with media on.
        mChannelWriter = new RssEntry(getContentResolver(), mChannelId, true, false);

        String url = mUrl;
        System.setProperty("httpclient.useragent", "com.mivorio.dev130378.app163243");
        HttpClient lHttpClient = new DefaultHttpClient();
        HttpParams lHttpParams = lHttpClient.getParams();
        try {
          HttpGet lHttpGet = new HttpGet(url);
          lHttpParams.setParameter("http.socket.timeout", new Integer(10*1000));
          HttpClientParams.setRedirecting(lHttpParams, false);
          HttpResponse lHttpResponse = lHttpClient.execute(lHttpGet);
          InputStream is = lHttpResponse.getEntity().getContent();
          PushbackInputStream in = null;
          Header hdr = lHttpResponse.getFirstHeader("Content-Encoding");
          if (hdr != null && hdr.getValue().equalsIgnoreCase("gzip")) {
            is = new GZIPInputStream(is);
          }

          try {
            in = new PushbackInputStream(is, 1024);

            ArrayList rules = new ArrayList();
            mFeedBuilder.addRules(rules, new Rss20ItemRules(true), true, false, false);
            com.a.a.a.b[] ruleArray = (com.a.a.a.b[]) rules.toArray(new com.a.a.a.b[rules.size()]);

            mActiveParser = new a_2(ruleArray);
            mActiveParser.a(in, mChannelWriter);
            bRefreshed = true;
          }
          catch (com.a.a.d sxe) {
            postMessage(getString(R.string.error_parsing_xml));
          }
          catch (Exception e) {
            // other errors while parsing are reported
            postMessage(e.getMessage());
          }
          finally {
            if (in != null) {
              in.close();
            }
            is.close();
          }

        }
        catch (UnknownHostException uhe) {
          postMessage(getString(R.string.unable_to_resolve_host));
        }
        catch (IOException ioe) {
          postMessage(ioe.getMessage());
        }
        catch (IllegalArgumentException iae) {
          postMessage(iae.getMessage());
        }
        catch (IllegalStateException ise) {
          postMessage(getString(R.string.invalid_url_unable_to_process_data));
        }
      }

      // Reached after the catches above, so failures handled there also bring the count back down.
      mServiceCount--;

      // Delete Orphaned items from this channel, not refreshed since the start of the RssService...
      if (bRefreshed && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
        // Only runs after a parse that returned normally and when REMOVE_ITEMS_NOT_IN_FEED is true
        // (default false). It removes rows of this channel whose last_update compares lower than
        // strDateBeforeRefresh.
        ContentResolver resolver = getContentResolver();

        String childWhere = "channel_id= ? AND last_update < ?";
        String[] childWhereArgs = new String[] { channelId, strDateBeforeRefresh };
        resolver.delete(ItemsContract.CONTENT_URI, childWhere, childWhereArgs);
      }

      // notify widgets that we are done processing....
      if (mServiceCount == 0) {
        // Carries this intent's URL, with STARTING false.
        Intent processedIntent = new Intent();
        processedIntent.setAction("com.mivorio.dev130378.app163243.intent.action.FEED_PROCESSED");
        processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        processedIntent.putExtra("URL", mUrl);
        processedIntent.putExtra("STARTING", false);
        sendBroadcast(processedIntent);
      }

      if (mActiveParser != null) {
        mActiveParser = null;
      }

      
    }
  }
}
