/*
 * Exposes a FileSource as a StreamSource, forwarding the stream, name and headers to it.
 */
package app.util;

import java.io.InputStream;

public class FileSourceAdapter implements StreamSource {

    private final FileSource source;

    public FileSourceAdapter(FileSource source) {
        this.source = source;
    }

    @Override
    public InputStream getInputStream() {
        return source.openStream();
    }

    @Override
    public long getLength() {
        // The length is always reported as -1, whatever the source holds.
        return -1;
    }

    @Override
    public String getName() {
        return source.getName();
    }

    @Override
    public String[] getHeaders() {
        return source.getHeaders();
    }
}
