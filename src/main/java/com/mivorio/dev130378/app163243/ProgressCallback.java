package com.mivorio.dev130378.app163243;

/** Told of a download's bytes; update returns true once the download is to stop. */
interface ProgressCallback {
    boolean update(long totalBytes);

    void addBytes(long count);
}
