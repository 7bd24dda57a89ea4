/*
 * Wraps a stream and adds up the bytes each read form returns, skipping end-of-stream results, so
 * getCount reports how many bytes have passed through so far.
 */
package com.alvetro.niuwa.common.util.misc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
    private long bytesRead;

    public CountingInputStream(InputStream stream) {
        super(stream);
        bytesRead = 0;
    }

    public int getCount() {
        // Narrowing to int keeps only the low 32 bits, so counts above Integer.MAX_VALUE come back
        // wrapped.
        return (int)bytesRead;
    }

    @Override
    public int read() throws IOException {
        int bytes = super.read();
        if (bytes != -1)
            bytesRead++;
        return bytes;
    }

    @Override
    public int read(byte[] data) throws IOException {
        int bytes = super.read(data);
        if (bytes != -1)
            bytesRead += bytes;
        return bytes;
    }

    @Override
    public int read(byte[] data, int offsetInBuffer, int length) throws IOException {
        int bytes = super.read(data, offsetInBuffer, length);
        if (bytes != -1)
            bytesRead += bytes;
        return bytes;
    }
}
