package com.mivorio.dev130378.app163243;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFixInputStream extends FilterInputStream {

    public SkipFixInputStream(InputStream in) {
        super(in);
    }

    /**
     * Loops until n bytes are skipped, reading single bytes whenever the wrapped skip returns 0. A
     * short result means end of stream.
     */
    public final long skip(long n)
            throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = this.in.skip(n - skipped);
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
