/*
 * Runs the phone-account flows of TudcLoginManager against the local server: init, SMS code,
 * registration, password login and change, account lookup, ticket state and the error codes. Every
 * call answers through an SdkTests.Answer that records one result as text, and expect waits on the
 * main looper for it. Each test takes a fresh number from newPhone so that accounts made by other
 * tests do not interfere.
 */
package com.telnovel.tudcsdk.login;

import static com.telnovel.tudcsdk.SdkTests.CC;
import static com.telnovel.tudcsdk.SdkTests.logout;
import static com.telnovel.tudcsdk.SdkTests.newPhone;
import static com.telnovel.tudcsdk.SdkTests.register;
import static com.telnovel.tudcsdk.SdkTests.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telnovel.tudcsdk.SdkTests;
import com.telnovel.tudcsdk.SdkTests.Answer;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TudcLoginManagerTest {

    /**
     * The singleton is shared with SdkTests.register, so both act on the same signed-in state.
     */
    private final TudcLoginManager manager = TudcLoginManager.getInstance();

    @Before
    public void startSdk() throws Exception {
        // Runs before every test, so the SDK and server are up without a callback; later tests in
        // the same run reuse that state.
        SdkTests.startSdk(null);
    }

    @Test
    public void initStartsTheCoreAndReportsSuccess() throws Exception {
        Answer init = new Answer();
        // Starts again, this time with a callback, so the init result itself can be checked.
        SdkTests.startSdk(new TudcSdk.InitCallback() {
            @Override
            public void onInitSuccess() {
                init.onSuccess();
            }

            @Override
            public void onInitError(String[] error) {
                // Maps an init error to "failure -1" with the error strings joined.
                init.onFailure(-1, String.join(",", error));
            }
        });
        init.expect("ok");
        assertTrue(TudcSdk.getInitSuccess());
        assertNotNull(MidCoreWrapper.getTudcCenter());
    }

    @Test
    public void sendsAnSmsCodeToThePhone() {
        String phone = newPhone();
        Answer sent = new Answer();
        manager.sendSmsCode(phone, CC, sent);
        sent.expect("ok");
        // The code is read from the "tudc" log line the core writes for this number.
        assertEquals(6, smsCode(phone).length());
    }

    @Test
    public void registersWithPhoneCodeAndPasswordAndSignsIn() {
        String phone = newPhone();
        Answer sent = new Answer();
        manager.sendSmsCode(phone, CC, sent);
        sent.expect("ok");
        Answer registered = new Answer();
        manager.registerWithPhone(phone, CC, "secret1", smsCode(phone), "googleplay", registered);
        // Registration also signs in, which is why a ticket and the nickname are available right
        // after it.
        registered.expect("ok");
        assertFalse(registered.st.isEmpty());
        // The nickname of a phone account is the phone number itself.
        assertEquals(phone, registered.nickname);
        assertTrue(manager.hasValidTgt(false));
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        String phone = newPhone();
        register(phone, "secret1");
        // register leaves the account signed in, so it is logged out to test a fresh password
        // login.
        logout();
        Answer login = new Answer();
        manager.loginWithPassword(phone, CC, "secret1", login);
        login.expect("ok");
        assertFalse(login.st.isEmpty());
        assertEquals(phone, login.nickname);
    }

    @Test
    public void changesThePasswordOfTheSignedInAccount() {
        String phone = newPhone();
        register(phone, "secret1");
        Answer changed = new Answer();
        // Works on the account signed in by register, checking the old password.
        manager.changePassword("secret1", "secret2", changed);
        changed.expect("ok");
        logout();
        Answer login = new Answer();
        manager.loginWithPassword(phone, CC, "secret2", login);
        login.expect("ok");
    }

    @Test
    public void tellsWhetherAnAccountExists() {
        String phone = newPhone();
        register(phone, "secret1");
        Answer registered = new Answer();
        manager.checkAccountExists(phone, CC, registered);
        registered.expect("exists true");
        Answer unknown = new Answer();
        manager.checkAccountExists(newPhone(), CC, unknown);
        unknown.expect("exists false");
    }

    @Test
    public void theTicketHoldsFromLoginUntilLogout() {
        String phone = newPhone();
        register(phone, "secret1");
        logout();
        assertFalse(manager.hasValidTgt(false));
        Answer login = new Answer();
        manager.loginWithPassword(phone, CC, "secret1", login);
        login.expect("ok");
        assertTrue(manager.hasValidTgt(false));
        logout();
        assertFalse(manager.hasValidTgt(false));
    }

    @Test
    public void onlyTheCodeSentToTheNumberRegistersItAndANumberRegistersOnce() {
        String phone = newPhone();
        Answer sent = new Answer();
        manager.sendSmsCode(phone, CC, sent);
        sent.expect("ok");
        String code = smsCode(phone);
        // Picks a six-digit code that cannot be the one sent.
        String wrong = code.equals("000000") ? "000001" : "000000";
        Answer refused = new Answer();
        manager.registerWithPhone(phone, CC, "secret1", wrong, "googleplay", refused);
        // A wrong code is refused with 110003.
        refused.expect("failure 110003");
        Answer otherNumber = new Answer();
        manager.registerWithPhone(newPhone(), CC, "secret1", code, "googleplay", otherNumber);
        // A real code sent to another number is also 110003, so codes are bound to their number.
        otherNumber.expect("failure 110003");
        Answer registered = new Answer();
        manager.registerWithPhone(phone, CC, "secret1", code, "googleplay", registered);
        registered.expect("ok");
        Answer again = new Answer();
        manager.registerWithPhone(phone, CC, "secret1", code, "googleplay", again);
        // The code was accepted once, and registering the same number again gives 110004.
        again.expect("failure 110004");
    }

    @Test
    public void wrongPasswordsAreRefused() {
        String phone = newPhone();
        register(phone, "secret1");
        Answer wrongOld = new Answer();
        manager.changePassword("secret9", "secret2", wrongOld);
        // A wrong old password gives 112005 and leaves secret1 in place.
        wrongOld.expect("failure 112005");
        logout();
        Answer login = new Answer();
        manager.loginWithPassword(phone, CC, "secret2", login);
        // secret2 was never set, so password login fails with 110001 and issues no ticket.
        login.expect("failure 110001");
        assertFalse(manager.hasValidTgt(false));
    }

    @Test
    public void anUnknownAccountCannotLogIn() {
        Answer login = new Answer();
        manager.loginWithPassword(newPhone(), CC, "secret1", login);
        // A number that was never registered gives 110002.
        login.expect("failure 110002");
    }

    @Test
    public void aRequestThatIsNotIssuedFailsAtOnce() {
        Answer sent = new Answer();
        manager.sendSmsCode("", CC, sent);
        // No await here: with an empty phone the answer "failure 4100" is already set when
        // sendSmsCode returns.
        assertEquals("failure 4100", sent.text);
    }
}
