// Stand-in for the Firebase instance-id RPC internals that app.util.TaskResultContinuation (a copy of
// firebase-iid code) hands a finished request's reply to: the reply Bundle carries the token, or an
// error that becomes an IOException.
package app.util;

import android.os.Bundle;

import java.io.IOException;

public class InstanceIdRpc {

    Object handleResponse(Bundle reply) throws IOException {
        if (reply == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String token = reply.getString("registration_id");
        if (token != null) {
            return token;
        }
        String error = reply.getString("error");
        throw new IOException(error != null ? error : "Unexpected response: " + reply);
    }
}
