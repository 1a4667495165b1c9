package com.telnonex.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an {@link InputStream} instance and feeds every byte read from it to a {@link HexDumpBuilder}.
 */
public class ChecksumInputStream extends FilterInputStream {

    /** The builder used to generate a hex dump of the inbound bytes read from the stream. */
    private HexDumpBuilder checksum = new HexDumpBuilder();

    /**
     * Constructs a new instance wrapping the given InputStream.  The row limit is handed to the
     * underlying dump builder.
     *
     * @param in        the input stream to wrap
     * @param rowLimit  the row limit for the dump builder
     */
    public ChecksumInputStream(InputStream in, int rowLimit) {
        super(in);
        checksum.setRowLimit(rowLimit);
    }

    /**
     * Constructs a new instance wrapping the given InputStream, with a row limit of 512.
     *
     * @param in  the input stream to wrap
     */
    public ChecksumInputStream(InputStream in) {
        this(in, 512);
    }

    @Override
    public int read() throws IOException {
        int result = super.read();
        if (result >= 0) {
            // Only real bytes, 0 to 255, are fed; the end-of-stream -1 is not.
            checksum.write((byte)result);
        }

        return result;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        // skip() is not overridden; FilterInputStream.skip goes to the wrapped stream, so skipped
        // bytes never reach the dump.
        int count = super.read(buffer, off, len);
        checksum.write(buffer, off, count);
        return count;
    }
}
