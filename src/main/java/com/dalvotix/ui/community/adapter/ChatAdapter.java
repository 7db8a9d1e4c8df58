/*
 * Keeps an in-memory list of wrapped IM messages for one conversation and draws it in a ListView
 * with two row layouts, one for the peer and one for the user. The constructor registers a global
 * new-message listener and fetches the newest page. loadMore fetches pages from before the oldest
 * held message and prepends them, while incoming peer messages and addMessage append at the end.
 * Paging state lives in loading and noMore. onDestroy unregisters the listener and clears the
 * activity, and async callbacks, avatar loads and taps check that activity before touching the UI.
 */
package com.dalvotix.ui.community.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.im.CustomMsg;
import com.dalvotix.bean.im.CustomMsgType;
import com.dalvotix.bean.im.Message;
import com.dalvotix.bean.im.MessageType;
import com.dalvotix.bean.im.SendChecker;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of one chat, oldest at the top: the latest page on opening, older pages by
 * loadMore, new ones from the peer as they come in and the user's own as they are sent. The
 * peer's messages show their avatar; the user's show whether they are still sending or failed.
 * Custom messages show their summary and open their work or their link when tapped.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Messages requested per fetch; a page shorter than this sets noMore, so for example 13
     * returned messages end paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1,
     * here 0 and 1.
     */
    private static final int TYPE_PEER = 0;
    private static final int TYPE_SELF = 1;

    /**
     * Not final because onDestroy clears it; null then means the screen is gone, and callbacks,
     * avatar loads and taps do nothing.
     */
    private Activity activity;
    private final TIMConversation conversation;
    private final TIMConversationExt conversationExt;
    private final ListView listView;
    private String peerAvatar;
    /**
     * Oldest first; the message at index 0 is the anchor that loadMore pages back from.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * True while a fetch is in flight, so loadMore cannot start a second, overlapping page.
     */
    private boolean loading;
    /**
     * Set once a page comes back short; after that, loadMore does nothing.
     */
    private boolean noMore;
    /**
     * Footer created on first need by setSendChecker and reused, so later checks only change its
     * text.
     */
    private TextView sendTip;

    /**
     * Registered with the SDK manager, which passes messages for every conversation; only messages
     * whose peer matches this chat are appended.
     */
    private final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            boolean added = false;
            for (TIMMessage message : list) {
                if (message.getConversation() != null
                        && TextUtils.equals(message.getConversation().getPeer(), conversation.getPeer())) {
                    messages.add(wrap(message));
                    added = true;
                }
            }
            // Marks read and scrolls only when at least one message belonged here, so traffic from
            // other chats leaves this list still.
            if (added) {
                markRead();
                showLast();
            }
            // Returning false does not claim the messages, so the SDK still passes them on to any
            // other registered listeners.
            return false;
        }
    };

    public ChatAdapter(Activity activity, TIMConversation conversation, ListView listView, String peerAvatar) {
        this.activity = activity;
        this.conversation = conversation;
        // The extension object provides paged history and read marking for the same conversation.
        this.conversationExt = new TIMConversationExt(conversation);
        this.listView = listView;
        this.peerAvatar = peerAvatar;
        // Paired with onDestroy, which removes it; until then the adapter keeps receiving
        // messages.
        TIMManager.getInstance().addMessageListener(messageListener);
        // A null anchor asks for the newest page.
        loadPage(null);
    }

    /**
     * Fetches the page before the given message, or the latest page for null, and puts it on top.
     */
    private void loadPage(final TIMMessage before) {
        // Set before the request so that a loadMore during it returns early.
        loading = true;
        conversationExt.getMessage(PAGE_SIZE, before, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // Only the flag is reset and noMore is unchanged, so the next loadMore asks for
                // the same page again.
                loading = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> page) {
                loading = false;
                // The screen was destroyed while the request ran, so the page is dropped.
                if (activity == null) {
                    return;
                }
                // For example, 20 results leave paging open and 7 close it; if the last page holds
                // exactly 20, one more fetch comes back empty and then sets noMore.
                noMore = page.size() < PAGE_SIZE;
                List<Message> older = new ArrayList<>();
                for (TIMMessage message : page) {
                    older.add(wrap(message));
                }
                // The SDK gives the newest first.
                Collections.reverse(older);
                // Inserted at index 0 because every message in the page is older than those
                // already held.
                messages.addAll(0, older);
                notifyDataSetChanged();
                // On the first page the list jumps to the newest row. On later pages it selects
                // index older.size(), the row that was on top before, so the view stays put; for
                // example, 20 prepended rows put the old top at position 20.
                if (before == null) {
                    markRead();
                    listView.setSelection(getCount() - 1);
                } else {
                    listView.setSelection(older.size());
                }
            }
        });
    }

    public void loadMore() {
        // An empty list has no oldest message to page back from, so paging waits until something
        // is held.
        if (loading || noMore || messages.isEmpty()) {
            return;
        }
        loadPage(messages.get(0).getTimMessage());
    }

    /**
     * Starts as unknown; the first text or custom element decides the type, and any later elements
     * are ignored because both branches break.
     */
    private Message wrap(TIMMessage timMessage) {
        Message message = new Message(timMessage);
        message.setType(MessageType.unknown);
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            TIMElem elem = timMessage.getElement(i);
            if (elem instanceof TIMTextElem) {
                message.setType(MessageType.text);
                message.setMsgText(((TIMTextElem) elem).getText());
                break;
            } else if (elem instanceof TIMCustomElem) {
                TIMCustomElem custom = (TIMCustomElem) elem;
                // The custom element's description becomes the shown text and stays even if its
                // data fails to parse.
                message.setMsgText(custom.getDesc());
                try {
                    // The payload is decoded as UTF-8 text for CustomMsg; any failure lands in the
                    // catch below with the type left unknown.
                    CustomMsg customMsg = new CustomMsg(new String(custom.getData(), "utf-8"));
                    message.setCustomMsg(customMsg);
                    // A collab invite takes precedence. Otherwise a notification without a logo
                    // becomes a text notice and one with a logo becomes an image notice; a custom
                    // message that is neither stays unknown.
                    if (CustomMsgType.collab_invite.name().equals(customMsg.getType())) {
                        message.setType(MessageType.collab_invite);
                    } else if (customMsg.getNotification() != null) {
                        message.setType(TextUtils.isEmpty(customMsg.getNotification().getLogo())
                                ? MessageType.notificationText : MessageType.notificationImage);
                    }
                } catch (Exception e) {
                    // Unreadable data: the summary is all there is to show.
                }
                break;
            }
        }
        return message;
    }

    /**
     * Appends a message the user sent and scrolls to it.
     */
    public void addMessage(TIMMessage message) {
        messages.add(wrap(message));
        showLast();
    }

    /**
     * A sent message's result came in; the rows show the statuses anew.
     */
    public void setSendStatus(int status) {
        // Each row reads its message's own status in getView, so a redraw is enough to show the
        // result.
        notifyDataSetChanged();
    }

    public void setPeerAvatar(String avatar) {
        this.peerAvatar = avatar;
        notifyDataSetChanged();
    }

    /**
     * When the server does not let the user write to this peer, its reason shows under the last
     * message.
     */
    public void setSendChecker(SendChecker checker) {
        // Nothing changes when writing is allowed or there is no reason text; a tip already shown
        // keeps its earlier text.
        if (activity == null || checker == null || checker.isSendAble() || TextUtils.isEmpty(checker.getMessage())) {
            return;
        }
        if (sendTip == null) {
            sendTip = new TextView(activity);
            sendTip.setGravity(Gravity.CENTER);
            sendTip.setTextColor(Color.GRAY);
            // Added as a non-selectable footer so it sits below the last message and does not
            // react to taps.
            listView.addFooterView(sendTip, null, false);
        }
        sendTip.setText(checker.getMessage());
    }

    private void showLast() {
        notifyDataSetChanged();
        // getCount() - 1 is the newest row, for example 24 with 25 messages.
        listView.setSelection(getCount() - 1);
    }

    private void markRead() {
        // Both outcomes are ignored; nothing depends on the read mark succeeding.
        conversationExt.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Marks read and redraws on return, so rows show statuses that changed while the screen was
     * hidden.
     */
    public void onResume() {
        markRead();
        notifyDataSetChanged();
    }

    public void onStop() {
        markRead();
    }

    /**
     * Call once when the screen ends; afterwards pending fetches, avatar loads and taps do
     * nothing.
     */
    public void onDestroy() {
        TIMManager.getInstance().removeMessageListener(messageListener);
        activity = null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions shift when older pages are prepended, so ids are not stable across loads.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender decides the row layout; isSelf is true for the user's own messages.
        return messages.get(position).getTimMessage().isSelf() ? TYPE_SELF : TYPE_PEER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = messages.get(position);
        boolean self = getItemViewType(position) == TYPE_SELF;
        // ListView hands back only views of the same type, so a recycled view already has the
        // matching layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(self ? R.layout.item_chat_self : R.layout.item_chat_peer, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.msg);
        text.setText(message.getMsgText());
        // Set on every bind because a recycled row still holds the listener for its previous
        // message.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(message);
            }
        });
        if (self) {
            TextView status = (TextView) convertView.findViewById(R.id.status);
            TIMMessageStatus sendStatus = message.getStatus();
            // The status shows only while sending or after a failure; a message that was sent
            // hides it.
            status.setVisibility(sendStatus == TIMMessageStatus.Sending || sendStatus == TIMMessageStatus.SendFail
                    ? View.VISIBLE : View.GONE);
            status.setText(sendStatus == TIMMessageStatus.SendFail ? R.string.sp_send_fail : R.string.sp_sending);
        } else if (activity != null) {
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            Glide.with(activity).load(peerAvatar).placeholder(R.drawable.default_avatar_round).into(avatar);
        }
        return convertView;
    }

    /**
     * A collab invitation opens its work; a notice opens its link.
     */
    private void open(Message message) {
        // Text messages carry no CustomMsg, so a tap on them does nothing.
        CustomMsg customMsg = message.getCustomMsg();
        if (activity == null || customMsg == null) {
            return;
        }
        // An invite without work data falls through to the notification check.
        if (message.getType() == MessageType.collab_invite && customMsg.getWork() != null) {
            Bundle bundle = new Bundle();
            // The work id and song name reach WorkDetailActivity as bundle extras.
            bundle.putString("workId", customMsg.getWork().getWorkId());
            bundle.putString("musicName", customMsg.getWork().getMusicName());
            ActivityNavigator.startActivity(activity, WorkDetailActivity.class, bundle);
        } else if (customMsg.getNotification() != null
                && !TextUtils.isEmpty(customMsg.getNotification().getTargetUrl())) {
            CommonUtils.openSchemeUrl(customMsg.getNotification().getTargetUrl(), activity);
        }
    }
}
