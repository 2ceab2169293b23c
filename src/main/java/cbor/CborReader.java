/*
 * Wraps an InputStream and gives CborParser three reads: one byte, the argument of an item's head,
 * and the body of a string. Every read turns an I/O error or an early end of stream into
 * CborDecodeException, so the parser never works with a short value.
 */
package cbor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the raw parts of CBOR items from a stream. Running out of input before an item ends is a
 * CborDecodeException.
 */
final class CborReader {
    private final InputStream stream;

    CborReader(InputStream stream) {
        this.stream = stream;
    }

    final int readByte() throws CborDecodeException {
        int b;
        try {
            b = this.stream.read();
        } catch (IOException e) {
            throw new CborDecodeException("Error in reading cbor input", e);
        }
        // read() returns -1 at end of stream and otherwise a value from 0 to 255.
        if (b < 0) {
            throw new CborDecodeException("Truncated cbor input");
        }
        return b;
    }

    /**
     * Reads the argument that follows an initial byte with the given additional information (its
     * low five bits): 0-23 is the value itself, 24-27 give 1, 2, 4 or 8 big-endian bytes. An
     * 8-byte argument past Long.MAX_VALUE comes back negative. 28-30 are reserved and 31 marks an
     * indefinite length, which is not supported.
     */
    final long readArgument(int info) throws CborDecodeException {
        if (info < 24) {
            return info;
        }
        if (info > 27) {
            throw new CborDecodeException("Unsupported additional information " + info);
        }

        long value = 0L;
        // 1 << (info - 24) gives 1, 2, 4 or 8 bytes for info 24 to 27; for example info 25
        // followed by 0x01 0x00 yields 256.
        for (int i = 1 << (info - 24); i > 0; --i) {
            // Shifting left before each new byte builds the value big-endian; after 8 bytes the
            // first byte's top bit becomes the sign bit.
            value = value << 8 | readByte();
        }
        return value;
    }

    /**
     * Reads exactly length bytes. The buffer grows with the data actually read, so a false length
     * in truncated input cannot make it allocate that length up front.
     */
    final byte[] readBytes(int length) throws CborDecodeException {
        // Both buffers start at no more than 8192 bytes; a length of 0 skips the loop and returns
        // an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[Math.min(length, 8192)];
        while (out.size() < length) {
            int count;
            try {
                // Never asks for more than the bytes still missing, so the stream is left just
                // after the string for the next item.
                count = this.stream.read(buffer, 0, Math.min(buffer.length, length - out.size()));
            } catch (IOException e) {
                throw new CborDecodeException("Error in reading cbor input", e);
            }
            if (count < 0) {
                throw new CborDecodeException("Truncated cbor input");
            }
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
