// Stand-in for the stream interface of the same unknown SDK that app.util.FileSourceAdapter implements.
package app.util;

import java.io.InputStream;

public interface StreamSource {
    InputStream getInputStream();

    long getLength();

    String getName();

    String[] getHeaders();
}
