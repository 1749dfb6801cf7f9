/*
 * Reads, pages, writes and deletes rows of the message table through the app's ContentResolver,
 * turning each row into a DMessage and back. Reads go either through a raw-SQL query endpoint or
 * through the message table URI, and writes go through a raw-SQL execute endpoint. Both read paths
 * rely on the same fixed column positions that saveMessages writes. Times are kept as epoch
 * milliseconds, and a stored 0 is read back as a null Date. SessionStore calls into this class to
 * load, save and delete a session's messages.
 */
package com.solmelor.house.store;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melnolix.android.common.component.database.uri.AndroidUris;
import com.solmelor.house.database.uri.HouseUris;
import com.solmelor.house.model.DMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageStore {
    /**
     * Taken from the context passed on the first getInstance call and reused for every later call.
     */
    private ContentResolver resolver;
    private static MessageStore instance;
    private static Context context;

    private MessageStore(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Lazily creates the single shared instance under the class lock; later calls only overwrite
     * the static context and return the existing store.
     */
    public static synchronized MessageStore getInstance(Context cx) {
        context = cx;
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    /**
     * Returns every message of one session, newest first, or an empty list when none match. The
     * session id is bound as text, so a null id becomes the string "null".
     */
    public List<DMessage> queryMessages(Long sessionId) {
        List<DMessage> messages = new ArrayList<DMessage>();
        Uri uri = AndroidUris.QUERY_SQL_URI;
        // The selection holds a full select statement for the raw-SQL endpoint, with one bound
        // argument; the sort order sorts createTime case-insensitively, descending.
        Cursor cursor = resolver.query(uri, null, "select * from message where sessionId=? ", new String[]{"" + sessionId}, "createTime collate nocase desc");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DMessage message = new DMessage();
                message.setMessageId(cursor.getLong(0));
                message.setTitle(cursor.getString(2));
                message.setMessage(cursor.getString(3));
                message.setImageName(cursor.getString(4));
                message.setType(cursor.getString(5));
                // Dates are stored as epoch milliseconds; 0 means no date and maps to null, so
                // 1700000000000 becomes a Date and 0 becomes null.
                message.setValidTime(0 != cursor.getLong(6) ? new Date(cursor.getLong(6)) : null);
                message.setCreateTime(0 != cursor.getLong(7) ? new Date(cursor.getLong(7)) : null);
                message.setFinishTime(0 != cursor.getLong(8) ? new Date(cursor.getLong(8)) : null);
                message.setStatus(cursor.getString(9));
                // The timestamp is the raw createTime column (index 7) read as a string, not a
                // formatted date.
                message.setTimestamp(cursor.getString(7));
                messages.add(message);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return messages;
    }

    /**
     * Returns one page of a session's messages from the message table URI. Any exception is
     * printed and yields whatever rows were read so far, and the cursor is always closed in
     * finally.
     */
    public List<DMessage> queryMessagesPage(String sessionId,int index,int row) {
        List<DMessage> messages = new ArrayList<DMessage>();
        Cursor cursor = null;
        try {
            // The offset is page index times row count, so index 2 with row 10 skips the first 20
            // newest messages.
            String offset = "" + index * row;
            String sql = "createTime collate nocase desc limit 10 OFFSET  " + offset;
            Uri uri = HouseUris.MESSAGE_URI;
            // 先按时间对message进行逆序排序,然后确定要拉取的数据范围
            cursor = resolver.query(uri, null, "sessionId = ?", new String[]{sessionId}, sql);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DMessage message = new DMessage();
                    message.setMessageId(cursor.getLong(0));
                    // Unlike queryMessages, this path also fills in the session id from column 1.
                    message.setSessionId(cursor.getLong(1));
                    message.setTitle(cursor.getString(2));
                    message.setMessage(cursor.getString(3));
                    message.setImageName(cursor.getString(4));
                    message.setType(cursor.getString(5));
                    message.setValidTime(0 != cursor.getLong(6) ? new Date(cursor.getLong(6)) : null);
                    message.setCreateTime(0 != cursor.getLong(7) ? new Date(cursor.getLong(7)) : null);
                    message.setFinishTime(0 != cursor.getLong(8) ? new Date(cursor.getLong(8)) : null);
                    message.setStatus(cursor.getString(9));
                    message.setTimestamp(cursor.getString(7));
                    messages.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Writes each message as a whole row under the given session id, one execute call per message,
     * in list order.
     */
    public void saveMessages(List<DMessage> messages, Long sessionId) {
        for (DMessage message : messages) {
            Uri uri = AndroidUris.EXECUTE_SQL_URI;
            // "replace into" inserts the row or overwrites an existing one with the same key, so
            // saving the same message twice keeps a single row. Values follow the column order
            // that the readers use: id, sessionId, title, message, imageName, type, validTime,
            // createTime, finishTime, status. A null date is written as the text "0L".
            String sql = "replace into message values(?,?,?,?,?,?,?,?,?,?)";
            resolver.query(uri, null, sql, new String[]{
                    "" + message.getMessageId(),
                    "" + sessionId,
                    message.getTitle(),
                    message.getMessage(),
                    message.getImageName(),
                    message.getType(),
                    (message.getValidTime() != null ? ("" + message.getValidTime().getTime()) : "0L"),
                    (message.getCreateTime() != null ? ("" + message.getCreateTime().getTime()) : "0L"),
                    (message.getFinishTime() != null ? ("" + message.getFinishTime().getTime()) : "0L"),
                    message.getStatus(),
            }, null);
        }
    }

    /**
     * Removes a single message row by id; other messages in its session stay.
     */
    public void deleteMessage(Long messageId) {
        resolver.delete(HouseUris.MESSAGE_URI, "messageId=?", new String[]{"" + messageId});
    }

    /**
     * Removes every message belonging to the session; SessionStore.deleteSession calls this after
     * it deletes the session row.
     */
    public void deleteMessagesBySession(Long sessionId) {
        resolver.delete(HouseUris.MESSAGE_URI, "sessionId=?", new String[]{"" + sessionId});
    }

}
