/*
 * Covers account flows end to end: sign-up through the login SDK, phone sign-in in the two login
 * systems, Facebook sign-in, setting, changing and resetting passwords, logout, and the session
 * cookie across a restart. The helpers chain into journeys. signUp and ownAccount each boot and
 * launch the app and return a screen that logOut, signIn and submit continue from. sdkCode and
 * serverCode read verification codes, the first from the SDK's "tudc" log and the second from
 * LocalServer's record of sent SMS.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.back;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.item;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.nextOf;
import static com.dalvotix.AppHost.quit;
import static com.dalvotix.AppHost.reply;
import static com.dalvotix.AppHost.returnTo;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.started;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static com.dalvotix.AppHost.tapItem;
import static com.dalvotix.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dalvotix.OtherDevice;
import com.dalvotix.TestApp;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.UserDao;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.utils.PersistentCookieJar;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.community.WorkCardTest;
import com.dalvotix.ui.community.Works;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.telnovel.tudcsdk.login.FacebookSignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import server.LocalServer;

/**
 * Signing up, in and out, and the passwords, from the app's start through its screens, against the
 * server replacement and the login SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SignInTest {

    /**
     * The server and the SDK keep their accounts for the whole run: each test takes new numbers.
     */
    private static int lastNumber = 7030000;

    /**
     * Pre-increment: the first call gives 7030001, and every call gives a new number, so one test
     * can draw several, such as a phone and a nickname.
     */
    private static String number() {
        return String.valueOf(++lastNumber);
    }

    /**
     * The code of the SMS that the login SDK sent last.
     */
    private static String sdkCode() {
        // Starts null and stays null if no log line holds a code.
        String code = null;
        for (ShadowLog.LogItem sms : ShadowLog.getLogsForTag("tudc")) {
            // Each matching line replaces the previous one, so the last SMS wins. The greedy ".* "
            // removes everything up to the last space, so "... your code is 482913" becomes
            // "482913".
            code = sms.msg.contains("your code is") ? sms.msg.replaceAll(".* ", "") : code;
        }
        return code;
    }

    /**
     * The code of the SMS that the server sent last to the number (of the selected country).
     */
    private static String serverCode(String phone) {
        String countryCode = NationalityManager.getInstance().getSelected().getCountryCode();
        // The server sends the SMS asynchronously. It is looked up by the selected country's code
        // and the phone number.
        await("the server's SMS", () -> LocalServer.lastSms(countryCode, phone) != null);
        // All non-digits are stripped, leaving only the code.
        return LocalServer.lastSms(countryCode, phone).replaceAll("\\D", "");
    }

    /**
     * From the app's start, signs up with the number through the login SDK and completes the
     * profile with the nickname and a photo picked from the gallery; returns the MainActivity.
     */
    private static Activity signUp(String phone, String password, String nickname) throws Exception {
        boot();
        Activity home = launch();
        tap(home, R.id.sign_up);
        Activity register = next();
        type(register, R.id.id_mobile, phone);
        tap(register, R.id.id_submit);
        // nextOf skips to the set-password screen, whatever opens between it and the register
        // screen.
        Activity setPass = nextOf(RegisterSetpassActivity.class);
        type(setPass, R.id.id_captcha, sdkCode());
        type(setPass, R.id.id_pass, password);
        tap(setPass, R.id.id_submit);
        // The dialog with sp_tudc_registered must be confirmed before the profile refine screen
        // opens.
        tapInDialog(setPass.getString(R.string.sp_tudc_registered), R.id.dialog_btn_positive);
        Activity refine = nextOf(InfoRefineActivity.class);
        type(refine, R.id.id_nickname, nickname);
        tap(refine, R.id.id_uploadBtn);
        tapItem(refine.getString(R.string.sp_local_album));
        Activity picker = next();
        File photo = new File(refine.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker is answered with RESULT_OK and the PNG's URI, as a user's pick would be.
        reply(picker, started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        returnTo(refine, picker);
        // The latest dialog closing is taken as the upload finishing, so submit sends the profile
        // with the avatar.
        await("the avatar's upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(refine, R.id.id_submit);
        return nextOf(MainActivity.class);
    }

    /**
     * From the app's start, signs in with Facebook as a new user, skips the profile, and on the
     * profile screen binds the number and sets the password: an account of the app's own system.
     * Returns the profile screen.
     */
    private static Activity ownAccount(String phone, String password) throws Exception {
        boot();
        Activity home = launch();
        // "fb" plus the phone gives a Facebook user id unique to this test.
        facebook(home, R.id.facebookContain, "fb" + phone);
        tap(nextOf(InfoRefineActivity.class), R.id.skip);
        Activity main = nextOf(MainActivity.class);
        tap(main, R.id.tab_me);
        // The nickname being set shows the profile has loaded, and only then is the profile screen
        // opened.
        await("the user's profile", () -> UserSession.getInstance().getUser().getNickName() != null);
        tap(main, R.id.id_openProfile);
        Activity profile = next();
        tap(profile, R.id.bindMobileBox);
        Activity bind = next();
        type(bind, R.id.id_mobile, phone);
        // The captcha button makes the server send the SMS that serverCode waits for.
        tap(bind, R.id.id_customCaptcha);
        type(bind, R.id.id_captcha, serverCode(phone));
        tap(bind, R.id.id_submit);
        // The bind screen finishes after the server accepts the code, so the password is set only
        // on an account that already has a number.
        await("the number bound", bind::isFinishing);
        back(profile);
        tap(profile, R.id.setLoginPassBox);
        Activity setPass = next();
        type(setPass, R.id.id_pass, password);
        tap(setPass, R.id.id_submit);
        await("the password set", setPass::isFinishing);
        back(profile);
        return profile;
    }

    /**
     * Taps the Facebook button of the screen; Facebook's own screen signs the user in.
     */
    private static void facebook(Activity screen, int button, String user) throws Exception {
        tap(screen, button);
        Intent login = started();
        // facebookAllows builds the result intent for the login intent that was started, with the
        // given user and a token derived from it.
        reply(screen, login, Activity.RESULT_OK, FacebookSignInTest.facebookAllows(login, user, "token-" + user));
    }

    /**
     * Logs out in the settings; returns the login screen that the app goes back to.
     */
    private static Activity logOut(Activity main) {
        tap(main, R.id.tab_me);
        tap(main, R.id.settingBtn);
        Activity settings = next();
        tap(settings, R.id.id_submit);
        // Logout takes a second tap on the sp_sure item. The app then opens LoginChooseActivity,
        // which is returned.
        tapItem(settings.getString(R.string.sp_sure));
        return nextOf(LoginChooseActivity.class);
    }

    /**
     * Opens the phone sign-in of one system from the login screen and submits the number and
     * password there; returns that screen.
     */
    private static Activity signIn(Activity choose, int system, String phone, String password) {
        tap(choose, system);
        // The system argument is the button id of one login system, and both systems lead to
        // LoginMobileActivity.
        return submit(nextOf(LoginMobileActivity.class), phone, password);
    }

    private static Activity submit(Activity login, String phone, String password) {
        // Returns the same screen so callers can wait for its tip or submit again, as the tests do
        // after a refusal.
        type(login, R.id.id_mobile, phone);
        type(login, R.id.id_pass, password);
        tap(login, R.id.id_submit);
        return login;
    }

    /**
     * Waits for the screen's tip bar to show the text.
     */
    private static void awaitTip(Activity screen, int text) {
        // The resource's text both names the wait and is the text looked for in the tip bar.
        await(screen.getString(text), () -> says(screen.findViewById(R.id.id_customTipBar), screen.getString(text)));
    }

    private static FollowAbleUser serverProfile() {
        return ServiceManager.INS.getMideNixService().getSelfUserInfo().blockingFirst().getData();
    }

    @Test
    public void signUpCompletesTheProfileOnTheServer() throws Exception {
        String nickname = "Ada" + number();
        signUp(number(), "secret12", nickname);

        FollowAbleUser profile = serverProfile();
        // The server's profile must belong to the user the app holds as signed in.
        assertEquals(UserSession.getInstance().getUserId(), profile.getId());
        assertEquals(nickname, profile.getNickName());
        // The avatar is expected to be a file uploaded to LocalServer during sign-up.
        assertTrue(profile.getAvatar().startsWith(LocalServer.ADDRESS + "/files/uploads/"));
    }

    @Test
    public void signsInWithPhoneAndPasswordInBothSystems() throws Exception {
        String phone = number();
        Activity main = signUp(phone, "secret12", "Bo" + phone);
        String userId = UserSession.getInstance().getUserId();

        // Each pass logs out from the current main screen and signs in again through one system.
        // The same user id is expected both times.
        for (int system : new int[]{R.id.login_sing_plus, R.id.login_boom_play}) {
            signIn(logOut(main), system, phone, "secret12");
            // closing the login screen that the logout opened starts a main screen of its own,
            // which may still wait unopened: the one the sign-in starts is opened after it
            await("the sign-in", () -> userId.equals(UserSession.getInstance().getUserId()));
            // main is replaced, so the next pass logs out from the screen the sign-in opened.
            main = nextOf(MainActivity.class);
            assertEquals(userId, serverProfile().getId());
        }
    }

    @Test
    public void signInRefusesAWrongPasswordAnUnknownNumberAndAnEmptyField() throws Exception {
        String phone = number();
        Activity choose = logOut(signUp(phone, "secret12", "Cy" + phone));

        for (int system : new int[]{R.id.login_sing_plus, R.id.login_boom_play}) {
            // A wrong password shows the failure tip, keeps the login screen open and leaves no
            // session, in both systems.
            Activity login = signIn(choose, system, phone, "wrong123");
            awaitTip(login, R.string.sp_mobile_login_failed);
            assertFalse(login.isFinishing());
            assertFalse(UserSession.getInstance().isLoggedIn());
        }
        // An unknown number leads to a dialog offering to create an account; its positive button
        // opens RegisterActivity.
        Activity login = signIn(choose, R.id.login_sing_plus, number(), "secret12");
        tapInDialog(login.getString(R.string.sp_create_account_tip), R.id.dialog_btn_positive);
        assertTrue(next() instanceof RegisterActivity);
        // The login screen is still reachable after that, and an empty password disables its
        // submit button.
        type(login, R.id.id_pass, "");
        assertFalse(login.findViewById(R.id.id_submit).isEnabled());
    }

    @Test
    public void signsInWithFacebook() throws Exception {
        boot();
        Activity home = launch();
        facebook(home, R.id.facebookContain, "fb" + number());

        nextOf(InfoRefineActivity.class);
        assertEquals(serverProfile().getId(), UserSession.getInstance().getUserId());
    }

    @Test
    public void aFacebookRetryReportsToTheScreenThatMadeIt() throws Exception {
        boot();
        Activity home = launch();
        tap(home, R.id.facebookContain);
        // Cancelling Facebook's screen gives a toast with sp_cancel and keeps the user on the
        // start screen.
        reply(home, started(), Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.sp_cancel), ShadowToast.getTextOfLatestToast());

        tap(home, R.id.login);
        Activity choose = next();
        // The retry starts from the login choose screen, not from the start screen that made the
        // first attempt.
        facebook(choose, R.id.login_facebook, "fb" + number());
        nextOf(InfoRefineActivity.class);
        // the new screen heard the result: its "connecting" dialog is gone
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // If the result had reached the earlier screen, the new screen's connecting dialog
            // would still be showing here.
            assertFalse(dialog.isShowing() && says(dialog.getWindow().getDecorView(), choose.getString(R.string.sp_connecting_to_fb)));
        }
    }

    @Test
    public void resetsAForgottenPasswordThroughTheSdk() throws Exception {
        String phone = number();
        Activity choose = logOut(signUp(phone, "secret12", "Di" + phone));
        tap(choose, R.id.login_sing_plus);
        // The forgotten-password path starts from LoginMobileActivity of the login_sing_plus
        // system, and its code is read from the SDK's log.
        tap(next(), R.id.id_forgetPass);
        Activity find = next();
        type(find, R.id.id_mobile, phone);
        tap(find, R.id.id_submit);
        Activity setPass = nextOf(FindPassSetPassActivity.class);
        type(setPass, R.id.id_captcha, sdkCode());
        type(setPass, R.id.id_pass, "newpass34");
        tap(setPass, R.id.id_submit);

        // After the reset, the app returns to LoginMobileActivity. The old password fails and the
        // new one signs in.
        Activity login = submit(nextOf(LoginMobileActivity.class), phone, "secret12");
        awaitTip(login, R.string.sp_mobile_login_failed);
        submit(login, phone, "newpass34");
        nextOf(MainActivity.class);
    }

    @Test
    public void setsAndChangesThePassword() throws Exception {
        String phone = number();
        Activity profile = ownAccount(phone, "first123");
        String userId = UserSession.getInstance().getUserId();
        // The change-password box shows only once the account has a password, which ownAccount has
        // just set.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.modifyPassBox).getVisibility());

        tap(profile, R.id.modifyPassBox);
        Activity modify = next();
        type(modify, R.id.id_oldpass, "first123");
        type(modify, R.id.id_newpass, "second45");
        tap(modify, R.id.id_submit);
        // After the change the app returns to phone login. The new password signs in as the same
        // user.
        submit(nextOf(LoginMobileActivity.class), phone, "second45");
        nextOf(MainActivity.class);
        assertEquals(userId, UserSession.getInstance().getUserId());
    }

    @Test
    public void aChangeInTheSdkRefusesAWrongOldPasswordAndEndsTheOldOne() throws Exception {
        String phone = number();
        Activity main = signUp(phone, "secret12", "Fa" + phone);
        tap(main, R.id.tab_me);
        // the user pulls the profile down: the app fetches it with the number and password state
        ((TwinklingRefreshLayout) main.findViewById(R.id.id_refreshLayout)).startRefresh();
        // The mobile being set shows the refreshed profile has arrived, and only then is the
        // profile screen opened.
        await("the user's profile", () -> UserSession.getInstance().getUser().getMobile() != null);
        tap(main, R.id.id_openProfile);
        tap(next(), R.id.modifyPassBox);
        Activity modify = next();
        type(modify, R.id.id_oldpass, "wrong123");
        type(modify, R.id.id_newpass, "newpass34");
        tap(modify, R.id.id_submit);
        // A wrong old password is refused with sp_oldpass_error_tip, and the screen stays open to
        // be corrected.
        awaitTip(modify, R.string.sp_oldpass_error_tip);

        type(modify, R.id.id_oldpass, "secret12");
        tap(modify, R.id.id_submit);
        // After the change, the old password is refused and the new one signs in.
        Activity login = submit(nextOf(LoginMobileActivity.class), phone, "secret12");
        awaitTip(login, R.string.sp_mobile_login_failed);
        submit(login, phone, "newpass34");
        nextOf(MainActivity.class);
    }

    @Test
    public void aResetInTheAppsOwnSystemRefusesAWrongCodeAndEndsTheOldPassword() throws Exception {
        String phone = number();
        // The reset starts from change password, goes to that screen's forgot link, then to
        // LoginMobileActivity and its own forgot link, and ends on the find screen.
        tap(ownAccount(phone, "first123"), R.id.modifyPassBox);
        tap(next(), R.id.id_forgetPass);
        tap(nextOf(LoginMobileActivity.class), R.id.id_forgetPass);
        Activity find = next();
        type(find, R.id.id_mobile, phone);
        tap(find, R.id.id_submit);
        Activity setPass = nextOf(FindPassSetPassActivity.class);
        // The real code is read once and reused after the wrong code is refused.
        String code = serverCode(phone);
        type(setPass, R.id.id_captcha, code.equals("123456") ? "654321" : "123456"); // not the code sent
        type(setPass, R.id.id_pass, "third678");
        tap(setPass, R.id.id_submit);
        // This screen's tip bar has the id customTipBar, not the id_customTipBar that awaitTip
        // uses, so the refusal is waited for here.
        await("the refusal", () -> says(setPass.findViewById(R.id.customTipBar), "wrong verification code"));

        type(setPass, R.id.id_captcha, code);
        tap(setPass, R.id.id_submit);
        // After the reset, the account's first password is refused and the new one signs in.
        Activity login = submit(nextOf(LoginMobileActivity.class), phone, "first123");
        awaitTip(login, R.string.sp_mobile_login_failed);
        submit(login, phone, "third678");
        nextOf(MainActivity.class);
    }

    @Test
    public void logsOutAndTheServerForgetsTheSession() throws Exception {
        Activity main = signUp(number(), "secret12", "Ed" + number());
        // A jar built on the app's context reads the cookies stored for the API URL. The session
        // must not be empty after sign-up.
        PersistentCookieJar cookies = new PersistentCookieJar(main);
        HttpUrl api = HttpUrl.parse(LocalServer.ADDRESS + "/v3/user/info");
        List<Cookie> session = cookies.loadForRequest(api);
        assertFalse(session.isEmpty());

        // Logging out ends the local session before the cookie is put back.
        logOut(main);
        assertFalse(UserSession.getInstance().isLoggedIn());
        // the old session's cookie, sent again, is refused
        cookies.saveFromResponse(api, session);
        // The server is expected to answer with 10101, not the user's profile.
        assertEquals(10101, ServiceManager.INS.getMideNixService().getSelfUserInfo().blockingFirst().getCode());
    }

    @Test
    public void theSessionOutlivesARestartAfterAnotherHostSetsACookieOfItsName() throws Exception {
        Activity main = signUp(number(), "secret12", "Gil" + number());
        PersistentCookieJar cookies = new PersistentCookieJar(main);
        // Takes the name of the session cookie the app holds for LocalServer.
        String name = cookies.loadForRequest(HttpUrl.parse(LocalServer.ADDRESS + "/v3/user/info")).get(0).name();
        HttpUrl other = HttpUrl.parse("http://other.example/");
        // Another host sets a cookie with the same name. After reload, the app's own cookie for
        // LocalServer must still be used.
        cookies.saveFromResponse(other, Collections.singletonList(Cookie.parse(other, name + "=elsewhere")));
        // the app restarts: its cookies are read back from the preferences
        ReflectionHelpers.setStaticField(PersistentCookieJar.class, "cookieStore", null);
        new PersistentCookieJar(main);
        // With the reloaded cookies the profile request is expected to return code 0.
        assertEquals(0, ServiceManager.INS.getMideNixService().getSelfUserInfo().blockingFirst().getCode());
    }

    @Test
    public void aReturningUserOnANewInstallCommentsUnderTheirNickname() throws Exception {
        String phone = number();
        String nickname = "Flo" + phone;
        Activity main = signUp(phone, "secret12", nickname);
        String userId = UserSession.getInstance().getUserId();
        Activity choose = logOut(main);
        // Another user on another phone publishes a work, and its id is kept to read its comments.
        String workId = Works.published(new OtherDevice(number(), "Singer" + phone).api);
        // a new install: the app's database holds no row of the user
        UserDao.getInstance().deleteById(userId);
        // Signing in again must bring back the user's nickname from the server, because the local
        // row is gone.
        signIn(choose, R.id.login_sing_plus, phone, "secret12");

        // Page 2 of the community lists the other user's work; its card opens the work's detail
        // screen.
        View recent = WorkCardTest.communityPage(nextOf(MainActivity.class), 2);
        WorkCardTest.card(recent, "Singer" + phone).performClick();
        Activity page = nextOf(WorkDetailActivity.class);
        Works.comment(page, "Welcome back");
        // The new comment carries the nickname both on the screen and on the server.
        assertTrue(says(item(page, R.id.id_recyclerview, "Welcome back"), nickname));
        assertEquals(nickname, ServiceManager.INS.getMideNixService().getWorkComments(workId, null).blockingFirst()
                .getData().getComments().get(0).getNickname());
        quit();
    }
}
