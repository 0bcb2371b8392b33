/*
 * Stores inbox messages in an SQLite table through the database shared from DatabaseHolder.
 * InboxManager writes server answers here and marks rows read. The screens read rows through a
 * cursor. A status of 0 marks a row unread and 1 marks it read. All members are static and share
 * that one database.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.jaldara.mena.response.bean.MessageListResponse;

import java.util.List;

/**
 * The inbox messages kept on the device (table InboxMessages), newest first.
 */
public class InboxStore extends DatabaseHolder {

    private static final String TABLE = "InboxMessages";

    public static long clearTable(String table) {
        // Empties whichever table is named, not only the inbox table, and returns the number of
        // rows deleted.
        return database.delete(table, null, null);
    }

    public static long getUnreadCount() {
        // Counts the rows with status 0, the value markRead replaces with 1.
        return DatabaseUtils.queryNumEntries(database, TABLE, "status=0");
    }

    /** The highest message id stored, 0 when none. */
    public static long getLastMessageId() {
        // IFNULL turns the NULL that MAX gives on an empty table into 0, so the first refresh asks
        // for every message after id 0.
        return DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(id), 0) FROM InboxMessages", null);
    }

    /** All messages, newest first, with the id also as _id for cursor adapters. */
    public static Cursor getCursor() {
        // Cursor adapters need a column named _id. Messages with the same inDate are ordered by
        // the higher id first.
        return database.rawQuery("SELECT id AS _id, * FROM InboxMessages ORDER BY inDate DESC, id DESC", null);
    }

    /**
     * Reads the row the cursor is on, so the caller must have moved it there. Any nonzero status
     * becomes true.
     */
    public static MessageListResponse getMessage(Cursor cursor) {
        MessageListResponse message = new MessageListResponse();
        message.setId(cursor.getLong(cursor.getColumnIndex("id")));
        message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        message.setSubHead(cursor.getString(cursor.getColumnIndex("subHead")));
        message.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        message.setArtworkURL(cursor.getString(cursor.getColumnIndex("artworkURL")));
        message.setInDate(cursor.getLong(cursor.getColumnIndex("inDate")));
        message.setStatus(cursor.getInt(cursor.getColumnIndex("status")) != 0);
        return message;
    }

    /** Adds new messages and replaces known ones; removes the deleted ids. */
    public static void saveMessages(List<MessageListResponse> messages, List<Long> deletedIds) {
        if (messages != null) {
            for (MessageListResponse message : messages) {
                ContentValues values = new ContentValues();
                values.put("id", message.getId());
                values.put("title", message.getTitle());
                values.put("subHead", message.getSubHead());
                values.put("summary", message.getSummary());
                values.put("artworkURL", message.getArtworkURL());
                values.put("inDate", message.getInDate());
                values.put("status", message.isStatus() ? 1 : 0);
                // With CONFLICT_REPLACE an id already stored is overwritten whole, status
                // included. Saving message 7 twice leaves one row holding the second copy.
                database.insertWithOnConflict(TABLE, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        // Deletions run after the inserts, so an id found in both lists ends up removed.
        if (deletedIds != null) {
            for (Long id : deletedIds) {
                database.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
            }
        }
    }

    public static void markRead(long id) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // An id not in the table updates no row.
        database.update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }
}
