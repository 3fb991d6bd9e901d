package com.mivorio.dev130378.app163243;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFixInputStream extends FilterInputStream {

    public SkipFixInputStream(InputStream paramInputStream) {
        super(paramInputStream);
    }

    /**
     * Loops until n bytes are skipped, reading single bytes whenever the wrapped skip returns 0. A
     * short result means end of stream.
     */
    public final long skip(long paramLong)
            throws IOException {
        long l2 = 0L;
        while (l2 < paramLong) {
            long l1 = this.in.skip(paramLong - l2);
            if (l1 == 0L) {
                // skip() made no progress; read one byte to see whether the stream has ended
                if (read() < 0)
                    return l2;
                l1 = 1L;
            }
            l2 = l1 + l2;
        }
        return l2;
    }

}
