/*
 * Fetches the current track title and station name of an ICY audio stream in the background.
 * doInBackground hands the first URL to fetchMetadata, which reads icy-name from the response
 * headers, finds the metadata interval from the icy-metaint header or by scanning raw bytes up to
 * a blank line, skips that many audio bytes and reads one metadata block for StreamTitle.
 * onPostExecute passes both strings to the listener unless the task was cancelled or
 * detachListener cleared it. Connection and read errors end the fetch early with whatever was
 * already found.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask implements TrackInfoTask {
	private long connectTime;
	private MetadataListener listener;
	private String streamUrl;
	/**
	 * Time budget in milliseconds for scanning raw headers.
	 */
	private long maxReadMillis;
	private long readStartTime;
	private boolean abort;

	public StreamMetadataTask(MetadataListener listener, long maxReadMillis) {
		super();
		this.abort = false;
		this.listener = null;
		this.streamUrl = null;
		this.connectTime = 0;
		this.readStartTime = 0;
		this.maxReadMillis = 0;
		this.listener = listener;
		this.maxReadMillis = maxReadMillis;
	}

	private StreamInfo fetchMetadata(String ... urls) {
		StreamInfo info = new StreamInfo();
		InputStream stream = null;
		try {
			// Each break fetch leaves this block and falls through to closing the stream and
			// returning the partial info.
			fetch: {
				// Only the first URL is used; an empty array throws, and that error is rethrown
				// after the stream is closed.
				this.streamUrl = urls[0];
				this.connectTime = System.currentTimeMillis();
				URLConnection connection = new URL(this.streamUrl).openConnection();
				// Asks the server to interleave metadata blocks into the audio.
				connection.setRequestProperty("Icy-MetaData", "1");
				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("Accept", "*/*");
				connection.connect();
				Map<String, List<String>> headers = connection.getHeaderFields();
				stream = new BufferedInputStream(connection.getInputStream());
				if(headers.containsKey("icy-name")) {
					info.stationName = headers.get("icy-name").get(0);
				}

				int metaInterval;
				if(headers.containsKey("icy-metaint")) {
					// A non-numeric value throws NumberFormatException, which is not an
					// IOException and is rethrown after closing.
					metaInterval = Integer.parseInt(headers.get("icy-metaint").get(0));
				}
				else {
					List playlistTypes = new ArrayList(M3uPlaylist.mimeTypes.size() + PlsPlaylist.mimeTypes.size() + AsxPlaylist.mimeTypes.size() + XspfPlaylist.mimeTypes.size());
					playlistTypes.addAll(M3uPlaylist.mimeTypes);
					playlistTypes.addAll(PlsPlaylist.mimeTypes);
					playlistTypes.addAll(AsxPlaylist.mimeTypes);
					playlistTypes.addAll(XspfPlaylist.mimeTypes);
					// A playlist response carries no ICY metadata, so the fetch stops with an
					// empty title.
					if(ContentTypeChecker.hasContentType(connection, playlistTypes)) {
						this.abort = true;
						break fetch;
					}

					// No metadata interval header: look for it in the raw response headers
					CharRingBuffer headerBuffer = new CharRingBuffer(4096);
					// The header scan keeps only the last 4096 chars and ends at the blank line
					// that closes the headers.
					long scanStart = System.currentTimeMillis();
					int bytesSinceCheck = 0;
					while(true) {
						int value = stream.read();
						if(value == -1) {
							break;
						}

						headerBuffer.addLast((char)value);
						if(headerBuffer.endsWith("\r\n\r\n")) {
							break;
						}

						// Cancellation is checked per byte so a cancelled task stops promptly.
						if(this.isCancelled()) {
							break fetch;
						}

						// The clock is read about once per 32769 bytes rather than per byte.
						if(bytesSinceCheck > 32768) {
							bytesSinceCheck = 0;
							long elapsed = System.currentTimeMillis() - scanStart;
							// A negative elapsed time, from a clock change, also stops the scan.
							if(elapsed < 0 || elapsed >= this.maxReadMillis) {
								this.abort = true;
								break fetch;
							}
						}
						else {
							++bytesSinceCheck;
						}
					}

					// Matches only a lowercase icy-metaint line preceded and followed by CRLF.
					Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(headerBuffer.toString());
					if(matcher.find()) {
						metaInterval = Integer.parseInt(matcher.group(2));
					}
					else {
						metaInterval = -1;
					}
				}

				if(metaInterval == -1) {
					this.abort = true;
					break fetch;
				}

				// Skip the audio data; the byte after it holds the metadata length in 16-byte blocks
				this.readStartTime = System.currentTimeMillis();
				// 4080 is 255 × 16, the largest block a length byte can describe, so the builder
				// never grows.
				StringBuilder metadata = new StringBuilder(4080);
				// Starting at the maximum keeps the stop test below from firing before the length
				// byte is read.
				int metaLength = 4080;
				int position = 0;
				while(true) {
					int value = stream.read();
					if(value == -1) {
						break;
					}

					++position;
					// Byte positions count from 1, so the byte right after metaInterval audio
					// bytes holds the block length; a length byte of 0 stops the loop at once with
					// no metadata.
					if(position == metaInterval + 1) {
						metaLength = value * 16;
					}

					// With metaint 16000 and length byte 2, chars at positions 16002..16033 are
					// kept. Zero padding is dropped, and each byte becomes one char without
					// charset decoding.
					if(position > metaInterval + 1 && position <= metaInterval + 1 + metaLength && value != 0) {
						metadata.append((char)value);
					}

					// The last kept char is appended before this test ends the loop on the same
					// byte.
					if(position > metaInterval + metaLength || this.isCancelled()) {
						break;
					}
				}

				// Without StreamTitle the title stays empty.
				Map fields = StreamMetadataTask.parseMetadata(metadata.toString());
				if(fields.containsKey("StreamTitle")) {
					info.title = (String)fields.get("StreamTitle");
					info.title = info.title.trim();
				}
			}
		}
		catch(MalformedURLException e) {
			// A malformed URL returns the info gathered so far, which is still empty here.
			if(stream != null) {
				try {
					stream.close();
				}
				catch(IOException closeError) {
					closeError.printStackTrace();
				}
			}

			return info;
		}
		catch(IOException e) {
			if(stream != null) {
				try {
					stream.close();
				}
				catch(IOException closeError) {
					closeError.printStackTrace();
				}
			}

			return info;
		}
		catch(Throwable t) {
			if(stream != null) {
				try {
					stream.close();
				}
				catch(IOException closeError) {
					closeError.printStackTrace();
				}
			}

			// Errors other than IOException propagate to AsyncTask after the stream is closed.
			throw t;
		}

		if(stream != null) {
			try {
				stream.close();
			}
			catch(IOException closeError) {
				closeError.printStackTrace();
			}
		}

		return info;
	}

	// Parses "key='value';" pairs of an ICY metadata block.
	private static Map parseMetadata(String text) {
		HashMap fields = new HashMap();
		// "StreamTitle='Song';StreamUrl='';" splits into two parts, giving StreamTitle→Song and
		// StreamUrl→ an empty string; the trailing empty part is dropped.
		String[] parts = text.split(";");
		// Keys are letters only, and the value is everything between the first and last quote of
		// the part.
		Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\\'(.*)\\\'$");
		int i;
		for(i = 0; i < parts.length; ++i) {
			Matcher matcher = pattern.matcher(parts[i]);
			if(matcher.find()) {
				// A repeated key keeps the later value.
				fields.put(matcher.group(1), matcher.group(2));
			}
		}

		return fields;
	}

	/**
	 * After this, onPostExecute delivers nothing.
	 */
	public final void detachListener() {
		this.listener = null;
	}

	/**
	 * Gives "" before doInBackground has run and after cancellation.
	 */
	public final String getStreamUrl() {
		return this.streamUrl != null ? this.streamUrl : "";
	}

	/**
	 * Expects the params array to be a String[] whose first element is the stream URL.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		return this.fetchMetadata((String[])params);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after cancel, so the listener is dropped and
	 * the URL cleared.
	 */
	@Override
	protected final void onCancelled() {
		this.listener = null;
		this.streamUrl = "";
		this.readStartTime = 0;
	}

	@Override
	protected final void onPostExecute(Object result) {
		StreamInfo info = (StreamInfo)result;
		// A null result still notifies the listener, with two empty strings.
		if(!this.isCancelled() && this.listener != null) {
			if(info != null) {
				this.listener.onMetadata(info.title, info.stationName);
			}
			else {
				this.listener.onMetadata("", "");
			}
		}
	}
}
