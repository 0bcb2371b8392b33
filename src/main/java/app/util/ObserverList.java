/*
 * Keeps EventHandler observers for one channel in a Vector sorted by ascending priority, and
 * delivers events from the highest priority down. Each observer is held at most once. Add, remove
 * and notify catch any exception and return normally.
 */
package app.util;

import java.util.Vector;

public class ObserverList {

    private Vector<ObserverEntry> observers = null;
    private int channelId;

    public ObserverList(int channelId) {
        observers = new Vector<>();
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }


    /**
     * Inserts the entry before the first one whose priority is equal or higher, which keeps the
     * order ascending. For example, adding priority 5 to [1, 5] gives [1, new 5, old 5]. An
     * observer already present is ignored, even with a different priority.
     */
    public void addObserver(EventHandler observer, int priority) {

        try {
            if (containsObserver(observer, priority))
                return;

            ObserverEntry entry = new ObserverEntry(observer, priority);
            int size = observers.size();
            if (size == 0) {
                observers.addElement(entry);
                return;
            }

            int i = 0;
            for (; i < size; i++) {
                if (priority <= observers.elementAt(i).getPriority()) {
                    observers.insertElementAt(entry, i);
                    break;
                }
            }

            // Reached without an insert when every existing priority is lower, so the entry goes
            // at the end.
            if (size == i) {
                observers.addElement(entry);
            }

            return;
        } catch (Exception e) {
            return;
        }
    }


    public void removeObserver(EventHandler observer) {
        try {
            int size = observers.size();
            for (int i = 0; i < size; i++) {
                // Only the first match is removed; there is at most one, because addObserver
                // rejects duplicates.
                if (observers.elementAt(i).getObserver().equals(observer)) {
                    observers.removeElementAt(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks from the end, so higher priorities are notified first, and among equal priorities the
     * earlier added. A result of 1 stops delivery and is returned. Otherwise it returns the last
     * observer's result: 3 for an empty list, and after an exception the last result seen, or 2 if
     * there was none.
     */
    public int notifyObservers(int eventCode, Object arg) {
        int eventTransfer = 2;
        try {
            if (observers.size() == 0) {
                return 3;
            }

            for (int i = observers.size() - 1; i >= 0; i--) {
                eventTransfer = observers.elementAt(i).getObserver()
                        .eventNotify(eventCode, arg);
                if (eventTransfer == 1) {
                    return 1;
                }
            }
        } catch (Exception e) {
            return eventTransfer;
        }
        return eventTransfer;
    }

    private boolean containsObserver(EventHandler observer, int priority) {
        try {
            int size = observers.size();
            for (int i = 0; i < size; i++) {
                if (observer.equals(observers.elementAt(i).getObserver()))
                    return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public class ObserverEntry {
        private EventHandler observer;
        private int priority;

        public ObserverEntry(EventHandler observer, int priority) {
            this.observer = observer;
            this.priority = priority;
        }

        public EventHandler getObserver() {
            return observer;
        }

        public int getPriority() {
            return priority;
        }
    }
}
