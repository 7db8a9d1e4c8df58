/*
 * Asks the Facebook Graph API for the current user's friends, sends their Facebook ids to the
 * app's server to find which of them are app users, and lists those users under their Facebook
 * names. The progress dialog opened before the Graph request is dismissed on each path that
 * follows: no friends, server success, server error code, or request failure. The invite button
 * opens a Facebook share dialog for the app's invite link. Its outcome comes back through
 * callbackManager, which onActivityResult feeds.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.common.SocialCallbackHolder;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.user.adapter.FacebookFriendAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.TopBar;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private FacebookFriendAdapter friendsAdapter;
    private TopBar topBar;
    private TextView label;
    private View emptyView;
    private View inviteButton;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Disposed in onDestroy so a late server reply is not delivered to a destroyed activity.
     */
    private Disposable friendsDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
        topBar.setTitleText(getString(R.string.sp_facebook_friends));
        label = (TextView) findViewById(R.id.label);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        friendsAdapter = new FacebookFriendAdapter(this);
        recyclerView.setAdapter(friendsAdapter);

        emptyView = findViewById(R.id.empty_result);
        inviteButton = findViewById(R.id.invite);
        inviteButton.setOnClickListener(this);

        // Created here so onActivityResult has a manager to forward to, even before the share
        // dialog is set up.
        callbackManager = CallbackManager.Factory.create();
        loadFacebookFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (friendsDisposable != null) {
            friendsDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_facebook_friends;
    }

    private void loadFacebookFriends() {
        final ProgressDialog progressDialog = DialogUtil.showDialog(this, getString(R.string.sp_requesting_facebook_friends));

        GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {

            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {

                // With no friends returned, the server is never called and the empty view is
                // shown.
                if (array == null || array.length() == 0) {
                    DialogUtil.dismissDialog(progressDialog);
                    ToastUtil.showCenteredToast(FacebookFriendsActivity.this, getString(R.string.sp_no_facebook_friends_in_midenix));
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                // friends holds indexed request parameters. For example, two friends give the keys
                // socialiteUserIds[0] and socialiteUserIds[1]. namesByFacebookId maps each
                // Facebook id to that friend's display name.
                final Map<String, String> friends = new HashMap<>();
                final Map<String, String> namesByFacebookId = new HashMap<>();

                for (int i = 0; i < array.length(); i++) {
                    // An entry missing id or name throws JSONException and is skipped, but i still
                    // advances, so the parameter indexes keep a gap where that entry would have
                    // been.
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("name");

                        friends.put("socialiteUserIds[" + i + "]", id);
                        namesByFacebookId.put(id, name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The server call runs on the io scheduler and its callbacks run on the main
                // thread. The returned disposable is kept so onDestroy can cancel it.
                friendsDisposable = ServiceManager.INS.getMideNixService().getFacebookFriends(friends)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<UserListResponse>() {

                    @Override
                    public void onResponse(ServerResponse<UserListResponse> response) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (response.getCode() == 0) {
                            ArrayList<FollowAbleUser> users = response.getData().getUsers();
                            if (!ValidationUtils.isNonEmptyCollection(users)) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                for (FollowAbleUser user : users) {
                                    // A user whose id is not in namesByFacebookId gets a null name.
                                    user.setFacebookName(namesByFacebookId.get(user.getSocialiteUserId()));
                                }
                                friendsAdapter.setUsers(users);

                                // length is the number of digits in the count, for example 2 for
                                // 12 users. The colour span covers characters 15 up to 15 + length
                                // of the formatted label, so it marks the count only when the
                                // resource text places the count at offset 15.
                                int length = String.valueOf(users.size()).length();
                                SpannableString spannableString = new SpannableString(getString(R.string.sp_add_friends_count, users.size()));
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7200")), 15, 15 + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                label.setText(spannableString);
                            }

                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            ToastUtil.showCenteredToast(FacebookFriendsActivity.this, getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {

                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        emptyView.setVisibility(View.VISIBLE);
                        DialogUtil.dismissDialog(progressDialog);
                        ToastUtil.showCenteredToast(FacebookFriendsActivity.this, getString(R.string.sp_request_error));
                    }
                });

            }
        });

        graphRequest.executeAsync();
    }

    @Override
    public void onClick(View view) {
        // The back button is matched by id and the invite button by reference.
        if (view.getId() == R.id.left_btn) {
            finish();
        } else if (view == inviteButton) {
            initShareDialog();
            shareInvite();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the Facebook SDK deliver the share dialog's outcome to the
        // callback registered on callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initShareDialog() {
        // The dialog is built once. At that point callbackManager is replaced with a new instance,
        // and the share callback is registered on that new one.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            callbackManager = CallbackManager.Factory.create();
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {
                    // The success toast appears only when the SDK reports a post id.
                    if (result.getPostId() != null) {
                        ToastUtil.showCenteredToast(FacebookFriendsActivity.this, getString(R.string.sp_share_success));
                    }
                }

                @Override
                public void onCancel() {
                    ToastUtil.showCenteredToast(FacebookFriendsActivity.this, getString(R.string.sp_share_cancel));
                }

                @Override
                public void onError(FacebookException error) {
                    ToastUtil.showCenteredToast(FacebookFriendsActivity.this, getString(R.string.sp_share_error));
                }
            });
        }
    }

    private void shareInvite() {
        if (shareDialog == null) {
            return;
        }

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(R.string.sp_app_invite_url, "com.karaoke.boomsing"))).build();

        shareDialog.show(shareLinkContent);
        // The same callbackManager is also stored in the shared SocialCallbackHolder instance.
        SocialCallbackHolder.getInstance().setCallbackManager(callbackManager);
    }
}
