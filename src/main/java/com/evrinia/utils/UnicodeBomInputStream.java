/*
 * Wraps the source in a four-byte pushback stream, reads up to four leading bytes in the
 * constructor, matches them against the known marks and pushes every byte back. Reads, skips and
 * availability then go straight to the pushback stream. skipBOM consumes exactly the detected
 * mark's length, and only on its first call. The constructor blocks until four bytes arrive or the
 * stream ends.
 */
package com.evrinia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input stream that detects a Unicode byte order mark at its start. The BOM stays in the stream
 * until {@link #skipBOM()} is called; text without a BOM passes through unchanged.
 */
public class UnicodeBomInputStream extends InputStream {

    /**
     * Fixed set of known marks, each pairing its byte sequence with a charset name; NONE has no
     * bytes and means no mark was found.
     */
    public static final class BOM {
        public static final BOM NONE = new BOM(new byte[]{}, "NONE");
        public static final BOM UTF_8 = new BOM(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8");
        public static final BOM UTF_16_LE = new BOM(new byte[]{(byte) 0xFF, (byte) 0xFE}, "UTF-16LE");
        public static final BOM UTF_16_BE = new BOM(new byte[]{(byte) 0xFE, (byte) 0xFF}, "UTF-16BE");
        public static final BOM UTF_32_LE = new BOM(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0}, "UTF-32LE");
        public static final BOM UTF_32_BE = new BOM(new byte[]{0, 0, (byte) 0xFE, (byte) 0xFF}, "UTF-32BE");

        private final byte[] bytes;
        private final String name;

        private BOM(byte[] bytes, String name) {
            this.bytes = bytes;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * True only when at least as many bytes were read as the mark has and each one matches; a
         * two-byte stream never matches a four-byte mark.
         */
        private boolean matches(byte[] head, int length) {
            if (length < bytes.length) {
                return false;
            }
            for (int i = 0; i < bytes.length; i++) {
                if (head[i] != bytes[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    // longer marks first: the UTF-32LE mark begins with the UTF-16LE one
    private static final BOM[] KNOWN = {BOM.UTF_32_LE, BOM.UTF_32_BE, BOM.UTF_8, BOM.UTF_16_LE, BOM.UTF_16_BE};

    private final PushbackInputStream in;
    private final BOM bom;
    private boolean skipped = false;

    public UnicodeBomInputStream(InputStream inputStream) throws IOException {
        in = new PushbackInputStream(inputStream, 4);
        byte[] head = new byte[4];
        int length = 0;
        int n;
        // read may return fewer bytes than asked, so this loops until four bytes are gathered or
        // read returns -1 at end of stream.
        while (length < head.length && (n = in.read(head, length, head.length - length)) > 0) {
            length += n;
        }
        BOM found = BOM.NONE;
        for (BOM candidate : KNOWN) {
            if (candidate.matches(head, length)) {
                found = candidate;
                break;
            }
        }
        bom = found;
        // Pushes back exactly what was read, so no bytes are lost whether or not a mark was found.
        if (length > 0) {
            in.unread(head, 0, length);
        }
    }

    public BOM getBOM() {
        return bom;
    }

    public synchronized UnicodeBomInputStream skipBOM() throws IOException {
        if (!skipped) {
            // Zero for NONE; skip may skip fewer bytes than asked, hence the loop.
            long remaining = bom.bytes.length;
            while (remaining > 0) {
                remaining -= in.skip(remaining);
            }
            skipped = true;
        }
        return this;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
