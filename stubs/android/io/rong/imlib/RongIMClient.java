/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): the client. It keeps the
 * current user's messages in memory, builds conversations and unread counts from them, and exchanges
 * messages with the stand-in server when the system property app.server is set:
 *   POST <app.server>/im/send  {"from","to","type"(object name),"content"(encoded body),"sentTime","conversationType"}
 *        -> {"code":200,"data":{"id":N,...}}
 *   GET  <app.server>/im/messages?user=U&since=ID  -> {"code":200,"data":[{"id","from","to","type","content","time"}]}
 * The stand-in server's IM token is "stub-im:" + the user's IM account.
 *   POST <app.server>/im/connect {"user"} -> {"code":200,"data":session}: this client's connection; the
 *        polls carry it, and the server answers 401 when the user connected again elsewhere (kicked out).
 * Receiving is a poll: on connect, when a list or a conversation is shown, and every 2 s while connected
 * (the real SDK keeps a connection open); the network runs on one daemon executor thread and every
 * callback comes on the main thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final String TOKEN_PREFIX = "stub-im:";

    public enum ErrorCode {
        UNKNOWN(-1), PARAMETER_ERROR(33003), IPC_DISCONNECT(-2), RC_NET_UNAVAILABLE(30002),
        RC_CONN_TOKEN_INCORRECT(31004), RC_MSG_SEND_FAIL(30003);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return name();
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT, SERVER_INVALID, CONN_USER_BLOCKED
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many received messages of the same batch still follow this one
         */
        boolean onReceived(Message message, int left);
    }

    public static abstract class OnReceiveMessageWrapperListener implements OnReceiveMessageListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);

        @Override
        public boolean onReceived(Message message, int left) {
            return onReceived(message, left, false, false);
        }
    }

    private Context context;
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final Set<Long> serverIds = new HashSet<>();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final List<Runnable> changeObservers = new CopyOnWriteArrayList<>();
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener connectionStatusListener;
    private long lastSync;
    private int nextMessageId = 1;
    private ExecutorService executor;
    private java.util.concurrent.ScheduledExecutorService poller;
    private volatile long session;
    private static final long POLL_MS = 2000;
    private static final List<JSONObject> KICKED = new ArrayList<>();
    private Handler mainHandler;

    private RongIMClient() {
        registerMessageTypeInternal(TextMessage.class);
        registerMessageTypeInternal(ImageMessage.class);
        registerMessageTypeInternal(HQVoiceMessage.class);
        registerMessageTypeInternal(SightMessage.class);
        registerMessageTypeInternal(GIFMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---- set-up -------------------------------------------------------------------------------

    public static void init(Context context, String appKey) {
        INSTANCE.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        INSTANCE.registerMessageTypeInternal(type);
    }

    private void registerMessageTypeInternal(Class<? extends MessageContent> type) {
        String name = Message.objectNameOf(type);
        if (name != null) {
            synchronized (messageTypes) {
                messageTypes.put(name, type);
            }
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.connectionStatusListener = listener;
    }

    /** Runs the observer on the main thread whenever messages, conversations or unread counts change. */
    public void addChangeObserver(Runnable observer) {
        if (observer != null && !changeObservers.contains(observer)) {
            changeObservers.add(observer);
        }
    }

    public void removeChangeObserver(Runnable observer) {
        changeObservers.remove(observer);
    }

    // ---- connection ---------------------------------------------------------------------------

    /** Succeeds for any non-empty token; the user id is the token less the stand-in server's "stub-im:" prefix. */
    public static void connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = INSTANCE;
        if (TextUtils.isEmpty(token)) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        final String userId = token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : token;
        if (!userId.equals(client.currentUserId)) {
            client.clearStore();
        }
        client.currentUserId = userId;
        client.session = 0;
        final String server = serverBase();
        if (server != null) {
            client.executor().execute(new Runnable() {
                @Override
                public void run() {
                    client.session = postConnect(server, userId);
                }
            });
            client.startPolling();
        }
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        client.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        client.sync();
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener = connectionStatusListener;
                if (listener != null) {
                    listener.onChanged(newStatus);
                }
            }
        });
    }

    public void logout() {
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        clearStore();
        notifyChanged();
    }

    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private void clearStore() {
        synchronized (messages) {
            messages.clear();
            unread.clear();
            serverIds.clear();
            lastSync = 0;
        }
    }

    // ---- sending ------------------------------------------------------------------------------

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /**
     * Keeps the message, tells the observers, then hands it to the stand-in server (when app.server is set).
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getConversationType() == null) {
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        final String userId = currentUserId;
        if (userId == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            if (callback != null) {
                callback.onError(message, ErrorCode.IPC_DISCONNECT);
            }
            return;
        }
        long now = System.currentTimeMillis();
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(now);
        message.setReceivedTime(now);
        if (message.getObjectName() == null) {
            message.setObjectName(Message.objectNameOf(message.getContent().getClass()));
        }
        synchronized (messages) {
            message.setMessageId(nextMessageId++);
            messages.add(message);
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        notifyChanged();
        final String server = serverBase();
        if (server == null) {
            if (callback != null) {
                callback.onSuccess(message);
            }
            return;
        }
        executor().execute(new Runnable() {
            @Override
            public void run() {
                final long id = postMessage(server, message);
                final boolean ok = id != FAILED;
                if (id > 0) {
                    synchronized (messages) {
                        serverIds.add(id);
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (ok) {
                            callback.onSuccess(message);
                        } else {
                            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    }
                });
            }
        });
    }

    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp,
                                       IRongCallback.ISendMessageCallback callback) {
        if (callback != null) {
            callback.onSuccess(Message.obtain(targetId, type, null));
        }
    }

    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                           OperationCallback callback) {
        clearUnread(type, targetId);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ---- receiving ----------------------------------------------------------------------------

    /** Asks the stand-in server for the messages of the current user sent since the last poll. */
    public void sync() {
        final String server = serverBase();
        final String userId = currentUserId;
        if (server == null || userId == null) {
            return;
        }
        final long since;
        synchronized (messages) {
            since = lastSync;
        }
        executor().execute(new Runnable() {
            @Override
            public void run() {
                final long mySession = session;
                // On the first poll of a session, the messages the server delivered before are history:
                // only the ones it counts as not yet delivered are new (unread, told to the listener).
                final int fresh = since == 0 ? fetchUnread(server, userId) : -1;
                final List<JSONObject> items = fetchMessages(server, userId, since, mySession);
                if (items == KICKED) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (userId.equals(currentUserId) && session == mySession
                                    && status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                                setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                            }
                        }
                    });
                    return;
                }
                if (items == null || items.isEmpty()) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (userId.equals(currentUserId)) {
                            addFromServer(items, fresh);
                        }
                    }
                });
            }
        });
    }

    /**
     * @param fresh how many of the received messages (the latest ones) are new, or -1 when all are
     */
    private void addFromServer(List<JSONObject> items, int fresh) {
        String userId = currentUserId;
        List<Message> received = new ArrayList<>();
        synchronized (messages) {
            Set<String> known = new HashSet<>();
            for (Message m : messages) {
                known.add(key(m.getSenderUserId(), m.getConversationType(), m.getTargetId(), m.getObjectName(), m.getSentTime(), userId));
            }
            for (JSONObject o : items) {
                String from = o.optString("from", "");
                String to = o.optString("to", "");
                String objectName = o.optString("type", "");
                long sentTime = o.optLong("sentTime", o.optLong("time", 0));
                long id = o.optLong("id", 0);
                boolean mine = from.equals(userId);
                Conversation.ConversationType type = o.has("conversationType")
                        ? Conversation.ConversationType.fromName(o.optString("conversationType"))
                        : guessType(from, to, userId);
                String targetId = mine || type != Conversation.ConversationType.PRIVATE ? to : from;
                if (id > 0) {
                    lastSync = Math.max(lastSync, id);
                    if (!serverIds.add(id)) {
                        continue;
                    }
                } else if (!known.add(key(from, type, targetId, objectName, sentTime, userId))) {
                    continue;
                }
                Object raw = o.opt("content");
                String text = raw == null || raw == JSONObject.NULL ? "" : raw.toString();
                MessageContent content = decode(objectName, text.getBytes(UTF8));
                if (content == null) {
                    Log.w(TAG, "unknown message type " + objectName);
                    continue;
                }
                Message m = Message.obtain(targetId, type, content);
                m.setObjectName(objectName);
                m.setSenderUserId(from);
                m.setSentTime(sentTime);
                m.setReceivedTime(System.currentTimeMillis());
                m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                m.setMessageId(nextMessageId++);
                messages.add(m);
                if (!mine) {
                    received.add(m);
                }
            }
            if (fresh >= 0 && received.size() > fresh) {
                received = new ArrayList<>(received.subList(received.size() - fresh, received.size()));
            }
            for (Message m : received) {
                String k = convKey(m.getConversationType(), m.getTargetId());
                Integer count = unread.get(k);
                unread.put(k, count == null ? 1 : count + 1);
            }
            Collections.sort(messages, new Comparator<Message>() {
                @Override
                public int compare(Message a, Message b) {
                    return Long.compare(a.getSentTime(), b.getSentTime());
                }
            });
        }
        OnReceiveMessageListener listener = receiveListener;
        for (int i = 0; i < received.size(); i++) {
            if (listener != null) {
                listener.onReceived(received.get(i), received.size() - 1 - i);
            }
        }
        notifyChanged();
    }

    /**
     * The server keeps no conversation type: a message to someone else that reaches this user came through
     * a group; one this user sent keeps the type of the conversation already held with its target.
     */
    private Conversation.ConversationType guessType(String from, String to, String userId) {
        if (!from.equals(userId)) {
            return to.equals(userId) ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.GROUP;
        }
        for (Message m : messages) {
            if (to.equals(m.getTargetId())) {
                return m.getConversationType();
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }

    private static String key(String from, Conversation.ConversationType type, String targetId, String objectName, long sentTime, String me) {
        return from + "|" + type + "|" + targetId + "|" + objectName + "|" + sentTime;
    }

    private MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (messageTypes) {
            type = messageTypes.get(objectName);
        }
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            Log.w(TAG, "cannot decode " + objectName, e);
            return null;
        }
    }

    // ---- conversations and unread counts ------------------------------------------------------

    private static String convKey(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    /** The messages of one conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> result = new ArrayList<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    /** The conversations of the given types (all when none given), the latest first. */
    public List<Conversation> getConversationListSync(Conversation.ConversationType... types) {
        Set<Conversation.ConversationType> wanted = types == null || types.length == 0 ? null
                : new HashSet<>(Arrays.asList(types));
        Map<String, Conversation> map = new LinkedHashMap<>();
        synchronized (messages) {
            for (Message m : messages) {
                if (wanted != null && !wanted.contains(m.getConversationType())) {
                    continue;
                }
                String k = convKey(m.getConversationType(), m.getTargetId());
                Conversation c = map.get(k);
                if (c == null) {
                    c = new Conversation(m.getConversationType(), m.getTargetId());
                    map.put(k, c);
                }
                if (m.getSentTime() >= c.getSentTime()) {
                    c.setLatestMessage(m.getContent());
                    c.setObjectName(m.getObjectName());
                    c.setSenderUserId(m.getSenderUserId());
                    c.setSentTime(m.getSentTime());
                    c.setReceivedTime(m.getReceivedTime());
                }
            }
            for (Map.Entry<String, Conversation> e : map.entrySet()) {
                Integer count = unread.get(e.getKey());
                e.getValue().setUnreadMessageCount(count == null ? 0 : count);
            }
        }
        List<Conversation> list = new ArrayList<>(map.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public Conversation getConversationSync(Conversation.ConversationType type, String targetId) {
        for (Conversation c : getConversationListSync(type)) {
            if (TextUtils.equals(c.getTargetId(), targetId)) {
                return c;
            }
        }
        return null;
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        Set<Conversation.ConversationType> wanted = types == null || types.length == 0 ? null
                : new HashSet<>(Arrays.asList(types));
        int total = 0;
        synchronized (messages) {
            for (Map.Entry<String, Integer> e : unread.entrySet()) {
                String typeName = e.getKey().substring(0, e.getKey().indexOf(':'));
                if (wanted == null || wanted.contains(Conversation.ConversationType.valueOf(typeName))) {
                    total += e.getValue();
                }
            }
        }
        return total;
    }

    public boolean clearUnread(Conversation.ConversationType type, String targetId) {
        Integer old;
        synchronized (messages) {
            old = unread.remove(convKey(type, targetId));
        }
        if (old != null) {
            notifyChanged();
        }
        return true;
    }

    /** Tells the observers that something they show changed (also after a cache refresh). */
    public void notifyDataChanged() {
        notifyChanged();
    }

    private void notifyChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable observer : changeObservers) {
                    observer.run();
                }
            }
        });
    }

    // ---- plumbing -----------------------------------------------------------------------------

    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "rong-im");
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    /** The stand-in server's base URL from the system property app.server, or null. */
    static String serverBase() {
        String base = System.getProperty("app.server");
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static final long FAILED = -1;

    /** @return the server's id of the message, 0 when it gave none, FAILED on failure */
    private static long postMessage(String server, Message message) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("from", message.getSenderUserId());
            body.put("to", message.getTargetId());
            body.put("type", message.getObjectName());
            byte[] encoded = message.getContent().encode();
            body.put("content", encoded == null ? "" : new String(encoded, UTF8));
            body.put("sentTime", message.getSentTime());
            body.put("conversationType", message.getConversationType().getName());
            conn = (HttpURLConnection) new URL(server + "/im/send").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(UTF8));
            out.close();
            if (conn.getResponseCode() != 200) {
                return FAILED;
            }
            String text = read(conn.getInputStream());
            JSONObject answer = text.trim().startsWith("{") ? new JSONObject(text) : null;
            if (answer == null) {
                return 0;
            }
            if (answer.optInt("code", 200) != 200) {
                return FAILED;
            }
            JSONObject data = answer.optJSONObject("data");
            return data == null ? 0 : data.optLong("id", 0);
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
            return FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Polls every POLL_MS while connected (started once, on the first connect). */
    private synchronized void startPolling() {
        if (poller != null) {
            return;
        }
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "rong-im-poll");
            t.setDaemon(true);
            return t;
        });
        poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    sync();
                }
            }
        }, POLL_MS, POLL_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** @return the server's number of this connection, or 0 when it gave none */
    private static long postConnect(String server, String userId) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + "/im/connect").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(new JSONObject().put("user", userId).toString().getBytes(UTF8));
            out.close();
            if (conn.getResponseCode() != 200) {
                return 0;
            }
            JSONObject answer = new JSONObject(read(conn.getInputStream()));
            return answer.optInt("code", 200) == 200 ? answer.optLong("data", 0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** @return the messages, null on failure, or KICKED when the server says another client took over */
    private static List<JSONObject> fetchMessages(String server, String userId, long since, long session) {
        HttpURLConnection conn = null;
        try {
            String url = server + "/im/messages?user=" + URLEncoder.encode(userId, "UTF-8") + "&since=" + since
                    + (session > 0 ? "&session=" + session : "");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            JSONObject answer = new JSONObject(read(conn.getInputStream()));
            if (answer.optInt("code", 200) == 401) {
                return KICKED;
            }
            if (answer.optInt("code", 200) != 200) {
                return null;
            }
            JSONArray data = answer.optJSONArray("data");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        } catch (Exception e) {
            Log.w(TAG, "poll failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The server's count of messages to this user not yet delivered, or -1 when it cannot tell. */
    private static int fetchUnread(String server, String userId) {
        HttpURLConnection conn = null;
        try {
            String url = server + "/im/unread?user=" + URLEncoder.encode(userId, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return -1;
            }
            JSONObject answer = new JSONObject(read(conn.getInputStream()));
            return answer.optInt("code", 200) == 200 ? answer.optInt("data", -1) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), UTF8);
    }
}
