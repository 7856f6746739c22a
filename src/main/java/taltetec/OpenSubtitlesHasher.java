package taltetec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The OpenSubtitles movie hash: the file size plus every 64-bit little-endian word of the first
 * and of the last 64 KiB, summed with overflow, as 16 lower-case hex digits.
 */
public class OpenSubtitlesHasher {
    private static final int CHUNK_SIZE = 64 * 1024;

    public String computeHash(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long size = raf.length();
            // A file smaller than 64 KiB is read whole, once from each end.
            int chunk = (int) Math.min(CHUNK_SIZE, size);
            long hash = size + sumWords(raf, 0, chunk) + sumWords(raf, size - chunk, chunk);
            return String.format("%016x", hash);
        }
    }

    private long sumWords(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] buf = new byte[length];
        raf.seek(offset);
        raf.readFully(buf);
        ByteBuffer bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        // A tail of fewer than 8 bytes is left out.
        while (bb.remaining() >= Long.BYTES) {
            sum += bb.getLong();
        }
        return sum;
    }
}
