/*
 * Shows a one-to-one Tencent IM conversation with the peer named by the "peer" intent extra. It
 * closes at once if that id or the IM login user is missing. ChatAdapter holds the messages; this
 * activity forwards lifecycle calls to it and asks it for older messages when the list is scrolled
 * to the top. Two requests start on creation. One fetches the peer's profile to refresh the title
 * and avatar. The other asks the server whether messaging is allowed and, when it is not, stores a
 * SendChecker that both the adapter and sendMessage consult.
 */
package com.dalvotix.ui.community;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.bean.im.SendChecker;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.im.TimUserProfileCache;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.ui.community.adapter.ChatAdapter;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.TopBar;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChatActivity";
    private TopBar topBar;
    private ListView chatList;
    private View sendButton;
    private EditText inputField;

    /**
     * A C2C conversation with peerId, created in onCreate and shared by the adapter and every
     * send.
     */
    private TIMConversation conversation;
    private ChatAdapter adapter;
    private String peerId;

    /**
     * Holds only the profile request, so onDestroy can cancel it.
     */
    private Disposable requestDisposable;

    /**
     * Stays null unless the server refuses sending; sendMessage treats null as allowed.
     */
    private SendChecker sendChecker;

    /**
     * setStatusBarColor exists only from Lollipop on, so older devices keep their default bar. Any
     * exception is printed and ignored, and the screen still opens.
     */
    public void applyStatusBarColor(final int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is coloured here directly; shouldInitStatusBar below returns false for
        // this activity.
        applyStatusBarColor(getResources().getColor(R.color.lightBlack));
        peerId = getIntent().getStringExtra("peer");
        String peerName = getIntent().getStringExtra("name");
        String avatar = getIntent().getStringExtra("avatar");

        String userId = TIMManager.getInstance().getLoginUser();
        // Both ids are needed to open the conversation. Finishing here returns before any view or
        // the adapter is set up.
        if (!ValidationUtils.isNonEmptyString(peerId) || !ValidationUtils.isNonEmptyString(userId)) {
            finish();
            return;
        }

        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C, peerId);

        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
        // The title starts as the name from the intent and is replaced when the profile request
        // succeeds.
        topBar.setTitleText(peerName);

        chatList = (ListView) findViewById(R.id.chat_list);
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                          int left, int top, int right, int bottom,
                          int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtils.debug(TAG, "left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom +
                        ", oldLeft: " + oldLeft + ", oldTop: " + oldTop + ", oldRight: " + oldRight + ", oldBottom: " + oldBottom);
                // keyboard shown: keep the last message visible
                if (bottom < oldBottom - 200) {
                    // Posted to run after the current layout pass, so the selection applies to the
                    // resized list.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            chatList.setSelection(adapter.getCount() - 1);
                        }
                    });
                }
            }
        });

        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Any touch on the list hides the keyboard. Returning false leaves the event to
                // the list, so scrolling still works.
                DisplayUtils.hideKeyboard(inputField);
                return false;
            }
        });

        adapter = new ChatAdapter(this,conversation,chatList,avatar);
        chatList.setAdapter(adapter);


        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds the first visible row from the latest onScroll, to be read when scrolling
            // comes to rest.
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Older messages load only when the list comes to rest with its first row
                // visible, that is, scrolled to the top.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                    adapter.loadMore();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
            }
        });

        sendButton = findViewById(R.id.send);
        inputField = (EditText) findViewById(R.id.msg_input);

        sendButton.setOnClickListener(this);

        // Both requests start only after the adapter exists, because their callbacks write to it.
        loadPeerProfile();
        checkSendPermission();
    }

    /**
     * Only a non-zero code creates a refusing SendChecker, which keeps the server's code and
     * message. Code 0 or a failed request leaves sendChecker null, so sending stays allowed.
     */
    private void checkSendPermission() {
        ServiceManager.INS.getImService()
                .canSendIm(TIMManager.getInstance().getLoginUser(), peerId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse<Object>>() {
                    @Override
                    public void accept(final ServerResponse<Object> response) throws Exception {
                        if (response.getCode() != 0) {
                            sendChecker = new SendChecker(false, response.getCode(),
                                    response.getMessage());
                            adapter.setSendChecker(sendChecker);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(final Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * The users endpoint takes a map of indexed ids; here it has a single "ids[0]" entry. When the
     * code is 0 and at least one user comes back, the first user is cached in TimUserProfileCache
     * and their nickname and avatar replace the initial title and avatar. Failures are only
     * logged.
     */
    private void loadPeerProfile() {
        Map<String, String> ids = new HashMap<>();
        ids.put("ids[0]", peerId);

        requestDisposable = ServiceManager.INS.getMideNixService()
                .getUsersInfoMulti(ids)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<UserListResponse>() {
                    @Override
                    protected void onResponse(final ServerResponse<UserListResponse> response)
                            throws Exception {
                        if (response.getCode() == 0
                                && ValidationUtils
                                .isNonEmptyCollection(response.getData().getUsers())) {
                            User user = response.getData().getUsers().get(0);
                            TimUserProfileCache.INS.put(user);

                            topBar.setTitleText(user.getNickName());
                            adapter.setPeerAvatar(user.getAvatar());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(final Throwable throwable) throws Exception {
                        LogUtils.error(TAG, throwable.getMessage());
                    }
                });
    }

    /**
     * The adapter follows the activity lifecycle through these forwarded calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop();
    }

    /**
     * Disposing the profile request stops its callback from reaching views after destruction. The
     * adapter is released last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onClick(final View v) {
        // The top bar's left button is matched by id, the send button by reference.
        if (v.getId() == R.id.left_btn) {
            finish();
        } else if (v == sendButton) {
            sendMessage();
        }
    }

    /**
     * Checks run in order. Empty text after trimming is ignored silently. With no network a toast
     * is shown. A refusing SendChecker shows its message when it has one. Each check returns
     * before the input is touched.
     */
    private void sendMessage() {
        String content = inputField.getText().toString().trim();
        if (!ValidationUtils.isNonEmptyString(content)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkDialogs.showNetworkToast(this);
            return;
        }

        if (sendChecker != null && !sendChecker.isSendAble()) {
            if (ValidationUtils.isNonEmptyString(sendChecker.getMessage())) {
                ToastUtil.showCenteredToast(this, sendChecker.getMessage());
            }
            return;
        }

        final TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);
        // A non-zero result from addElement stops the send before the field is cleared, so the
        // typed text is kept.
        if (msg.addElement(elem) != 0) {
            return;
        }

        DisplayUtils.hideKeyboard(inputField);
        inputField.setText("");

        // The send result callback only updates the adapter's send status; it does not add or
        // remove the message.
        ImAdapter.INS.sendMessage(conversation, msg, content, new ImAdapter.OnImSendListener() {
            @Override
            public void onSendResult(final String errMsg, final boolean success) {
                adapter.setSendStatus(-1);
            }
        });
        // The message is added to the list straight after the send call, without waiting for the
        // result.
        adapter.addMessage(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean shouldInitStatusBar() {
        return false;
    }
}
