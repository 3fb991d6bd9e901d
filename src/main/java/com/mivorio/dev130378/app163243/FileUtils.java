/*
 * Provides static file helpers: reading a file into memory up to a size limit, resolving a name
 * against a base file's directory, testing external storage state, and normalising paths and file
 * URLs. Both reading methods convert IOException into an undeclared throw through sneakyThrow.
 */
package com.mivorio.dev130378.app163243;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
	/**
	 * Returns null for a null path; otherwise the stream is closed in finally even when reading
	 * fails.
	 */
	static ByteArrayInputStream readFileLimited(String path, int limit) {
		try {
			ByteArrayInputStream result = null;
			if(path != null) {
				FileInputStream stream = new FileInputStream(path);
				try {
					// The buffered result can exceed limit, since readStreamLimited only stops
					// after a whole read.
					result = new ByteArrayInputStream(FileUtils.readStreamLimited(stream, limit));
				}
				finally {
					stream.close();
				}
			}

			return result;
		}
		catch(IOException e) {
			throw FileUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Joins fileName to the directory of basePath: "b.txt" with "/data/a.m3u" finds the separator
	 * at 5, giving "/data/b.txt".
	 */
	public static String resolvePath(String fileName, String basePath) {
		int separatorIndex;
		String parent;
		if(fileName != null) {
			// A file URL is already absolute, so it is returned unchanged.
			if(FileUtils.isFileUrl(fileName)) {
				return fileName;
			}

			parent = "";
			if(basePath != null) {
				separatorIndex = basePath.lastIndexOf(File.separator);
				// A separator at index 0, as in "/a.m3u", leaves parent empty, so the method
				// returns "".
				if(separatorIndex > 0) {
					parent = basePath.substring(0, separatorIndex + 0);
				}
			}

			if(parent != null && parent.length() > 0) {
				basePath = parent + File.separator + fileName;
				return basePath;
			}
		}

		// Null fileName, null basePath or a base without a usable directory all give an empty
		// string.
		basePath = "";
		return basePath;
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// Readable covers both the read-only and the read-write mounted states.
		return "mounted_ro".equals(state) || "mounted".equals(state);
	}

	public static boolean isFileUrl(String url) {
		// The length check keeps substring(0, 5) in range; the prefix match ignores case, so
		// "FILE:" also counts.
		return url != null && url.length() > 4 && "file:".equalsIgnoreCase(url.substring(0, 5));
	}

	// Reads until end of stream, or until at least limit bytes were read when limit is positive.
	private static byte[] readStreamLimited(InputStream stream, int limit) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// With limit 10000 and full 8192-byte reads, the loop stops after the second read and
			// returns 16384 bytes; a limit of 0 or below reads to end of stream.
			byte[] buffer = new byte[8192];
			while(true) {
				int read = stream.read(buffer);
				if(read == -1) {
					break;
				}

				output.write(buffer, 0, read);
				if(limit > 0 && output.size() >= limit) {
					break;
				}
			}

			return output.toByteArray();
		}
		catch(IOException e) {
			throw FileUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	public static boolean isExternalStorageWritable() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Null or empty paths give false.
	 */
	public static boolean fileExists(String path) {
		boolean exists = false;
		if(path != null) {
			if(path.length() <= 0) {
			}
			else {
				if(new File(path.replaceFirst("file://", "/")).exists()) {
					exists = true;
				}
			}
		}

		return exists;
	}

	public static String ensureTrailingSeparator(String path) {
		if(path != null) {
			// An empty string passes this test (-1 equals -1) and is returned unchanged; "a/b"
			// becomes "a/b/".
			if(path.lastIndexOf(File.separatorChar) != path.length() - 1) {
				path += File.separator;
			}
		}
		else {
			// Null becomes the bare separator.
			path = File.separator;
		}

		return path;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so the compiler accepts the checked
		// exception; the unchecked cast does nothing at runtime and the original exception
		// propagates. The return type lets callers write throw.
		throw (T) thrown;
	}
}
