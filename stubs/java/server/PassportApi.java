package server;

import com.dalvotix.bean.LoginResponse;
import com.dalvotix.bean.MobileSource;
import com.dalvotix.bean.ThirdLoginResponse;

/**
 * Accounts and sessions: sign-in with mobile and password (the app's own system), through the
 * login SDK (its ticket) and through Facebook, sign-out, a number bound to an account, and the
 * passwords.
 *
 * The sign-in services themselves are not rebuilt: the login SDK's ticket and Facebook's access
 * token are taken as their services' word, and a Facebook token stands for one Facebook user.
 */
final class PassportApi {

    static final int WRONG_CODE = 10002;
    static final int NOT_REGISTERED = 10103;
    static final int WRONG_OLD_PASSWORD = 10104;
    static final int MOBILE_BOUND = 10105;
    static final int WRONG_PASSWORD = 10130;

    private PassportApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        // Which system knows the number: "tudc" (signed up through the login SDK), "mobile" (the
        // app's own) or "" (none).
        api.get("v3/user/mobile-source", call -> {
            Store.Account account = store.accountByMobile(call.get("countryCode"), call.need("mobile"));
            return AppApi.bean(MobileSource.class, "source", account == null ? "" : account.mobileSource);
        });

        // The app's own system: a number of the login SDK is not registered here (the app then
        // tries the SDK, which holds its password).
        api.post("v3/passport/login", call -> {
            Store.Account account = ownAccount(store, call);
            if (account.password == null || !account.password.equals(call.get("password"))) {
                throw new ApiError(WRONG_PASSWORD, "wrong number or password");
            }
            return signIn(call, account);
        });

        // The login SDK has signed the number in (or up): the account of the number is made on its
        // first sign-in; the password stays the SDK's.
        api.post("v3/passport/tudc/login", call -> {
            String countryCode = call.get("countryCode");
            String mobile = call.need("mobile");
            call.need("password");
            call.need("tudcTicket");
            Store.Account account = store.accountByMobile(countryCode, mobile);
            if (account == null) {
                account = store.newAccount();
                account.countryCode = countryCode;
                account.mobile = mobile;
                account.mobileSource = "tudc";
                account.profile.setMobile(mobile);
            }
            if (account.tudcOpenid == null) {
                account.tudcOpenid = "tudc" + account.id();
            }
            account.profile.setPwdSet(true);
            return signIn(call, account);
        });

        api.post("v3/passport/socialite/{thirdName}/login", call -> {
            String thirdName = call.get("thirdName");
            String token = call.need("userAccessToken");
            Store.Account account = store.accountBySocialite(thirdName, token);
            if (account == null) {
                account = store.newAccount();
                account.socialite.put(thirdName, token);
            }
            if (account.tudcOpenid == null && call.get("tudcTicket") != null) {
                account.tudcOpenid = "tudc" + account.id();
            }
            call.signIn(account);
            return AppApi.bean(ThirdLoginResponse.ThirdLoginData.class, "userId", account.id(),
                    "nickname", account.profile.getNickName(), "avatar", account.profile.getAvatar(),
                    "tudcOpenid", account.tudcOpenid, "isNewUser", !account.completed);
        });

        api.get("v3/passport/logout", call -> {
            call.signOut();
            return null;
        });

        api.post("v3/verification/password-reset/captcha", call -> {
            Store.Account account = ownAccount(store, call);
            store.sendCode("password-reset", account.countryCode, account.mobile);
            return null;
        });

        api.post("v3/user/password/reset", call -> {
            Store.Account account = ownAccount(store, call);
            String password = call.need("password");
            if (!store.useCode("password-reset", account.countryCode, account.mobile, call.get("code"))) {
                throw new ApiError(WRONG_CODE, "wrong verification code");
            }
            account.password = password;
            account.profile.setPwdSet(true);
            return null;
        });

        // A number for the app's own system (of an account made through Facebook): a code to the
        // number, then the number with that code; a number that an account has is refused.
        api.post("v3/verification/mobile-bind/captcha", call -> {
            call.user();
            String countryCode = call.get("countryCode");
            String mobile = call.need("mobile");
            if (store.accountByMobile(countryCode, mobile) != null) {
                throw new ApiError(MOBILE_BOUND, "this number is bound to an account");
            }
            store.sendCode("mobile-bind", countryCode, mobile);
            return null;
        });

        api.post("v3/user/mobile/bind", call -> {
            Store.Account account = call.user();
            String countryCode = call.get("countryCode");
            String mobile = call.need("mobile");
            if (store.accountByMobile(countryCode, mobile) != null) {
                throw new ApiError(MOBILE_BOUND, "this number is bound to an account");
            }
            if (!store.useCode("mobile-bind", countryCode, mobile, call.get("code"))) {
                throw new ApiError(WRONG_CODE, "wrong verification code");
            }
            account.countryCode = countryCode;
            account.mobile = mobile;
            account.mobileSource = "mobile";
            account.profile.setMobile(mobile);
            return null;
        });

        // The first password of an account that has none (one made through Facebook).
        api.post("v3/user/password/init", call -> {
            Store.Account account = call.user();
            account.password = call.need("password");
            account.profile.setPwdSet(true);
            return null;
        });

        api.post("v3/user/password/update", call -> {
            Store.Account account = call.user();
            String password = call.need("password");
            if (account.password == null || !account.password.equals(call.get("oldPassword"))) {
                throw new ApiError(WRONG_OLD_PASSWORD, "wrong old password");
            }
            account.password = password;
            return null;
        });
    }

    /**
     * The account whose number (countryCode, mobile) the app's own system holds.
     */
    private static Store.Account ownAccount(Store store, ApiCall call) throws ApiError {
        Store.Account account = store.accountByMobile(call.get("countryCode"), call.need("mobile"));
        if (account == null || !"mobile".equals(account.mobileSource)) {
            throw new ApiError(NOT_REGISTERED, "this number is not registered");
        }
        return account;
    }

    private static LoginResponse.DataBean signIn(ApiCall call, Store.Account account) {
        call.signIn(account);
        return AppApi.bean(LoginResponse.DataBean.class, "userId", account.id(),
                "tudcOpenid", account.tudcOpenid, "isNewUser", !account.completed);
    }
}
