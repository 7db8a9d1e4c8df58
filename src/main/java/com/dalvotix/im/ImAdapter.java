/*
 * Connects the signed-in app user to the IM SDK and sends SDK events out to registered listeners.
 * init sets up the SDK, installs status and refresh callbacks and starts a login. login gets a
 * signature from the app's IM service and passes it to TIMManager, and the loggingIn flag keeps a
 * second login from starting while one is still pending. Every listener event goes through
 * notifyListeners, which posts to the main looper. sendMessage also posts its results there and
 * puts a ConversationEvent on the EventBus. TimUserProfileCache uses the same refresh event and is
 * emptied on disconnect.
 */
package com.dalvotix.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvotix.AppConstants;
import com.dalvotix.bean.ImSignatureBean;
import com.dalvotix.event.ConversationEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's side of chat on the IM SDK: it logs the signed-in user into IM with the signature the
 * app's IM service issues for them, logs out, sends messages and tells listeners how the login
 * goes. Listeners and send results are called on the main thread.
 */
public enum ImAdapter {
    /**
     * Single instance through INS; all IM state lives on it for the life of the process.
     */
    INS;

    /**
     * Login events. Screens name the success event in two ways; both are called.
     */
    public interface ImLoginListener {
        /**
         * Every callback has an empty default, so a listener only overrides the events it needs.
         */
        default void onLoginStarted() {
        }

        default void onLoginSucceeded() {
        }

        default void onLoginSuccess() {
        }

        default void onLoginFailed() {
        }

        default void onConversationsRefreshed() {
        }

        default void onForceOffline() {
        }

        default void onUserSigExpired() {
        }
    }

    /**
     * A send's result, with the error text or with the peer it went to; both are called.
     */
    public interface OnImSendListener {
        /**
         * Both callbacks run on the main thread, from handler posts in sendMessage.
         */
        default void onSendResult(String errMsg, boolean success) {
        }

        default void onResult(String to, boolean success) {
        }
    }

    /**
     * One kind of notification, applied to each registered listener in turn by notifyListeners.
     */
    private interface Event {
        void fire(ImLoginListener listener);
    }

    /**
     * Bound to the main looper, so every listener call and send result runs on the UI thread
     * whatever thread the SDK or Rx calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the loop in notifyListeners works on a snapshot, and a listener may add or
     * remove listeners from inside a callback without a ConcurrentModificationException.
     */
    private final List<ImLoginListener> loginListeners = new CopyOnWriteArrayList<>();
    /**
     * Set in login and cleared in loginFinished, which may run on different threads; volatile
     * makes each write visible to the next reader.
     */
    private volatile boolean loggingIn;

    /**
     * The SDK is initialised and the user config installed before login is called, so the status
     * and refresh listeners are already in place when the IM session starts.
     */
    public void init(Context context) {
        TIMManager.getInstance().init(context, new TIMSdkConfig(AppConstants.appId));
        TIMUserConfig config = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        // A forced logout is only reported; no new login is started here.
                        notifyListeners(new Event() {
                            @Override
                            public void fire(ImLoginListener listener) {
                                listener.onForceOffline();
                            }
                        });
                    }

                    @Override
                    public void onUserSigExpired() {
                        // Listeners hear of the expiry first, then login asks for a new signature;
                        // if a login is already pending, that call does nothing.
                        notifyListeners(new Event() {
                            @Override
                            public void fire(ImLoginListener listener) {
                                listener.onUserSigExpired();
                            }
                        });
                        // A fresh signature is asked for at once.
                        login();
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A global refresh and a refresh of some conversations both turn into the
                        // same onConversationsRefreshed event; the conversation list is not passed
                        // on.
                        notifyConversationsRefreshed();
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        notifyConversationsRefreshed();
                    }
                });
        // After setUserConfig, init calls login right away. Nothing happens when no app user is
        // signed in yet, and onLogin covers that case later.
        TIMManager.getInstance().setUserConfig(config);
        login();
    }

    /**
     * The app user has just signed in.
     */
    public void onLogin() {
        // Same path as every other login; it is ignored while another login is pending.
        login();
    }

    /**
     * Logs in again when the IM login is gone, for example after the network came back.
     */
    public void connect() {
        // A null or empty login user from the SDK means there is no IM session, so only then is a
        // new login started.
        String loginUser = TIMManager.getInstance().getLoginUser();
        if (loginUser == null || loginUser.isEmpty()) {
            login();
        }
    }

    /**
     * Asks the app's IM service for the signed-in user's signature, then logs into IM with it.
     * Without a signed-in user, or while a login runs, it does nothing.
     */
    public void login() {
        final String userId = UserSession.getInstance().getUserId();
        // Three cases return early: a login already pending, no app session, or a null user id. In
        // each case no listener is told anything.
        if (loggingIn || !UserSession.getInstance().isLoggedIn() || userId == null) {
            return;
        }
        // Set before the request goes out, so a second call returns at the guard above until
        // loginFinished clears it.
        loggingIn = true;
        notifyListeners(new Event() {
            @Override
            public void fire(ImLoginListener listener) {
                listener.onLoginStarted();
            }
        });
        // The signature request runs on the io scheduler, and its result is handled on the main
        // thread.
        ServiceManager.INS.getImService().login(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ImSignatureBean>() {
                    @Override
                    protected void onResponse(ServerResponse<ImSignatureBean> response) throws Exception {
                        // A non-zero code or missing data counts as a failed login. loginFinished
                        // still runs, so loggingIn is cleared and later logins can proceed.
                        if (response.getCode() != 0 || response.getData() == null) {
                            loginFinished(false);
                            return;
                        }
                        // The IM login uses the same user id the signature was issued for,
                        // captured before the request.
                        TIMManager.getInstance().login(userId, response.getData().getUserSig(), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                loginFinished(false);
                            }

                            @Override
                            public void onSuccess() {
                                loginFinished(true);
                            }
                        });
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // Network and parsing errors end the attempt the same way as a rejected
                        // reply.
                        loginFinished(false);
                    }
                });
    }

    /**
     * Every path out of login ends here exactly once per attempt: bad reply, request error, or the
     * SDK's error or success callback.
     */
    private void loginFinished(final boolean success) {
        // Cleared before listeners are told, so a listener that calls login from onLoginFailed
        // starts a new attempt instead of being ignored.
        loggingIn = false;
        notifyListeners(new Event() {
            @Override
            public void fire(ImLoginListener listener) {
                // A success fires both success callbacks on each listener, in this order; a
                // failure fires only onLoginFailed.
                if (success) {
                    listener.onLoginSucceeded();
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed();
                }
            }
        });
    }

    /**
     * Logs out of IM and forgets the peers' profiles.
     */
    public void disconnect() {
        // The logout result is ignored in both branches; disconnect does not wait for it.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        // The profile cache is emptied at once, even before the SDK confirms the logout.
        TimUserProfileCache.INS.clear();
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    public void addLoginListener(ImLoginListener listener) {
        loginListeners.add(listener);
    }

    public void removeLoginListener(ImLoginListener listener) {
        loginListeners.remove(listener);
    }

    /**
     * Package-private so that TimUserProfileCache can trigger a redraw once fetched profiles
     * arrive.
     */
    void notifyConversationsRefreshed() {
        notifyListeners(new Event() {
            @Override
            public void fire(ImLoginListener listener) {
                listener.onConversationsRefreshed();
            }
        });
    }

    /**
     * The listener list is read when the posted runnable runs, not when it is posted. A listener
     * added in between still gets the event, and one removed in between does not.
     */
    private void notifyListeners(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ImLoginListener listener : loginListeners) {
                    event.fire(listener);
                }
            }
        });
    }

    /**
     * Sends the message in the conversation. On success the conversation list hears of it, with
     * summary as the text shown for the message.
     */
    public void sendMessage(final TIMConversation conversation, TIMMessage message, final String summary,
                            final OnImSendListener listener) {
        // The listener may be null, and then the send result is dropped but the success event is
        // still posted. Each outcome runs on the main thread through the handler.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(final int code, final String desc) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSendResult(desc, false);
                            // Both callbacks fire for every result: onSendResult with the SDK's
                            // error text, onResult with the peer id.
                            listener.onResult(conversation.getPeer(), false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final TIMMessage sent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The peer id serves as the conversation id, with the caller's summary as
                        // the message text and the sent message's timestamp. This is posted before
                        // the listener is told.
                        EventBus.getDefault().post(new ConversationEvent(conversation.getPeer(), summary, sent.timestamp()));
                        if (listener != null) {
                            listener.onSendResult(null, true);
                            listener.onResult(conversation.getPeer(), true);
                        }
                    }
                });
            }
        });
    }
}
