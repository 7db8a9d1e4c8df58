/*
 * Opens the web page screen under Robolectric and checks the URL it loads and what its JavaScript
 * bridge returns. The first test reaches the help page through the settings as a signed-in user.
 * The second opens the screen directly as a guest and also calls buildUrlWithSource on its own.
 * The call helper finds the bridge registered as webInject on the shadow web view and invokes its
 * methods by reflection with string arguments.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.open;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dalvotix.TestApp;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.google.gson.Gson;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The web page screen: the address it loads for the URL it is given and the answers of its
 * JavaScript bridge. Robolectric's web view loads no page, so the page's calls are made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WebPageTest {

    @Test
    public void theHelpPageLoadsMarkedAsTheAppsAndItsBridgeAnswersForTheSignedInUser() throws Exception {
        boot();
        String user = signIn("8040000501", "web-first");
        Activity main = launch();
        tap(main, R.id.tab_me);
        // Waits for the profile to load, so getUser below sees the nickname.
        await("the user's profile", () -> "web-first".equals(UserSession.getInstance().getUser().getNickName()));
        tap(main, R.id.settingBtn);
        tap(next(), R.id.id_feedback);
        Activity page = next();
        WebView web = page.findViewById(R.id.webView);
        // The help URL has no query, so the mark follows a new '?'.
        assertEquals("https://api.service.example/c/page/helpCenter.html?_source=android", shadowOf(web).getLastLoadedUrl());

        assertEquals(true, call(web, "isLogin"));
        // getUser returns the user as JSON, and parsing it lets the id and nickname be checked
        // together.
        User shown = new Gson().fromJson((String) call(web, "getUser"), User.class);
        assertEquals(user + " web-first", shown.getId() + " " + shown.getNickName());
        assertEquals(page.getString(R.string.app_name), call(web, "getAppName"));
        // setTitle changes the screen's title view, which is checked after a wait.
        call(web, "setTitle", "Help with singing");
        await("the page's title", () -> text(page, R.id.id_title).equals("Help with singing"));
    }

    @Test
    public void theAddressIsMarkedOnceAndAGuestIsNotSignedIn() throws Exception {
        boot();
        Activity page = open(new Intent(launch(), WebPageActivity.class).putExtra("url", "https://example.org/a?b=1"));
        WebPageActivity web = (WebPageActivity) page;
        // A URL that already has a query gets the mark appended with '&'.
        assertEquals("https://example.org/a?b=1&_source=android", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // A URL ending in '?' gets no extra '&'.
        assertEquals("https://example.org/a?_source=android", web.buildUrlWithSource("https://example.org/a?"));
        // A URL that already has the mark is returned unchanged, so the mark appears only once.
        assertEquals("https://example.org/a?_source=android", web.buildUrlWithSource("https://example.org/a?_source=android"));
        // This host is replaced by the staging host before the mark is added.
        assertEquals("https://staging.api.beta.example/page?x=1&_source=android", web.buildUrlWithSource("https://api.alpha.example/page?x=1"));
        // A midenix: link is returned as it is, with no mark.
        assertEquals("midenix://ranks", web.buildUrlWithSource("midenix://ranks"));
        assertEquals(false, call(page.findViewById(R.id.webView), "isLogin"));
        // With no user signed in, getUser returns an empty string and isLogin returns false.
        assertEquals("", call(page.findViewById(R.id.webView), "getUser"));
    }

    /**
     * What the page gets when its script calls the bridge's method.
     */
    private static Object call(WebView web, String method, String... arguments) throws Exception {
        // Looks up the object the web view registered under webInject.
        Object bridge = shadowOf(web).getJavascriptInterface("webInject");
        Class<?>[] types = new Class<?>[arguments.length];
        // Every parameter is taken as a String, so the method is found by its name and argument
        // count.
        Arrays.fill(types, String.class);
        Method answer = bridge.getClass().getMethod(method, types);
        // setAccessible lets the call go through even if the bridge class is not public.
        answer.setAccessible(true);
        // The cast passes each string as its own argument; with no strings, a no-argument method
        // is called.
        return answer.invoke(bridge, (Object[]) arguments);
    }
}
