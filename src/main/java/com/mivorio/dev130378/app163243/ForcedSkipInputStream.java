package com.mivorio.dev130378.app163243;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ForcedSkipInputStream extends FilterInputStream {

    public ForcedSkipInputStream(InputStream in) {
        super(in);
    }

    /**
     * Keeps skipping until n bytes are passed or the stream ends. It returns fewer than n only at
     * end of stream, and 0 when n <= 0.
     */
    public final long skip(long n)
            throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = this.in.skip(n - skipped);
            // When the wrapped skip makes no progress, reading one byte either advances by 1 or
            // detects the end.
            if (step == 0L) {
                // skip() made no progress; read one byte to see whether the stream has ended
                if (read() < 0)
                    return skipped;
                step = 1L;
            }
            skipped = step + skipped;
        }
        return skipped;
    }

}
