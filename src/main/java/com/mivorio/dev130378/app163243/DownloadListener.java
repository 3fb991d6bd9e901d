/*
 * Tracks bytes written for one download path and relays progress to its FileDownloader until the
 * done flag is set.
 */
package com.mivorio.dev130378.app163243;

final class DownloadListener implements ProgressCallback {
	boolean done;
	private long bytesWritten;
	final FileDownloader downloader;
	private String path;

	DownloadListener(FileDownloader downloader, String path) {
		super();
		this.downloader = downloader;
		this.path = path;
	}

	/**
	 * Reports the running byte count with the given total only while done is false, and returns
	 * done so the caller learns when to stop.
	 */
	@Override
	public final boolean update(long totalBytes) {
		if(!this.done) {
			this.downloader.onDownloadProgress(this.path, totalBytes, this.bytesWritten);
		}

		return this.done;
	}

	@Override
	public final void addBytes(long count) {
		this.bytesWritten += count;
	}
}
