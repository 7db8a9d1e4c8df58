package server;

import com.dalvotix.bean.ImSignatureBean;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's IM service, at the server's root: the signature with which a user logs into IM, and
 * whether one user may write to another.
 */
final class ImApi {

    static final int IM_REFUSED = 10310;

    private ImApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;
        final byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);

        // The signature is the server's HMAC of the user's id, issued only to the user.
        api.post("login", call -> {
            Store.Account account = call.user();
            if (!account.id().equals(call.need("userId"))) {
                throw new ApiError(AppApi.BAD_REQUEST, "a signature is only for oneself");
            }
            return AppApi.bean(ImSignatureBean.class, "userSig", sign(key, account.id()));
        });

        // A user whose privacy switch privacyUnfollowedMsg is off takes messages only from the
        // users they follow.
        api.post("can-send-im", call -> {
            Store.Account sender = call.user();
            if (!sender.id().equals(call.need("sender"))) {
                throw new ApiError(AppApi.BAD_REQUEST, "one writes only as oneself");
            }
            Store.Account receiver = store.account(call.need("receiver"));
            if (receiver == null) {
                throw new ApiError(UserApi.NO_SUCH_USER, "no such user");
            }
            if (!receiver.conf.getPrivacyUnfollowedMsg() && !receiver.followings.containsKey(sender.id())) {
                throw new ApiError(IM_REFUSED, "this user takes messages only from the users they follow");
            }
            return null;
        });
    }

    private static String sign(byte[] key, String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(userId.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
