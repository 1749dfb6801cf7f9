/*
 * Keeps message sessions for the current user in the message_session table and links each one to
 * its messages through MessageStore. Most reads filter by a user id taken from stored preferences,
 * order by updateTime descending and build a DMessageSession from fixed column positions. Each
 * session row read also loads that session's full message list. saveSession inserts a new row or
 * updates an existing one, and then saves the attached messages. Deletion removes the session row
 * first and then its messages. Almost every method catches exceptions, prints them and returns an
 * empty list, false or nothing.
 */
package com.solmelor.house.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melnolix.android.common.component.database.uri.AndroidUris;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.database.uri.HouseUris;
import com.solmelor.house.model.DMessageSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionStore {
    /**
     * Bound to the context of the first getInstance call; the static context field is replaced on
     * every call and is also used to read preferences and reach MessageStore.
     */
    private ContentResolver resolver;
    private static SessionStore instance;
    private static Context context;

    private SessionStore(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Same lazy singleton as MessageStore: it is synchronized and stores the latest context every
     * time.
     */
    public static synchronized SessionStore getInstance(Context cx) {
        context = cx;
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    /**
     * Maps a session to insert values; column names such as "tilte" and "exTitle" must match the
     * table as written. A null update time is stored as 0, and beEternal is stored as 1 or 0.
     */
    private ContentValues toContentValues(DMessageSession messageSession) {
        ContentValues cv = new ContentValues();
        cv.put("sessionId", messageSession.getSessionId());
        cv.put("userId", messageSession.getUserId());
        cv.put("tilte", messageSession.getName());
        cv.put("content", messageSession.getContent());
        cv.put("imageName", messageSession.getImageName());
        cv.put("updateTime", messageSession.getUpdateTime() != null ? messageSession.getUpdateTime().getTime() : 0);
        cv.put("status", messageSession.getStatus());
        cv.put("pushStatus", messageSession.getPushStatus());
        cv.put("exTitle", messageSession.getTitle());
        cv.put("beEternal", messageSession.getBeEternal() ? 1 : 0);
        cv.put("messageNum", messageSession.getMessageNum());
        return cv;
    }

    /**
     * Returns the current user's newest sessions, at most limit rows from offset 0, each with its
     * messages loaded. A null limit ends up in the sort clause as the text "null".
     */
    public List<DMessageSession> querySessions(Integer limit) {
        List<DMessageSession> messageSessions = new ArrayList<DMessageSession>();
        Cursor cursor = null;
        try {
            // The user id comes from PreferenceUtils with an empty-string default, so with no
            // stored name only rows whose userId is "" match.
            String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP",
                    "XMPP_USERNAME", "");
            Uri uri = HouseUris.MESSAGE_SESSION_URI;
            // The limit and offset ride on the sortOrder argument because the resolver query has
            // no separate paging parameter.
            String sql = "updateTime collate nocase desc limit " + limit + " OFFSET 0";
            cursor = resolver.query(uri, null, "userId = ? ", new String[]{userId}, sql);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DMessageSession messageSession = new DMessageSession();
                    messageSession.setSessionId(cursor.getLong(0));
                    messageSession.setName(cursor.getString(2));
                    messageSession.setContent(cursor.getString(3));
                    messageSession.setImageName(cursor.getString(4));
                    messageSession.setUpdateTime(0 != cursor.getLong(5) ? new Date(cursor.getLong(5)) : null);
                    // The timestamp is the millisecond value as text, for example "1700000000000",
                    // or null when updateTime is 0.
                    messageSession.setTimestamp(0 != cursor.getLong(5) ? String.valueOf(cursor.getLong(5)) : null);
                    messageSession.setStatus(cursor.getString(6));
                    messageSession.setPushStatus(cursor.getString(7));
                    messageSession.setTitle(cursor.getString(8));
                    // Column 1 (userId) is skipped on read; beEternal is true only for the stored
                    // value 1.
                    messageSession.setBeEternal(1 == cursor.getInt(9) ? true : false);
                    // One extra query per session row, so reading 20 sessions runs 21 queries in
                    // all.
                    messageSession.setMessages(MessageStore.getInstance(context).queryMessages(cursor.getLong(0)));
                    // messageNum is read as text from column 10.
                    messageSession.setMessageNum(cursor.getString(10));
                    messageSessions.add(messageSession);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageSessions;
    }

    /**
     * 用于查询sessionContent 根据searchContent、limit、page
     *
     * @param searchContent
     * @param limit
     * @param page
     * @return
     */
    public List<DMessageSession> searchSessions(String searchContent, Integer limit, Integer page) {
        List<DMessageSession> messageSessions = new ArrayList<DMessageSession>();
        Cursor cursor = null;
        try {
            String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP",
                    "XMPP_USERNAME", "");
            Uri uri = HouseUris.MESSAGE_SESSION_URI;
            String sql = "updateTime collate nocase desc limit " + limit + " OFFSET " + page * limit;
            cursor = resolver.query(uri, null, "userId = ? AND content LIKE ? ", new String[]{userId, "%" + searchContent + "%"}, sql);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DMessageSession messageSession = new DMessageSession();
                    messageSession.setSessionId(cursor.getLong(0));
                    messageSession.setName(cursor.getString(2));
                    messageSession.setContent(cursor.getString(3));
                    messageSession.setImageName(cursor.getString(4));
                    messageSession.setUpdateTime(0 != cursor.getLong(5) ? new Date(cursor.getLong(5)) : null);
                    messageSession.setTimestamp(0 != cursor.getLong(5) ? String.valueOf(cursor.getLong(5)) : null);
                    messageSession.setStatus(cursor.getString(6));
                    messageSession.setPushStatus(cursor.getString(7));
                    messageSession.setTitle(cursor.getString(8));
                    messageSession.setBeEternal(1 == cursor.getInt(9) ? true : false);
                    messageSession.setMessages(MessageStore.getInstance(context).queryMessages(cursor.getLong(0)));
                    messageSession.setMessageNum(cursor.getString(10));
                    messageSessions.add(messageSession);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageSessions;
    }

    /**
     * Returns up to limit sessions updated at or before the given time, newest first. A null time
     * falls back to querySessions, which has no time filter.
     */
    public List<DMessageSession> querySessionsBefore(Date updateTime, Integer limit) {
        List<DMessageSession> messageSessions = new ArrayList<DMessageSession>();
        if (null == updateTime) {
            messageSessions = querySessions(limit);
        } else {
            Cursor cursor = null;
            try {
                String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP",
                        "XMPP_USERNAME", "");
                Uri uri = HouseUris.MESSAGE_SESSION_URI;
                String sql = "updateTime collate nocase desc limit " + limit + " OFFSET 0";
                // 时间戳按毫秒比较, as updateTime is stored
                String timestamp = String.valueOf(updateTime.getTime());
                String timestampr = updateTime != null ? timestamp : "0";
                cursor = resolver.query(uri, null, "userId = ? AND updateTime <= ? ", new String[]{userId, timestampr}, sql);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DMessageSession messageSession = new DMessageSession();
                        messageSession.setSessionId(cursor.getLong(0));
                        messageSession.setName(cursor.getString(2));
                        messageSession.setContent(cursor.getString(3));
                        messageSession.setImageName(cursor.getString(4));
                        messageSession.setUpdateTime(0 != cursor.getLong(5) ? new Date(cursor.getLong(5)) : null);
                        messageSession.setTimestamp(0 != cursor.getLong(5) ? String.valueOf(cursor.getLong(5)) : null);
                        messageSession.setStatus(cursor.getString(6));
                        messageSession.setPushStatus(cursor.getString(7));
                        messageSession.setTitle(cursor.getString(8));
                        messageSession.setBeEternal(1 == cursor.getInt(9) ? true : false);
                        messageSession.setMessages(MessageStore.getInstance(context).queryMessages(cursor.getLong(0)));
                        messageSession.setMessageNum(cursor.getString(10));
                        messageSessions.add(messageSession);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messageSessions;
    }

    /**
     * Inserts a session if its id is not yet stored, otherwise updates it in place, then saves any
     * attached messages under its id. A null session is only logged. On insert, the userId is
     * overwritten with the current preference user; an update leaves the stored userId unchanged.
     */
    public void saveSession(DMessageSession messageSession) {
        try {
            if (messageSession != null) {
                // hasSession returns false on a query error, so a failed lookup leads to an insert
                // attempt.
                if (!hasSession(messageSession.getSessionId())) {
                    Uri uri = HouseUris.MESSAGE_SESSION_URI;
                    String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP",
                            "XMPP_USERNAME", "");
                    messageSession.setUserId(userId);
                    ContentValues cv = toContentValues(messageSession);
                    resolver.insert(uri, cv);
                } else {
                    Uri uri = AndroidUris.EXECUTE_SQL_URI;
                    // messageNum为"messageNum"时不更新messageNum列
                    if (messageSession.getMessageNum().equals("messageNum")) {
                        String sql = "update message_session set tilte=?, content=?, imageName=?, updateTime=?, status=?, pushStatus=?, exTitle=?, beEternal=? where sessionId=?";
                        // The update goes through the raw-SQL execute endpoint with positional
                        // arguments in the same order as the set list, with sessionId last.
                        resolver.query(uri, null, sql, new String[]{
                                messageSession.getName(), messageSession.getContent(), messageSession.getImageName(), (messageSession.getUpdateTime() != null ? ("" + messageSession.getUpdateTime().getTime()) : "0L"), messageSession.getStatus(), messageSession.getPushStatus(), messageSession.getTitle(), messageSession.getBeEternal() ? "1" : "0", "" + messageSession.getSessionId()
                        }, null);
                    } else {
                        String sql = "update message_session set tilte=?, content=?, imageName=?, updateTime=?, status=?, pushStatus=?, exTitle=?, beEternal=?, messageNum=? where sessionId=?";
                        resolver.query(uri, null, sql, new String[]{
                                messageSession.getName(), messageSession.getContent(), messageSession.getImageName(), (messageSession.getUpdateTime() != null ? ("" + messageSession.getUpdateTime().getTime()) : "0L"), messageSession.getStatus(), messageSession.getPushStatus(), messageSession.getTitle(), messageSession.getBeEternal() ? "1" : "0", messageSession.getMessageNum(), "" + messageSession.getSessionId()
                        }, null);
                    }
                }
                // Messages are saved only when the list is non-empty; an empty or null list leaves
                // the existing messages untouched.
                if (messageSession.getMessages() != null && !messageSession.getMessages().isEmpty()) {
                    MessageStore.getInstance(context).saveMessages(messageSession.getMessages(), messageSession.getSessionId());
                }
            }
            else
            {
                Log.i("MessageSessionManager", "store fail, driverPosition is null...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves only the sessions whose imageName equals "notice", one at a time through saveSession,
     * and skips all the others.
     */
    public void saveNoticeSessions(List<DMessageSession> messageSessions) {
        for (DMessageSession messageSession : messageSessions) {
            if ("notice".equals(messageSession.getImageName())) {
                saveSession(messageSession);
            }
        }
    }

    /**
     * True when any session row, of any user, has a status other than "FINISH". A query error
     * yields false.
     */
    public boolean hasUnfinishedSessions() {
        Cursor cursor = null;
        try {
            Uri uri = HouseUris.MESSAGE_SESSION_URI;
            cursor = resolver.query(uri, null, "status != ? ", new String[]{"FINISH"}, null);
            return cursor != null ? cursor.getCount() > 0 : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when at least one row has this id. A null id is bound as "null", which matches no row.
     */
    public boolean hasSession(Long sessionId) {
        Cursor cursor = null;
        try {
            Uri uri = HouseUris.MESSAGE_SESSION_URI;
            cursor = resolver.query(uri, null, "sessionId = ? ", new String[]{"" + sessionId}, null);
            return cursor != null ? cursor.getCount() > 0 : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the session row first, then its messages. Both steps sit inside one try, so an error
     * in the first skips the second.
     */
    public void deleteSession(Long sessionId) {
        try {
            // 删除
            resolver.delete(HouseUris.MESSAGE_SESSION_URI, "sessionId=?", new String[]{"" + sessionId});
            MessageStore.getInstance(context).queryMessages(sessionId);
            // 联动删除消息列表session关联的message
            MessageStore.getInstance(context).deleteMessagesBySession(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to MessageStore and prints any error instead of throwing it; the session row is
     * left as it is.
     */
    public void deleteMessage(Long messageId) {
        try {
            MessageStore.getInstance(context).deleteMessage(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
