/*
 * Process-wide cache of chat peers' User profiles, keyed by user id, with a queue of peers still
 * to fetch. Callers queue unknown peers with addPendingPeer and then call fetchPendingProfiles,
 * which sends the whole queue in one request. The replies are stored through put, and ImAdapter
 * then tells conversation listeners to redraw. ImAdapter.disconnect calls clear to drop both the
 * profiles and the queue.
 */
package com.dalvotix.im;

import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Profiles (name and avatar) of the chat peers, by user id, kept for the life of the process.
 * Peers met without a profile are queued and fetched together; when they arrive, the
 * conversation lists are told to redraw.
 */
public enum TimUserProfileCache {
    INS;

    /**
     * ConcurrentHashMap rejects null keys, which is why getUser checks for a null peer and put
     * skips a null id.
     */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /**
     * Insertion-ordered and free of duplicates. It is only touched inside the synchronized
     * methods, so queueing and draining cannot interleave.
     */
    private final Set<String> pendingPeers = new LinkedHashSet<>();

    public User getUser(String peer) {
        return peer == null ? null : users.get(peer);
    }

    public void put(User user) {
        if (user != null && user.getId() != null) {
            users.put(user.getId(), user);
        }
    }

    public synchronized void addPendingPeer(String peer) {
        // Peers that are null or already cached are skipped, so only unknown ids get fetched.
        if (peer != null && !users.containsKey(peer)) {
            pendingPeers.add(peer);
        }
    }

    /**
     * One request for every queued peer; the queue is emptied when it is sent.
     */
    public synchronized void fetchPendingProfiles() {
        // With an empty queue no request is made at all.
        if (pendingPeers.isEmpty()) {
            return;
        }
        Map<String, String> ids = new HashMap<>();
        int i = 0;
        for (String peer : pendingPeers) {
            // The map keys are indexed form names in queue order; peers "a" and "b" become
            // ids[0]=a and ids[1]=b.
            ids.put("ids[" + i++ + "]", peer);
        }
        // The queue is emptied before the reply, so peers queued meanwhile form the next batch. A
        // failed request leaves its peers uncached, and a later addPendingPeer queues them again.
        pendingPeers.clear();
        ServiceManager.INS.getMideNixService().getUsersInfoMulti(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<UserListResponse>() {
                    @Override
                    protected void onResponse(ServerResponse<UserListResponse> response) throws Exception {
                        if (response.getCode() == 0 && response.getData() != null && response.getData().getUsers() != null) {
                            // Each FollowAbleUser is stored through put as a User, keyed by its
                            // id.
                            for (FollowAbleUser user : response.getData().getUsers()) {
                                put(user);
                            }
                            // The redraw event only fires after a successful reply with a user
                            // list.
                            ImAdapter.INS.notifyConversationsRefreshed();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                    }
                });
    }

    public synchronized void clear() {
        users.clear();
        pendingPeers.clear();
    }
}
