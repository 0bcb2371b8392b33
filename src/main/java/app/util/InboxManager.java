/*
 * Sends message-list (operation 45) and message-detail (operation 46) requests, and answers them
 * in eventNotify once the web service reports back on event channel 1. List answers go into
 * InboxStore before listeners hear of them. Both reading a message and saving a list recount the
 * unread rows and post the new count. The inbox screen must hand over its cursor through setCursor
 * before it maps list positions to ids.
 */
package app.util;

import android.database.Cursor;

import com.jaldara.mena.R;
import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.communication.Operation;
import com.jaldara.mena.communication.WebServices;
import com.jaldara.mena.request.bean.MessageDetailRequest;
import com.jaldara.mena.request.bean.MessageListRequest;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.MessageDetailClientResponse;
import com.jaldara.mena.response.bean.MessageListClientResponse;
import com.jaldara.mena.response.utils.ResponseUtil;

/**
 * Keeps the inbox in step with the backend. It fetches new messages into InboxStore and the
 * details of the message shown, and reports on channel 10: 11 the list changed, 18 the unread
 * count changed (kept in CardDataStore), 10 a message's details, 13 a failed request.
 */
public class InboxManager implements EventHandler {

    private static InboxManager instance;
    /**
     * Held only between setCursor and reset; getMessageIdAt reads it.
     */
    private Cursor cursor;

    private InboxManager() {
        // Registering in the constructor means the single instance hears every finished operation
        // from the first getInstance call on.
        EventBus.getInstance().getOrCreate(1).addObserver(this, 500);
    }

    public static synchronized InboxManager getInstance() {
        if (instance == null) {
            instance = new InboxManager();
        }
        return instance;
    }

    /** Asks for the messages newer than the newest one stored, for the stored card. */
    public void refresh() {
        MessageListRequest request = new MessageListRequest();
        request.setLastReceivedMsgId((int) InboxStore.getLastMessageId());
        // Without a stored card the request goes out with no card number set.
        GetCardDetailClient card = LoyaltyCardDao.getLoyaltyCard();
        if (card != null)
            request.setCardNumber(Encryptor.getInstance().encrypt(card.getCardNumber()));
        // The answer arrives later in eventNotify, case 45.
        WebServices.getInstance().sendRequest(new Operation(45, new Object[]{request}));
    }

    /** Brings new messages in, as refresh does; a push or a start while signed in asks for it. */
    public void prompt() {
        refresh();
    }

    /** Unread messages stored on the device. */
    public long getPendingCount() {
        return InboxStore.getUnreadCount();
    }

    public String formatDate(long time) {
        return DateFormatter.getInstance().formatDate(time);
    }

    /** The count as text, or the "no new messages" text for 0. */
    public String formatCount(long count) {
        if (count == 0)
            return StarbucksApplication.appContext.getString(R.string.inbox_no_new_messages);
        return String.valueOf(count);
    }

    /** The inbox list's cursor, whose positions getMessageIdAt takes. */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void reset() {
        cursor = null;
    }

    /** The id of the message at this list position. */
    public long getMessageIdAt(int position) {
        // setCursor must have been called, and reset not called since. The position must lie
        // within the cursor's rows.
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("id"));
    }

    /** Marks the message read and asks for its details. */
    public void markShown(long messageId) {
        // Marking the row read before the recount makes the posted count leave this message out,
        // for example 3 unread become 2.
        InboxStore.markRead(messageId);
        updateUnreadCount();
        MessageDetailRequest request = new MessageDetailRequest();
        request.setId(messageId);
        // The details arrive later in eventNotify, case 46, and are posted as event 10.
        WebServices.getInstance().sendRequest(new Operation(46, new Object[]{request}));
    }

    private void updateUnreadCount() {
        long count = InboxStore.getUnreadCount();
        // The count is kept in CardDataStore as well as posted, so screens opened later can read
        // it without a new query.
        CardDataStore.setUnreadCount(count);
        StarbucksApplication.postEvent(10, 18, count);
    }

    @Override
    public int eventNotify(int eventId, Object data) {
        // Returns 2 for the operations handled here and 3 for any other event or operation type.
        if (eventId != 0)
            return 3;
        Operation operation = (Operation) data;
        switch (operation.getOperationType()) {
            case 45:
                // On an error nothing is stored; listeners get event 13 with the operation itself,
                // so they can read its error code.
                if (operation.getErrorCode() != 0) {
                    StarbucksApplication.postEvent(10, 13, operation);
                    return 2;
                }
                MessageListClientResponse list = (MessageListClientResponse) ResponseUtil.getResponse(operation);
                // The rows are saved before event 11 is posted, so listeners that re-query see the
                // new messages. The recount comes last because new or replaced rows can change the
                // unread total.
                InboxStore.saveMessages(list.getMessages(), list.getDeletedMessages());
                StarbucksApplication.postEvent(10, 11, null);
                updateUnreadCount();
                return 2;
            case 46:
                if (operation.getErrorCode() != 0) {
                    StarbucksApplication.postEvent(10, 13, operation);
                    return 2;
                }
                MessageDetailClientResponse detail = (MessageDetailClientResponse) ResponseUtil.getResponse(operation);
                StarbucksApplication.postEvent(10, 10, detail);
                return 2;
        }
        return 3;
    }
}
