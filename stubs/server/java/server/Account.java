package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (stubs/server): a customer account and the states the app's typed
 * errors report (suspended: 455, locked for all devices: 423).
 */
public class Account {

    public final long customerId;
    /** The plain email address, lower case. */
    public final String email;
    public boolean suspended;
    public boolean locked;
    /** Devices signed in to this account, the oldest first. */
    final List<String> deviceIds = new ArrayList<>();

    Account(long customerId, String email) {
        this.customerId = customerId;
        this.email = email;
    }
}
