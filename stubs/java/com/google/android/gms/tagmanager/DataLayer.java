// Stand-in for com.google.android.gms.tagmanager.DataLayer (Tag Manager v4): a key/value model that
// pushes merge into; an event push stores its name under "event".
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    public static final String EVENT_KEY = "event";

    private final Map<String, Object> model = new HashMap<>();

    DataLayer() {
    }

    /** Alternating keys and values; the keys must be strings. */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected even number of key-value pairs");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    /**
     * Merges only at the top level, replacing a nested map whole, whereas the real data layer
     * merges nested maps and lists recursively.
     */
    public synchronized void push(Map<String, Object> update) {
        model.putAll(update);
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put(EVENT_KEY, eventName);
        push(event);
    }

    public synchronized Object get(String key) {
        return model.get(key);
    }
}
