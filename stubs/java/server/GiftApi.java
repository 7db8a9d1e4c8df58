package server;

import com.dalvotix.bean.Gift;
import com.dalvotix.bean.GiftData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts users give, from the data file (gifts): each with its worth in coins, the popularity
 * it brings, and its pictures, files of the server.
 */
final class GiftApi {

    private GiftApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/gifts/lists", call -> {
            List<Gift> gifts = new ArrayList<>();
            for (JsonElement seed : store.seed("gifts")) {
                JsonObject gift = seed.getAsJsonObject().deepCopy();
                JsonObject icon = gift.getAsJsonObject("icon");
                icon.addProperty("big", Store.fileUrl(icon.get("big").getAsString()));
                JsonObject animation = gift.getAsJsonObject("animation");
                animation.addProperty("giftUrl", Store.fileUrl(animation.get("giftUrl").getAsString()));
                gifts.add(AppApi.GSON.fromJson(gift, Gift.class));
            }
            return AppApi.bean(GiftData.class, "gifts", gifts);
        });
    }
}
