package com.jaldara.mena.ui;

import static com.jaldara.mena.ui.InboxAndLockSteps.signIn;
import static com.jaldara.mena.ui.InboxAndLockSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util.CardDataStore;
import app.util.EventBus;
import app.util.EventHandler;
import app.util.InboxStore;

/** Issue 12's inbox jobs, from the user's taps through WebServices to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    private final List<Integer> inboxEvents = new ArrayList<>();
    private final EventHandler inboxListener = (code, data) -> {
        synchronized (inboxEvents) {
            inboxEvents.add(code);
        }
        return 3;
    };

    @Before
    public void listen() {
        EventBus.getInstance().getOrCreate(10).addObserver(inboxListener, 1);
    }

    @After
    public void stopListening() {
        EventBus.getInstance().getOrCreate(10).removeObserver(inboxListener);
    }

    @Test
    public void signingInSyncsTheAccountsMessagesIntoTheInboxTable() throws Exception {
        signIn("layla@example.com", "Coffee123");
        waitFor(() -> InboxStore.getMessageCount("InboxMessages") == 3);
        waitFor(() -> CardDataStore.getNotificationId() == 3);
        synchronized (inboxEvents) {
            assertTrue(inboxEvents.toString(), inboxEvents.contains(11));
            assertTrue(inboxEvents.toString(), inboxEvents.contains(18));
        }
        assertEquals(3, InboxStore.getUnreadCount());
    }
}
