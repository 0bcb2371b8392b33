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
     * Returns the one list for this priority, appending a new one on first request; later calls
     * with the same priority get that same list.
     */
    public ObserverList getOrCreate(int priority) {
        ObserverList observer = findById(priority);
        if (observer == null) {
            observer = new ObserverList(priority);
            entries.addElement(observer);
        }
        return observer;
    }

    private ObserverList findById(int priority) {
        for (ObserverList observer : entries) {
            if (priority == observer.getPriority()) {
                return observer;
            }
        }
        return null;
    }
}
