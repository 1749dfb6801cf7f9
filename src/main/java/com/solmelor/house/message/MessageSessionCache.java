/*
 * Keeps an in-memory, process-wide list of message sessions and answers lookups, status changes,
 * paging and display conversion from it. Most methods lock on the static instance, and nested
 * calls are fine because Java monitors are reentrant. Within this class, sessions enter the list
 * only through cacheNoticeSession, which accepts only imageName "notice". deleteTasks deletes in
 * SessionStore and then in the cache, and finished messages show their non-button, non-image field
 * values appended to the text as "<br/>name: value".
 */
package com.solmelor.house.message;

import android.content.Context;
import android.text.TextUtils;

import com.melnolix.android.common.util.DateUtils;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.model.DTask;
import com.solmelor.house.model.DUI;
import com.solmelor.house.model.SessionMessageStatus;
import com.solmelor.house.store.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageSessionCache {
    private static MessageSessionCache instance;
    /**
     * Order is only meaningful after sortCachedSessions, which getFirstSession, getLastSession and
     * toMapList run first.
     */
    private List<DMessageSession> sessions = new ArrayList();

    private MessageSessionCache() {
    }

    /**
     * Builds the cache on first use; after clearInstance the next call starts from an empty list.
     */
    public static MessageSessionCache getInstance() {
        if (instance == null) {
            synchronized (MessageSessionCache.class) {
                instance = new MessageSessionCache();
            }
        }

        return instance;
    }

    /**
     * Methods lock on the static instance, so a held reference must not be used between this call
     * and the next getInstance, as synchronizing on null throws NullPointerException.
     */
    public static void clearInstance() {
        synchronized (MessageSessionCache.class) {
            instance = null;
        }
    }

    /**
     * Returns null when the session is not cached or holds no message with that id; messageId must
     * not be null.
     */
    public DMessage findMessage(Long sessionId, Long messageId) {
        synchronized (instance) {
            DMessageSession localDMessageSession = this.findSession(sessionId);
            if (localDMessageSession != null) {
                Iterator localIterator = localDMessageSession.getMessages().iterator();

                DMessage localDMessage;
                do {
                    if (!localIterator.hasNext()) {
                        return null;
                    }

                    localDMessage = (DMessage) localIterator.next();
                } while (!messageId.equals(localDMessage.getMessageId()));

                StringBuffer localStringBuffer = new StringBuffer();
                // For a finished message, each non-button, non-image field with a value other than
                // empty or the text "null" is appended as "<br/>name: value", on a copy, so the
                // cached message keeps its own text.
                if ("FINISH".equals(localDMessage.getStatus())) {
                    Iterator uiIterator = localDMessage.getUis().iterator();

                    while (uiIterator.hasNext()) {
                        DUI localDUI = (DUI) uiIterator.next();
                        if (!localDUI.beButtonType() && !localDUI.beImageType() && !TextUtils.isEmpty(localDUI.getValue()) && !localDUI.getValue().equals("null"))
                            localStringBuffer.append("<br/>").append(localDUI.getName()).append(": ").append(TextUtils.isEmpty(localDUI.getValue()) ? "" : localDUI.getValue());
                    }

                    DMessage cached = localDMessage;
                    localDMessage = new DMessage(cached.getSessionId(), cached.getMessageId(), cached.getTitle(), cached.getType(), cached.getImageName(),
                            cached.getMessage() + localStringBuffer.toString(), cached.getValidTime(), cached.getCreateTime(), cached.getFinishTime(), cached.getStatus(), cached.getTimestamp());
                    localDMessage.setUis(cached.getUis());
                }

                return localDMessage;
            }
            return null;
        }
    }

    /**
     * Every message with the given id gets OPEN or FINISH from getMessageStatus, then the session
     * gets its own from getStatus. Example: status "1" and messageStatus "0" leave the message
     * OPEN and the session FINISH. Returns null, changing nothing, when the session is not cached.
     */
    public DMessageSession updateStatus(SessionMessageStatus status) {
        synchronized (instance) {
            DMessageSession localDMessageSession = this.findSession(status.getSessionId());
            if (localDMessageSession != null) {
                Iterator localIterator = localDMessageSession.getMessages().iterator();

                // The loop keeps iterating after a match, so duplicate ids are all updated.
                while (true) {
                    DMessage localDMessage;
                    do {
                        if (!localIterator.hasNext()) {
                            localDMessageSession.setStatus("1".equals(status.getStatus()) ? "FINISH" : "OPEN");
                            return localDMessageSession;
                        }

                        localDMessage = (DMessage) localIterator.next();
                    } while (!localDMessage.getMessageId().equals(status.getMessageId()));
                    localDMessage.setStatus("1".equals(status.getMessageStatus()) ? "FINISH" : "OPEN");
                }
            }
            return null;
        }
    }

    /**
     * Linear search that returns the first session with a matching id, or null. sessionId must
     * not be null.
     */
    public DMessageSession findSession(Long sessionId) {
        synchronized (instance) {
            Iterator localIterator = this.sessions.iterator();
            DMessageSession session;
            do {
                if (!localIterator.hasNext()) {
                    return null;
                }

                session = (DMessageSession) localIterator.next();
            } while (!sessionId.equals(session.getSessionId()));
            return session;
        }
    }

    /**
     * Each task deletes either its whole session or one message, in SessionStore and then in the
     * cache. The ids of tasks that succeeded are returned comma-joined; a task that throws is
     * logged and left out. Example: tasks 7, 8, 9 where 8 throws give "7,9"; null or empty input
     * gives "".
     */
    public String deleteTasks(List<DTask> tasks, Context context) {
        String result = "";
        if (tasks != null && !tasks.isEmpty()) {
            for (DTask task : tasks) {
                try {
                    if (task.getBeDeleteSession()) {
                        SessionStore.getInstance(context).deleteSession(task.getSessionId());
                        getInstance().removeSession(task.getSessionId());
                    } else {
                        SessionStore.getInstance(context).deleteMessage(task.getMessageId());
                        getInstance().removeMessage(task.getSessionId(), task.getMessageId());
                    }
                    // Each success adds a leading comma; the return strips the first one.
                    result = result + "," + task.getTaskId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result.startsWith(",") ? result.substring(1, result.length()) : "";
    }

    /**
     * Returns messages from the start up to the end of the given page, not only that page: page 2
     * with pageSize 10 gives up to 20 items, indexes 0 to 19. With page 0, fullSize-1 is -1, no
     * index matches and every message is returned. An unknown session gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getMessagePage(Long sessionId, int page, int pageSize) {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
        DMessageSession session = findSession(sessionId);
        if (session != null) {
            int fullSize = page * pageSize;
            List<DMessage> messages = session.getMessages();
            for (int i = 0; i < messages.size(); i++) {
                HashMap<String, Object> map = toMap(messages.get(i));
                maps.add(map);
                if (i == fullSize - 1) {
                    break;
                }
            }
        }
        return maps;
    }

    /**
     * Sorts the cached sessions as a side effect; the given messages keep their order.
     */
    public ArrayList<HashMap<String, Object>> toMapList(List<DMessage> messages) {
        synchronized (instance) {
            sortCachedSessions();
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            for (DMessage dMessage : messages) {
                list.add(toMap(dMessage));
            }
            return list;
        }
    }

    /**
     * task_id holds the message id and task_date a relative time built from createTime. content
     * uses the same field-appending rule as findMessage, so both show a finished message alike.
     */
    public HashMap<String, Object> toMap(DMessage dMessage) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("task_id", dMessage.getMessageId());
        map.put("title", dMessage.getTitle());
        map.put("session_id", dMessage.getSessionId());
        map.put("type", dMessage.getType());
        map.put("image", dMessage.getImageName());
        map.put("status", dMessage.getStatus());
        map.put("task_date", DateUtils.formatRelativeTime(dMessage.getCreateTime()));
        StringBuffer stringBuffer = new StringBuffer();
        if ("FINISH".equals(dMessage.getStatus())) {
            for (DUI dui : dMessage.getUis()) {
                if (!dui.beButtonType() && !dui.beImageType()) {
                    if (!TextUtils.isEmpty(dui.getValue()) && !dui.getValue().equals("null")) {
                        stringBuffer.append("<br/>").append(dui.getName()).append(": ").append(TextUtils.isEmpty(dui.getValue()) ? "" : dui.getValue());
                    }
                }
            }
        }
        map.put("content", dMessage.getMessage() + stringBuffer.toString());
        return map;
    }

    /**
     * Removes a cached session equal to the given one by equals, then appends the given one only
     * when its imageName is "notice". A non-notice session thus only drops its cached counterpart,
     * and a re-cached session moves to the end.
     */
    public void cacheNoticeSession(DMessageSession session) {
        synchronized (instance) {
            int index = this.sessions.indexOf(session);
            if (index != -1) {
                DMessageSession existed = this.sessions.remove(index);
            }
            if ("notice".equals(session.getImageName())) {
                this.sessions.add(session);
            }
        }
    }

    /**
     * Caches the notice sessions in memory and saves them to SessionStore, returning their ids
     * comma-joined, for example "3,5". If caching or saving throws, no ids are collected and "" is
     * returned.
     */
    public String deleteSessions(List<DMessageSession> sessions, Context context) {
        String result = "";
        if (sessions != null && !sessions.isEmpty()) {
            try {
                getInstance().cacheNoticeSessions(sessions);
                SessionStore.getInstance(context).saveNoticeSessions(sessions);
                for (DMessageSession session : sessions) {
                    result += "," + session.getSessionId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.startsWith(",") ? result.substring(1, result.length()) : "";
    }

    /**
     * Removes only the first session with that id; sessionId must not be null.
     */
    public void removeSession(Long sessionId) {
        synchronized (instance) {
            DMessageSession removedKey = null;
            for (DMessageSession session : this.sessions) {
                if (sessionId.equals(session.getSessionId())) {
                    removedKey = session;
                    break;
                }
            }
            if (removedKey != null) {
                this.sessions.remove(removedKey);
            }

        }
    }

    public void removeMessage(Long sessionId, Long messageId) {
        synchronized (instance) {
            if (sessionId != null && messageId != null) {
                DMessageSession session = findSession(sessionId);
                if (session != null) {
                    List<DMessage> messages = session.getMessages();
                    DMessage removedKey = null;
                    for (DMessage message : messages) {
                        if (messageId.equals(message.getMessageId())) {
                            removedKey = message;
                            break;
                        }
                    }
                    if (removedKey != null) {
                        messages.remove(removedKey);
                    } else {
                        // no matching message: re-cache the session at the end of the list
                        removeSession(sessionId);
                        // The session is re-cached only when it still has messages and, through
                        // cacheNoticeSession, its imageName is "notice"; otherwise it stays out of
                        // the cache.
                        if (!messages.isEmpty()) {
                            session.setMessages(messages);
                            cacheNoticeSession(session);
                        }
                    }
                }
            }
        }
    }

    public void cacheNoticeSessions(List<DMessageSession> sessions) {
        synchronized (instance) {
            for (DMessageSession session : sessions) {
                if ("notice".equals(session.getImageName())) {
                    cacheNoticeSession(session);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers that change or iterate it are outside the
     * lock.
     */
    public List<DMessageSession> getSessions() {
        synchronized (instance) {
            return this.sessions;
        }
    }

    /**
     * Sorts the given list in place while holding the cache lock, even when the list is not the
     * cached one.
     */
    public void sortSessions(List<DMessageSession> sessions) {
        synchronized (instance) {
            Collections.sort(sessions, new Comparator<DMessageSession>() {
                public int compare(DMessageSession lhs, DMessageSession rhs) {
                    // Orders sessions by updateTime, newest first; equal times compare as 0. A
                    // missing time counts as 0, so such sessions go last, as the store orders them.
                    long l = lhs.getUpdateTime() != null ? lhs.getUpdateTime().getTime() : 0, r = rhs.getUpdateTime() != null ? rhs.getUpdateTime().getTime() : 0;
                    return l == r ? 0 : (l < r ? 1 : -1);
                }
            });
        }
    }

    /**
     * After sorting, the first session has the newest updateTime; null when the cache is empty.
     */
    public DMessageSession getFirstSession() {
        synchronized (instance) {
            sortCachedSessions();
            return !this.sessions.isEmpty() ? (DMessageSession) this.sessions.get(0) : null;
        }
    }

    /**
     * After sorting, the last session has the oldest or missing updateTime; null when the cache is
     * empty.
     */
    public DMessageSession getLastSession() {
        synchronized (instance) {
            sortCachedSessions();
            return !this.sessions.isEmpty() ? (DMessageSession) this.sessions.get(this.sessions.size() - 1) : null;
        }
    }

    public void sortCachedSessions() {
        synchronized (instance) {
            sortSessions(this.sessions);
        }
    }
}
