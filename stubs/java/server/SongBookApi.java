package server;

import com.dalvotix.bean.Banner;
import com.dalvotix.bean.BannerData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The song book: its banners, each an image of the data folder that links to a web page ("url")
 * or into the app ("native").
 */
final class SongBookApi {

    private SongBookApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/banners", call -> {
            ArrayList<Banner> banners = new ArrayList<>();
            for (JsonElement seed : store.seed("banners")) {
                JsonObject banner = seed.getAsJsonObject().deepCopy();
                banner.addProperty("image", Store.fileUrl(banner.get("image").getAsString()));
                banners.add(AppApi.GSON.fromJson(banner, Banner.class));
            }
            return AppApi.bean(BannerData.class, "banners", banners);
        });
    }
}
