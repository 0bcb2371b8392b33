/*
 * The constructor ignores its stream and both maps. Each build call returns a new, empty
 * ReflectiveLoader.
 */
package app.util;

import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the protection runtime's class decoder, which would turn the Application class's
 * encoded class bytes into a ReflectiveLoader. build() returns a ReflectiveLoader without reading the
 * bytes.
 */
public class ResponseCallback {

    public ResponseCallback(InputStream encodedClasses, Map<?, ?> classRegistry, Map<?, ?> loadedClassCache) {
    }

    /**
     * Returns Object, so callers cast to ReflectiveLoader.
     */
    public Object build() {
        return new ReflectiveLoader();
    }
}
