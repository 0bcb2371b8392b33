/*
 * pause and resume flip a flag that handleMessage checks. Messages that arrive while paused are
 * copied into a list, and resume drains that list in arrival order.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread Handler that holds its messages while paused (the screen is in the background)
 * and hands them to processMessage, in order, once resumed.
 */
public abstract class CustomHandler extends Handler {

    private final List<Message> queue = new ArrayList<Message>();
    private boolean paused;

    public abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message message) {
        if (paused) {
            // A copy is kept because the Looper recycles the original once handleMessage returns.
            Message copy = new Message();
            copy.copyFrom(message);
            queue.add(copy);
        } else {
            processMessage(message);
        }
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!queue.isEmpty()) {
            Message message = queue.remove(0);
            processMessage(message);
            // The copies were made with new Message(), so recycling hands each one to the message
            // pool after it is processed.
            message.recycle();
        }
    }
}
