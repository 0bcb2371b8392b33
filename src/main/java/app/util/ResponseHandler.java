/*
 * One-method callback that receives a ResponseCallback; implementations may throw IOException to
 * the caller.
 */
package app.util;

import java.io.IOException;

public interface ResponseHandler {
    void onResponse(ResponseCallback callback) throws IOException;
}
