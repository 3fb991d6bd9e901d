/*
 * Static helpers for links and connectivity. resolveUrl turns a relative path into an absolute one
 * against a base, and isUrlReachable sends a HEAD request and accepts only status 200. The
 * connectivity checks read the system's active network. Failures are printed and turned into an
 * empty string or false rather than thrown.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkChecker {

	public static String resolveUrl(String urlPath, String baseUrlPath) {
		String resultUrlPath = "";
		if (urlPath != null) {
			// Matches the scheme case-insensitively; the length guards keep substring from
			// throwing, so a 4-character "http" is not treated as absolute and goes through URI
			// resolution instead.
			boolean isAbsolute = (((urlPath.length() > 4) &&
				"http:".equalsIgnoreCase(urlPath.substring(0, 5))) ||
				((urlPath.length() > 5) && "https:".equalsIgnoreCase(
				urlPath.substring(0, 6))) ||
				((urlPath.length() > 4) && "rtsp:".equalsIgnoreCase(
				urlPath.substring(0, 5))));
			if (isAbsolute) {
				resultUrlPath = urlPath;
			}
			else {
				try {
					URI baseURI = new URI(baseUrlPath);
					URI relativeURI = new URI(urlPath);
					// The relative path is resolved against the base URI's directory; a result
					// that URLUtil does not accept as a valid URL becomes the empty string.
					URI resolvedURI = baseURI.resolve(relativeURI);
					if (resolvedURI != null) {
						String resolvedPath = resolvedURI.toString();
						resultUrlPath = URLUtil.isValidUrl(resolvedPath) ?
							resolvedPath : "";
					}
				} catch (URISyntaxException ex) {
					ex.printStackTrace();
					resultUrlPath = "";
				}
			}
		}
		return resultUrlPath;
	}

	/**
	 * Returns whether the active network is connected, whatever its type or roaming state; the
	 * Wi-Fi or Ethernet test only chooses which read of the network info supplies the answer.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;

		NetworkInfo activeNetworkInfo = activeNetworkInfo(context);
		boolean onWifiOrEthernet = (activeNetworkInfo != null) &&
			!activeNetworkInfo.isRoaming() &&
			((activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) ||
			(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI));
		//true when the active network, of any type, is connected
		if (!onWifiOrEthernet) {
			activeNetworkInfo = activeNetworkInfo(context);
			result = (activeNetworkInfo != null) &&
				activeNetworkInfo.isConnected();
		} else {
			result = activeNetworkInfo.isConnected();
		}

		return result;
	}

	public static boolean isUrlReachable(String urlPath) {
		boolean result = false;
		if ((urlPath != null) && (urlPath.length() > 0)) {
			try {
				URI uri = new URI(urlPath);
				URL url = uri.toURL();
				// Only a 200 answer counts, so any other status, such as 204, gives false; finally
				// closes the connection even when reading the response code throws.
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setRequestMethod("HEAD");
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						result = true;
					}
				} finally {
					connection.disconnect();
				}

			} catch (URISyntaxException ex) {
				ex.printStackTrace();
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return result;
	}

	/** Whether any network is connected. */
	public static boolean isConnected(Context context) {
		NetworkInfo activeNetworkInfo = activeNetworkInfo(context);
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * getActiveNetworkInfo can return null when no network is active, and every caller here checks
	 * for that.
	 */
	private static NetworkInfo activeNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
}
