/*
 * A single daemon executor thread makes every relay call. login fetches the waiting messages
 * before it sets the user and starts the half-second poll. send posts one message, and poll
 * fetches new ones. Results come back to the main thread through the Handler, where deliver files
 * them into the user's conversations and tells the listeners.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM SDK's manager (the served SDK needs Android-only native libraries). One user
 * is logged in at a time, with any signature. Messages go through the IM relay of the server
 * replacement (server.ImRelayService, at the "local.server" setting), which is asked every half
 * second for the logged-in user's new ones. Each user's conversations and messages are kept in
 * memory. Listeners and callbacks run on the main thread, and the calls are made there too.
 */
public class TIMManager {
    private static final String SERVER = System.getProperty("local.server", "http://127.0.0.1:18181");
    private static final long POLL_MILLIS = 500;
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final int ERR_NETWORK = 6200;
    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "im-relay");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * Each user's conversations by peer.
     */
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private volatile String loginUser = "";
    private boolean polling;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub, init ignores both arguments and answers true, whereas the SDK's init sets
     * itself up from the config's app id.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Logs the user in once the relay answers, taking the signature on trust; messages that
     * waited for the user arrive right after.
     */
    public void login(final String identifier, String userSig, final TIMCallBack callback) {
        network.execute(new Runnable() {
            @Override
            public void run() {
                final JSONArray waiting;
                try {
                    waiting = receive(identifier);
                } catch (IOException | JSONException e) {
                    fail(callback, e);
                    return;
                }
                loginUser = identifier;
                // polling is only read and set on the executor thread, so the poll is scheduled
                // once however often login runs, and later logins reuse it.
                if (!polling) {
                    polling = true;
                    network.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            poll();
                        }
                    }, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                        deliver(identifier, waiting);
                    }
                });
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        // Logging out only clears the user. The poll stays scheduled and returns early while
        // loginUser is empty.
        loginUser = "";
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * The logged-in user, or "" when none is.
     */
    public String getLoginUser() {
        return loginUser;
    }

    /**
     * The logged-in user's conversation with the peer; without a login, one that is not kept.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return loginUser.isEmpty() ? new TIMConversation(type, peer) : conversationOf(loginUser, peer);
    }

    /**
     * The logged-in user's conversations that hold messages.
     */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        Map<String, TIMConversation> own = conversations.get(loginUser);
        if (own != null) {
            for (TIMConversation conversation : own.values()) {
                if (!conversation.messages.isEmpty()) {
                    list.add(conversation);
                }
            }
        }
        return list;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(loginUser);
        return own != null && own.remove(peer) != null;
    }

    private TIMConversation conversationOf(String user, String peer) {
        Map<String, TIMConversation> own = conversations.get(user);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(user, own);
        }
        TIMConversation conversation = own.get(peer);
        if (conversation == null) {
            conversation = new TIMConversation(TIMConversationType.C2C, peer);
            own.put(peer, conversation);
        }
        return conversation;
    }

    /**
     * Puts the message in the conversation as the user's own, sending, and posts it to the relay;
     * the relay's time becomes its timestamp.
     */
    void send(TIMConversation conversation, final TIMMessage message, final TIMValueCallBack<TIMMessage> callback) {
        String user = loginUser;
        message.conversation = conversation;
        message.sender = user;
        message.self = true;
        message.status = TIMMessageStatus.Sending;
        message.timestamp = System.currentTimeMillis() / 1000;
        if (user.isEmpty()) {
            message.status = TIMMessageStatus.SendFail;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        final JSONObject body;
        try {
            body = new JSONObject().put("from", user).put("to", conversation.getPeer())
                    .put("elems", message.elemsToJson());
        } catch (JSONException e) {
            message.status = TIMMessageStatus.SendFail;
            fail(callback, e);
            return;
        }
        // The message is listed before the relay answers, so paging shows it as Sending. If the
        // send fails, it stays in the list marked SendFail.
        conversation.messages.add(message);
        network.execute(new Runnable() {
            @Override
            public void run() {
                final long time;
                try {
                    time = request("/service/im/send", body).getLong("time");
                } catch (IOException | JSONException e) {
                    message.status = TIMMessageStatus.SendFail;
                    fail(callback, e);
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        message.timestamp = time;
                        message.status = TIMMessageStatus.SendSucc;
                        callback.onSuccess(message);
                    }
                });
            }
        });
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void fail(final Object callback, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof TIMCallBack) {
                    ((TIMCallBack) callback).onError(ERR_NETWORK, e.toString());
                } else {
                    ((TIMValueCallBack<?>) callback).onError(ERR_NETWORK, e.toString());
                }
            }
        });
    }

    private void poll() {
        final String user = loginUser;
        if (user.isEmpty()) {
            return;
        }
        try {
            final JSONArray received = receive(user);
            if (received.length() > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(user, received);
                    }
                });
            }
        } catch (IOException | JSONException e) {
            // The relay is asked again at the next poll.
        }
    }

    /**
     * Adds the messages from the relay to the user's conversations, unread; the message listeners,
     * then the refresh listener, hear of them while the user is still logged in.
     */
    private void deliver(String user, JSONArray received) {
        List<TIMMessage> arrived = new ArrayList<>();
        List<TIMConversation> changed = new ArrayList<>();
        for (int i = 0; i < received.length(); i++) {
            JSONObject item = received.optJSONObject(i);
            TIMMessage message = new TIMMessage();
            try {
                message.addElemsFromJson(item.getString("elems"));
            } catch (JSONException e) {
                continue;
            }
            message.sender = item.optString("from");
            message.conversation = conversationOf(user, message.sender);
            message.self = false;
            message.status = TIMMessageStatus.SendSucc;
            message.timestamp = item.optLong("time");
            message.conversation.messages.add(message);
            arrived.add(message);
            if (!changed.contains(message.conversation)) {
                changed.add(message.conversation);
            }
        }
        // Messages are stored even if the user logged out in the meantime; only the listeners are
        // skipped. The first listener that returns true stops the rest from hearing of them.
        if (arrived.isEmpty() || !user.equals(loginUser)) {
            return;
        }
        for (TIMMessageListener listener : messageListeners) {
            if (listener.onNewMessages(arrived)) {
                break;
            }
        }
        if (userConfig.getRefreshListener() != null) {
            userConfig.getRefreshListener().onRefreshConversation(changed);
        }
    }

    private static JSONArray receive(String user) throws IOException, JSONException {
        return request("/service/im/recv", new JSONObject().put("user", user)).getJSONArray("msgs");
    }

    /**
     * Posts the body to the relay; a reply whose code is not 0 is an error.
     */
    private static JSONObject request(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(text.toString("UTF-8"));
            // A reply without a code counts as -1, so it fails too.
            if (reply.optInt("code", -1) != 0) {
                throw new IOException("relay answered " + reply);
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }
}
