/*
 * Shows a web page in a WebView with a title bar, back and share buttons. onCreate reads the "url"
 * and "title" extras, loads the url through buildUrlWithSource, enables JavaScript, and exposes a
 * "webInject" bridge object to the page. Links the page opens are routed by the WebViewClient: web
 * links reload in place with the source marker, the app's own schemes open inside the app unless
 * the link allows redirecting, and other schemes go to an outside app. Titles set by the page come
 * back through the bridge and are applied on the main thread by the handler field. Sharing goes
 * through ShareController with a Facebook ShareDialog created on first use.
 */
package com.dalvotix.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.player.IjkMediaServiceHelper;
import com.dalvotix.view.share.ShareController;
import com.midenix.songengine.lrc.gl.ArrayUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleView;
    private String pageUrl;
    private String pageTitle;
    /**
     * Message code sent by the bridge's setTitle and checked in handleMessage.
     */
    private int titleMessageWhat = 0x01;

    /**
     * Null until initShareDialog first runs, and the same dialog is reused after that.
     */
    private ShareDialog shareDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton = (ImageView) findViewById(R.id.id_backBtn);
        shareButton = (ImageView) findViewById(R.id.id_shareBtn);
        titleView = (TextView) findViewById(R.id.id_title);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageUrl = extras.getString("url");
            pageTitle = extras.getString("title");

        }

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.webView);

        if (pageUrl != null) {
            webView.loadUrl(buildUrlWithSource(pageUrl));
        }

        if (pageTitle != null) {
            titleView.setText(pageTitle);
        }

        webView.getSettings().setDefaultTextEncodingName("utf-8"); //设置默认支持utf-8
        webView.getSettings().setJavaScriptEnabled(true); //设置支持js语言的触发机制
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets an https page load http resources. The setting only
            // exists from Lollipop on, hence the version check.
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // For pages on the listed API hosts, cookies are accepted and every stored cookie is
        // removed. The sync then pushes that change to storage.
        if (pageUrl != null && (pageUrl.contains("api.alpha.example")
                || pageUrl.contains("api.beta.example")
                || pageUrl.contains("api.gamma.example"))) {
            CookieSyncManager.createInstance(webView.getContext());

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieManager.getInstance().removeAllCookie();
            cookieManager.getCookie(pageUrl);

            CookieSyncManager.getInstance().sync();
        }

        // Bridge methods are called from page JavaScript on a WebView background thread, not the
        // main thread. That is why setTitle posts a Message instead of touching titleView
        // directly.
        webView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void setTitle(String jsParam) {
                // Null or empty titles are ignored, so the current title stays.
                if (jsParam != null && !jsParam.isEmpty()) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("title", jsParam);
                    msg.what = titleMessageWhat;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

            }

            @JavascriptInterface
            public String getUser() {
                Gson gson = new Gson();
                // Returns the session user as JSON, or an empty string when nobody is signed in.
                if (UserSession.getInstance().getUser() != null) {
                    String userJson = gson.toJson(UserSession.getInstance().getUser());
                    return userJson;
                }

                return "";
            }

            @JavascriptInterface
            public boolean isLogin() {
                return UserSession.getInstance().isLoggedIn();
            }

            @JavascriptInterface
            public void share(String url, String title) {
                showShareDialog(url, title);
            }

            @JavascriptInterface
            public void closeMusic() {
                IjkMediaServiceHelper.INS.sendStopBroadcast(WebPageActivity.this);
            }

            @JavascriptInterface
            public String getAppName() {
                return DisplayUtils.getAppName((Context) WebPageActivity.this);
            }

        }, "webInject");

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true from every branch means the WebView never loads a link by itself;
                // each branch decides where the link goes.
                final Uri uri = Uri.parse(url);

                String scheme = uri.getScheme();

                // For this app-link prefix the real target is the "link" query parameter, which is
                // handed to an outside app.
                if (url.startsWith("https://play.app.goo.gl")) {
                    String goolink = uri.getQueryParameter("link");
                    openExternalApp(goolink);
                    return true;
                }

                // http and https links stay in this WebView and pass through buildUrlWithSource,
                // so listed hosts are rewritten and the source marker is added.
                if (scheme.equals("https") || scheme.equals("http")) {
                    view.loadUrl(buildUrlWithSource(url));
                    return true;
                } else {
                    // canRedirectEachOther counts only when its query value is exactly "yes".
                    boolean canRedirectEachOther = ValidationUtils.isNonEmptyString(uri.getQueryParameter("canRedirectEachOther"))
                            && uri.getQueryParameter("canRedirectEachOther").equals("yes");
                    // App schemes are opened inside the app unless redirecting between apps is allowed
                    if (ArrayUtils.INS.contains(new String[]{
                            "midenix", "boomsing","gaaoplus"
                    }, scheme) && !canRedirectEachOther) {
                        try {
                            String midenixUri =  new Uri.Builder()
                                    .scheme("midenix")
                                    .authority(uri.getAuthority())
                                    .path(uri.getPath())
                                    .query(uri.getQuery())
                                    .fragment(uri.getFragment())
                                    .build().toString();

                            String midenixUriStr = URLDecoder.decode(midenixUri);
                            CommonUtils.openSchemeUrl(midenixUriStr, WebPageActivity.this);
                        } catch (Exception e) {

                        }
                    } else if (url.indexOf("://") > -1) {
                        openExternalApp(url);
                    }

                    return true;

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 percent and shows again with the new value whenever another
                // load reports progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.web_page;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers stops JavaScript timers for every WebView in the process, not just this one,
        // and onResume undoes both calls.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the field cleared before the base onDestroy runs.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private void openExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the link in a new task. Failures such as no app being able to handle it are
            // caught and logged, leaving the user on this page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public String buildUrlWithSource(String url) {
        String ret = url;
        if (!ret.contains("http://") && !ret.contains("https://")) return ret;
        if (url.contains("api.alpha.example")
                || url.contains("api.beta.example")
                || url.contains("api.gamma.example")) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

            try {
                URL urlParsed = new URL(url);

                // This URI constructor takes only a host, so any port or user info in the original
                // url is dropped, and the fragment is passed as null.
                URI uri = new URI(urlParsed.getProtocol(), "staging.api.beta.example", urlParsed.getPath(), urlParsed.getQuery(), null);

                // Escapes already present in the url keep their original form.
                String stagingUrl = uri.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");

                // The multi-argument URI constructor always quotes '%' as %25, so "%20" would come
                // out as "%2520"; the replaceAll above turns it back into "%20". If parsing fails,
                // the catch returns the url unchanged and without the marker.
                ret = stagingUrl;
            } catch (Exception e) {
                return ret;
            }

        }

        // Uses indexOf rather than a check on the last parameter, so a marker anywhere in the url
        // stops a second one being added.
        if (ret.indexOf("_source=android") > -1) {
            return ret;
        }

        // A url that already has a query gets "&" unless it already ends in "?" or "&", and a url
        // without a query gets "?".
        if (ret.indexOf("?") > -1) {
            String lastChar = ret.substring(ret.length()-1, ret.length());
            if (!(lastChar.equals("?") || lastChar.equals("&"))) {
                ret += "&";
            }
        } else {
            ret += "?";
        }

        ret += ("_source=android");
        LogUtils.debug("___url1:", ret);
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first, and the key reaches the activity only when there is
        // no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_backBtn:
                finish();
                break;
            case R.id.id_shareBtn:
                // Shares the url from the intent with the marker removed, together with the
                // current title, which the page may have changed through setTitle.
                showShareDialog(getUrlWithoutSource(), getPageTitle());
                break;
            default:
                break;
        }
    }

    private String getUrlWithoutSource() {
        // Removes only the literal marker text; any "?" or "&" in front of it stays.
        return pageUrl.replace("_source=android", "");
    }

    private String getPageTitle() {
        return pageTitle;
    }

    private void showShareDialog(String url, String shareTitle) {
        // The shared text is the title and the url joined by "-". The dialog passed is whatever
        // initShareDialog has built so far, and ShareController's onShare callback creates it on
        // first use.
        new ShareController.ShareBuilder(this, url, ShareController.TYPE_OTHER)
                .setText(shareTitle + "-" + url)
                .setFacebookShareDialog(shareDialog)
                .setShareCallback(new ShareController.ShareCallback() {
                    @Override
                    public void onShare() {
                        initShareDialog();
                    }
                }).setHideInstation(true)
                .build();
    }

    private void initShareDialog() {
        // The guard keeps one dialog and one callback registration per activity.
        if (shareDialog != null) {
            return;
        }
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                CallbackManager.Factory.create(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // A success that carries no post id shows no toast.
                        if (result.getPostId() != null) {
                            ToastUtil.showCenteredToast(WebPageActivity.this, getString(R.string.sp_share_success));
                        }
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.showCenteredToast(WebPageActivity.this, getString(R.string.sp_share_cancel));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtil.showCenteredToast(WebPageActivity.this, getString(R.string.sp_share_error));
                    }
                });
    }

    /**
     * Created on the main thread during construction with no Looper given, so it binds to the main
     * looper and title updates from the bridge run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == titleMessageWhat) {
                Bundle bundle = message.getData();
                // The title is applied only while titleView exists. pageTitle is updated as well,
                // so the share button uses the latest title.
                if (titleView != null){
                    pageTitle = bundle.getString("title", "");
                    titleView.setText(pageTitle);
                }
            }
        }
    };
}
