// Stand-in for the source-of-a-file interface of an SDK that app.util.FileSourceAdapter was copied from
// (the SDK is not known); only the members the adapter calls.
package app.util;

import java.io.InputStream;

public interface FileSource {
    InputStream openStream();

    String getName();

    String[] getHeaders();
}
