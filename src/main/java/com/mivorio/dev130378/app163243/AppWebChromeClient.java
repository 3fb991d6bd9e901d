/*
 * Answers WebView browser callbacks for its owner by granting extra storage quota and settling
 * geolocation prompts from the owner's geolocationEnabled flag.
 */
package com.mivorio.dev130378.app163243;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class AppWebChromeClient extends WebChromeClient {
	final Facebook25454 owner;

	private AppWebChromeClient(Facebook25454 owner) {
		super();
		this.owner = owner;
	}

	/**
	 * The byte argument is ignored; this only forwards to the private constructor.
	 */
	AppWebChromeClient(Facebook25454 owner, byte unused) {
		this(owner);
	}

	@Override
	public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size, e.g. an estimate of 3 MB yields a 6 MB quota.
		quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	}

	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Allows the origin without retaining the choice (third argument false); when the flag is
		// off the callback is not invoked at all.
		if(this.owner.geolocationEnabled) {
			callback.invoke(origin, true, false);
		}

		return;
	}
}
