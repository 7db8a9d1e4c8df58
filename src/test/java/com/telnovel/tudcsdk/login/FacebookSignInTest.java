/*
 * Drives a Facebook sign-in through TudcLoginManager without a real Facebook app. The test catches
 * the login activity the manager starts, builds the result intent Facebook would send back, and
 * feeds it to onActivityResult. It then waits on the main looper for the listener events and
 * checks that the SDK now holds a valid ticket.
 */
package com.telnovel.tudcsdk.login;

import static com.telnovel.tudcsdk.SdkTests.await;
import static com.telnovel.tudcsdk.SdkTests.logout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.telnovel.tudcsdk.SdkTests;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    /**
     * What Facebook's login activity hands back when the user allows the sign-in (its result
     * class is internal to the Facebook SDK).
     */
    public static Intent facebookAllows(Intent loginRequest, String userId, String token) throws Exception {
        // Takes the login request that the Facebook SDK put into the intent it started, because
        // the result has to be built for that same request object.
        Parcelable request = loginRequest.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Creates a token for the given user id and token string under the app id the Facebook SDK
        // is set up with; the remaining constructor arguments are left null.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        // Looks up the method by the request's runtime class, so no internal Facebook type has to
        // be named at compile time.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // The factory is not public, so reflection access must be switched on before invoke. The
        // static call passes null as its target.
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, accessToken));
    }

    @Test
    public void signsInWithTheFacebookTokenAndGetsAnSdkTicket() throws Exception {
        SdkTests.startSdk(null);
        // Signs out any account left from an earlier test, so the ticket checked at the end must
        // come from this sign-in.
        logout();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();
        TudcLoginManager.getInstance().loginWithFacebook(activity, new Callbacks.LoginListener() {
            @Override
            public void onLoginStart(String openId, String token) {
                events.add("start " + openId + " " + token);
            }

            @Override
            public void onLoginSuccess(String st, String nickname, String avatar) {
                events.add("success " + nickname + " " + !st.isEmpty());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                events.add("failed " + code);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        });

        // loginWithFacebook should have started Facebook's login activity for a result; its
        // request code has to be passed back unchanged.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Returns RESULT_OK with the built result, as if the user had allowed the sign-in.
        TudcLoginManager.getInstance().onActivityResult(login.requestCode, Activity.RESULT_OK,
                facebookAllows(login.intent, "10001", "fb-token-1"));

        // onLoginStart comes first, and success or failure follows after the server replies on the
        // main looper. Two events therefore means the flow has finished.
        await("sign-in", () -> events.size() == 2);
        // Start reports the Facebook user id and token. On success the nickname is the user id
        // "10001" and the ticket is non-empty.
        assertEquals(Arrays.asList("start 10001 fb-token-1", "success 10001 true"), events);
        assertTrue(TudcLoginManager.getInstance().hasValidTgt(false));
    }
}
