package app.util;

import java.util.Vector;

public class EventBus {
    private static EventBus instance = null;
    private Vector<ObserverList> entries = null;

    private EventBus() {
        entries = new Vector<ObserverList>();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Returns the one list for this channel, appending a new one on first request; later calls
     * with the same channel get that same list.
     */
    public ObserverList getOrCreate(int channelId) {
        ObserverList observer = findById(channelId);
        if (observer == null) {
            observer = new ObserverList(channelId);
            entries.addElement(observer);
        }
        return observer;
    }

    private ObserverList findById(int channelId) {
        for (ObserverList observer : entries) {
            if (channelId == observer.getChannelId()) {
                return observer;
            }
        }
        return null;
    }
}
