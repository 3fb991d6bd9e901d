package com.mivorio.dev130378.app163243;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ForcedSkipInputStream extends FilterInputStream {

    public ForcedSkipInputStream(InputStream paramInputStream) {
        super(paramInputStream);
    }

    /**
     * Keeps skipping until n bytes are passed or the stream ends. It returns fewer than n only at
     * end of stream, and 0 when n <= 0.
     */
    public final long skip(long paramLong)
            throws IOException {
        long l2 = 0L;
        while (l2 < paramLong) {
            long l1 = this.in.skip(paramLong - l2);
            // When the wrapped skip makes no progress, reading one byte either advances by 1 or
            // detects the end.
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
