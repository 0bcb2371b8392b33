/*
 * Wraps a stream but yields no data: the first read throws IOException, so every reader fails at
 * once, and close passes through to the wrapped stream.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the protection runtime's decrypting stream, through which the Application class reads
 * its bundled encrypted native library. This build decodes nothing: every read fails with an
 * IOException.
 */
public class DecryptingInputStream extends InputStream {
    private final InputStream in;

    public DecryptingInputStream(InputStream in, int[] key, ReflectiveLoader loader, short shift) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        // InputStream's bulk read calls this method for its first byte, so bulk reads throw as
        // well.
        throw new IOException("encrypted content is not decoded in this build");
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
