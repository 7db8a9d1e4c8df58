package server;

import com.dalvotix.bean.CommonInfo;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.NationalitiesResponse;
import com.dalvotix.bean.PayPalBean;
import com.dalvotix.bean.StartupResponse;
import com.dalvotix.bean.UpdateBean;
import com.dalvotix.ormlite.model.Advertisement;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app asks at its start: the startup settings (session state, update, PayPal, ads), the
 * nationalities and the signed-in user's common info (the counts of what is new in the user's
 * message lists, push topics).
 */
final class StartupApi {

    private StartupApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        // The app's start and the push token's refresh: the device's alias is kept for the user.
        // Ads run from startTimestamp to stopTimestamp, in seconds; their images are files of the
        // server.
        api.post("v3/startup", call -> {
            Store.Account account = call.account();
            if (account != null && call.get("alias") != null) {
                account.pushAlias = call.get("alias");
            }
            StartupResponse.DataBean answer = new StartupResponse.DataBean();
            answer.setLogged(account != null);
            StartupResponse.DataBean.UserBean user = new StartupResponse.DataBean.UserBean();
            user.setIsNewUser(account != null && !account.completed);
            answer.setUser(user);
            answer.setUpdate(update(store, call.header("X-Version")));
            JsonObject payPal = store.data.getAsJsonObject("payPal");
            PayPalBean payPalBean = new PayPalBean();
            payPalBean.setOpen(payPal.get("open").getAsBoolean());
            payPalBean.setUrl(Store.fileUrl(payPal.get("url").getAsString()));
            answer.setPayPal(payPalBean);
            List<Advertisement> ads = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement seed : store.seed("ads")) {
                Advertisement ad = AppApi.GSON.fromJson(seed, Advertisement.class);
                if (ad.getEndTime() < now || (ad.getNeedLogin() && account == null)) {
                    continue;
                }
                ad.setImgUrl(Store.fileUrl(ad.getImgUrl()));
                if (ad.getSpecImages() != null) {
                    HashMap<String, String> images = new HashMap<>();
                    for (Map.Entry<String, String> image : ad.getSpecImages().entrySet()) {
                        images.put(image.getKey(), Store.fileUrl(image.getValue()));
                    }
                    ad.setSpecImages(images);
                }
                ads.add(ad);
            }
            answer.setAds(ads);
            return answer;
        });

        api.get("v3/nationalities", call -> {
            NationalitiesResponse.NationalitieData answer = new NationalitiesResponse.NationalitieData();
            ArrayList<Nationalitie> nationalities = new ArrayList<>();
            for (JsonElement seed : store.seed("nationalities")) {
                nationalities.add(AppApi.GSON.fromJson(seed, Nationalitie.class));
            }
            answer.setNationalities(nationalities);
            return answer;
        });

        api.get("v3/user/common-info", call -> {
            Store.Account account = call.user();
            CommonInfo info = new CommonInfo();
            info.setFeedCounts(MessageApi.counts(account));
            List<String> topics = new ArrayList<>();
            for (JsonElement topic : store.seed("topics")) {
                topics.add(topic.getAsString());
            }
            info.setBindTopics(topics);
            return info;
        });
    }

    /**
     * The update the client of this version is told of: forced below the minimum version,
     * recommended below the latest one.
     */
    private static UpdateBean update(Store store, String clientVersion) {
        JsonObject seed = store.data.getAsJsonObject("update");
        String version = clientVersion == null ? "0" : clientVersion;
        UpdateBean update = new UpdateBean();
        update.setForceUpdate(Store.compareVersions(version, seed.get("minimumVersion").getAsString()) < 0);
        update.setRecommendUpdate(Store.compareVersions(version, seed.get("version").getAsString()) < 0);
        update.setUrlForce(seed.get("urlForce").getAsBoolean());
        UpdateBean.UpdateTipsBean tips = new UpdateBean.UpdateTipsBean();
        tips.setVersion(seed.get("version").getAsString());
        tips.setTips(seed.get("tips").getAsString());
        tips.setUrl(seed.get("url").getAsString());
        tips.setApkUrl(Store.fileUrl(seed.get("apk").getAsString()));
        update.setUpdateTips(tips);
        return update;
    }
}
