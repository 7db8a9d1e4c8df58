package com.dalvotix.ui.community.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.im.Conversation;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.MessageCountManager;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.im.TimUserProfileCache;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.PopupWindowHelper;
import com.dalvotix.ui.community.ChatActivity;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.utils.NetworkUtils;
import com.midenix.songengine.utils.ValidationUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one-to-one IM conversations, newest first, and swaps in loading, empty or offline views.
 * It listens to login events and incoming messages until onDestroy is called.
 */
public class ConversationAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private View emptyView;
    private View loadingView;
    private View offlineView;
    /**
     * While false, refreshView does nothing. Data may still change, but the view is not redrawn
     * until onResume.
     */
    private boolean visible = false;
    private ImAdapter.ImLoginListener imListener;
    private TIMMessageListener messageListener;
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * Set when updateConversation sees an unknown peer. The next onResume then reloads the whole
     * list from the SDK.
     */
    private boolean pendingRefresh = false;

    public ConversationAdapter(Activity activity, View emptyView, View loadingView, View offlineView) {
        this.activity = activity;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.offlineView = offlineView;

        // Each completed login or conversation refresh rebuilds the list from the SDK. Start and
        // failure events only switch the loading, empty and offline views.
        imListener = new ImAdapter.ImLoginListener() {
            @Override
            public void onLoginSucceeded() {
                loadConversations();
                refreshView();
            }

            @Override
            public void onConversationsRefreshed() {
                loadConversations();
                refreshView();
            }

            @Override
            public void onLoginStarted() {
                refreshView();
            }

            @Override
            public void onLoginFailed() {
                refreshView();
            }
        };

        // Both listeners capture this adapter and, through it, the activity. onDestroy must run to
        // remove them from the singletons.
        ImAdapter.INS.addLoginListener(imListener);
        loadConversations();
        refreshView();

        registerMessageListener();
    }

    private void registerMessageListener() {
        messageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                if (ValidationUtils.isNonEmptyCollection(msgs)) {
                    List<String> pendingPeers = new ArrayList<>();
                    for (TIMMessage msg : msgs) {
                        // Only C2C messages count. Each message's sender is matched against the
                        // existing peers.
                        if (msg.getConversation().getType() == TIMConversationType.C2C) {
                            String peer = msg.getSender();
                            boolean found = false;
                            for (Conversation currentConversation : conversations) {
                                if (currentConversation.getPeer().equals(peer)) {
                                    updateLastMessage(currentConversation, msg);
                                    found = true;
                                    break;
                                }
                            }
                            // An unknown sender becomes a new conversation appended at the end.
                            // refreshView then sorts it into place.
                            if (!found) {
                                Conversation conversation = new Conversation(msg.getConversation());
                                updateLastMessage(conversation, msg);
                                conversations.add(conversation);
                                pendingPeers.add(peer);
                            }
                        }
                    }

                    // Rows are redrawn before the profiles of new peers are requested.
                    refreshView();

                    if (ValidationUtils.isNonEmptyCollection(pendingPeers)) {
                        for (String peer : pendingPeers) {
                            TimUserProfileCache.INS.addPendingPeer(peer);
                        }
                        TimUserProfileCache.INS.fetchPendingProfiles();
                    }
                }
                return false;
            }
        };
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    /**
     * Rebuilds the list with C2C conversations only. A null or empty SDK list leaves the current
     * list unchanged, so deleted rows are not cleared that way.
     */
    private void loadConversations() {
        List<TIMConversation> timConversations = TIMManagerExt.getInstance().getConversationList();
        if (ValidationUtils.isNonEmptyCollection(timConversations)) {
            List<Conversation> result = new ArrayList<>();
            for (TIMConversation timConversation : timConversations) {
                switch (timConversation.getType()) {
                    case C2C:
                        Conversation currentConversation = new Conversation(timConversation);
                        // Only the newest message is read. A conversation without one keeps its
                        // default text and timestamp.
                        List<TIMMessage> messages = currentConversation.getTimConversationExt().getLastMsgs(1);
                        if (ValidationUtils.isNonEmptyCollection(messages)) {
                            TIMMessage message = messages.get(0);
                            updateLastMessage(currentConversation, message);
                        }
                        result.add(currentConversation);
                        break;
                    default:
                        break;
                }
            }
            this.conversations = result;
        }
    }

    /**
     * The timestamp is always updated. The text comes from the first Text or Custom element, and a
     * message with neither keeps the previous text.
     */
    private void updateLastMessage(Conversation conversation, TIMMessage message) {
        conversation.setLastTimeStamp(message.timestamp());
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    conversation.setLastMsg(((TIMTextElem) elem).getText());
                    return;
                case Custom:
                    conversation.setLastMsg(((TIMCustomElem) elem).getDesc());
                    return;
            }
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_conversation, parent, false);
        ConversationViewHolder holder = new ConversationViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // activity is null after onDestroy, which turns binding into a no-op.
        if (activity == null) {
            return;
        }
        final ConversationViewHolder holder = (ConversationViewHolder) baseHolder;
        final Conversation conversation = conversations.get(position);
        Glide
                .with(activity)
                .load(conversation.getAvatar())
                .bitmapTransform(new CropCircleTransformation(activity))
                .placeholder(R.drawable.default_avatar_round)
                .into(holder.avatarView);
        // A null or empty name or message shows as blank, which also clears text left by a
        // recycled row.
        holder.nameView.setText(ValidationUtils.isNonEmptyString(conversation.getName()) ? conversation.getName() : "");
        holder.messageView.setText(ValidationUtils.isNonEmptyString(conversation.getLastMsg()) ? conversation.getLastMsg() : "");

        long unread = conversation.getUnread();
        // The badge shows only for counts above zero.
        if (unread > 0) {
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.unreadCountView.setText(unread + "");
        } else {
            holder.unreadCountView.setVisibility(View.GONE);
        }
        holder.timeView.setText(MiscUtils.getTimeAgo(conversation.getLastTimeStamp()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("peer", conversation.getPeer());
                bundle.putString("name", conversation.getName());
                bundle.putString("avatar", conversation.getAvatar());
                ActivityNavigator.startActivity(activity, ChatActivity.class, bundle);
                refreshView();
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When the popup is confirmed, the conversation and its local messages are deleted
                // in the SDK and the row is removed here. The shared unread counter is then told
                // to recount.
                PopupWindowHelper.INS.showAtView(activity, holder.itemView, new Callback<Object>() {
                    @Override
                    public void accept(Object o) {
                        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, conversation.getPeer());
                        conversations.remove(conversation);
                        refreshView();
                        MessageCountManager.getInstance(activity).notifyChanged();
                    }
                });
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Updates the row in place without redrawing or re-sorting. Both happen on the next
     * refreshView.
     */
    public void updateConversation(String peer, String content, long updatedTime) {
        boolean exists = false;
        for (Conversation conversation : conversations) {
            if (conversation.getPeer().equals(peer)) {
                exists = true;
                conversation.setLastMsg(content);
                conversation.setLastTimeStamp(updatedTime);
                break;
            }
        }

        // An unknown peer cannot be added from this data alone, so a full reload waits for
        // onResume.
        if (!exists) {
            pendingRefresh = true;
        }
    }
    /**
     * Reloads from the SDK only when an unknown peer was reported while hidden.
     */
    public void onResume() {
        visible = true;
        if (pendingRefresh) {
            pendingRefresh = false;
            loadConversations();
        }
        refreshView();
    }

    public void onPause() {
        visible = false;
    }

    /**
     * Unregisters both listeners. Later binds then return at once because activity is null.
     */
    public void onDestroy() {
        TIMManager.getInstance().removeMessageListener(messageListener);
        ImAdapter.INS.removeLoginListener(imListener);
        activity = null;
    }

    /**
     * Hides all three status views, then shows at most one. Logging in wins over empty or offline.
     * Sorting happens only when there are rows, and the list is redrawn in every visible case.
     */
    public void refreshView() {
        if (visible) {
            offlineView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (ImAdapter.INS.isLoggingIn()) {
                loadingView.setVisibility(View.VISIBLE);
                ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading);
                // The image's drawable is cast to AnimationDrawable, so the layout must supply
                // one.
                if (loadingImage != null) {
                    ((AnimationDrawable) loadingImage.getDrawable()).start();
                }
            } else if (!ValidationUtils.isNonEmptyCollection(conversations)) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    offlineView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                sortConversations(conversations);
            }
            notifyDataSetChanged();
        }
    }

    private void sortConversations(List<Conversation> conversations) {
        // Newest first. Comparing rather than subtracting avoids overflow when turning the long
        // difference into an int. Collections.sort is stable, so equal timestamps keep their
        // order.
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation conversation1, Conversation conversation2) {
                if (conversation1.getLastTimeStamp() > conversation2.getLastTimeStamp()) {
                    return -1;
                } else if (conversation1.getLastTimeStamp() < conversation2.getLastTimeStamp()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView messageView;
        private TextView timeView;
        private TextView unreadCountView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            messageView = (TextView) itemView.findViewById(R.id.msg);
            timeView = (TextView) itemView.findViewById(R.id.time);
            unreadCountView = (TextView) itemView.findViewById(R.id.count);
        }
    }
}
