package server;

import com.dalvotix.bean.Gift;
import com.dalvotix.bean.GiftData;
import com.dalvotix.bean.GiftUser;
import com.dalvotix.bean.GiftUserData;
import com.dalvotix.bean.UserGift;
import com.dalvotix.bean.UserWorkRank;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gifts users give, from the data file (gifts): each with its worth in coins, the popularity
 * it brings, and its pictures, files of the server. A gift sent to a work costs its sender its
 * worth (a bill, and spending that counts for the wealth levels and ranks) and brings the work's
 * author its popularity (which counts for the singer levels); the senders of a work are ranked
 * by the coins they spent on it.
 */
final class GiftApi {

    static final int TOO_FEW_COINS = 11003;

    private GiftApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/gifts/lists", call -> {
            List<Gift> gifts = new ArrayList<>();
            for (JsonElement seed : store.seed("gifts")) {
                gifts.add(gift(seed.getAsJsonObject()));
            }
            return AppApi.bean(GiftData.class, "gifts", gifts);
        });

        // A number of gifts of one kind to a work, paid from the sender's coins.
        api.post("v3/gifts/sendToWork", call -> {
            Store.Account account = call.user();
            Store.Work work = WorkApi.visible(store, call, call.need("workId"));
            Gift gift = gift(store, call.get("giftId"));
            int number = call.getInt("number", 0);
            if (gift == null || number <= 0) {
                throw new ApiError(AppApi.BAD_REQUEST, "a gift and a number are needed");
            }
            if (account.profile.getGold() < gift.getWorth() * number) {
                throw new ApiError(TOO_FEW_COINS, "not enough coins");
            }
            Store.Deed sent = new Store.Deed(store.nextId("g"), account, work, gift.getId());
            sent.number = number;
            sent.coins = gift.getWorth() * number;
            sent.popularity = gift.getPopularity() * number;
            store.credit(account, -sent.coins, number + " " + gift.getName());
            account.spentOn.merge(LocalDate.now().toString(), (long) sent.coins, Long::sum);
            work.author.popularity += sent.popularity;
            work.gifts.add(sent);
            store.notice(work.author, Store.Notice.GIFT, account, work, null, sent);
            TaskApi.done(account, TaskApi.GIFT);
            return null;
        });

        // The users who sent gifts to a work, most coins first, a page of "size" of those who
        // spent fewer than coinAmount (the last one the client holds; 0 for the first page).
        api.post("v3/gifts/workRank", call -> {
            Store.Work work = WorkApi.visible(store, call, call.need("workId"));
            int below = call.getInt("coinAmount", 0);
            List<GiftUser> users = new ArrayList<>();
            for (GiftUser user : senders(store, work).values()) {
                if ((below <= 0 || user.getGoldNumber() < below) && users.size() < call.getInt("size", 20)) {
                    users.add(user);
                }
            }
            GiftUserData answer = new GiftUserData();
            answer.setUsers(users);
            answer.setWorkId(work.id);
            for (Store.Deed gift : work.gifts) {
                answer.setWorkGiftAmount(answer.getWorkGiftAmount() + gift.number);
                answer.setWorkCoinAmount(answer.getWorkCoinAmount() + gift.coins);
                answer.setWorkGiftPopularity(answer.getWorkGiftPopularity() + gift.popularity);
            }
            answer.setWorkPopularity(answer.getWorkGiftPopularity());
            return answer;
        });

        // The signed-in user's place among the senders of a work (0 coins: none yet).
        api.get("v3/gifts/userWorkRank", call -> {
            Store.Account account = call.user();
            Map<String, GiftUser> senders = senders(store, WorkApi.visible(store, call, call.need("workId")));
            GiftUser own = senders.get(account.id());
            if (own == null) {
                return AppApi.bean(UserWorkRank.class, "rank", 0, "coinAmount", 0, "giftAmount", 0);
            }
            int amount = 0;
            for (UserGift gift : own.getGifts()) {
                amount += gift.getNumber();
            }
            return AppApi.bean(UserWorkRank.class, "rank", new ArrayList<>(senders.keySet()).indexOf(account.id()) + 1,
                    "coinAmount", own.getGoldNumber(), "giftAmount", amount);
        });
    }

    /**
     * A gift of the data file as the app's bean holds it, its pictures as addresses of the server.
     */
    private static Gift gift(JsonObject seed) {
        JsonObject gift = seed.deepCopy();
        JsonObject icon = gift.getAsJsonObject("icon");
        icon.addProperty("big", Store.fileUrl(icon.get("big").getAsString()));
        JsonObject animation = gift.getAsJsonObject("animation");
        animation.addProperty("giftUrl", Store.fileUrl(animation.get("giftUrl").getAsString()));
        return AppApi.GSON.fromJson(gift, Gift.class);
    }

    static Gift gift(Store store, String giftId) {
        JsonObject seed = store.seed("gifts", "id", giftId);
        return seed == null ? null : gift(seed);
    }

    /**
     * The senders of gifts to the work by id, most coins first, each with the coins spent on it
     * and the gifts sent, one entry a gift with their number.
     */
    private static Map<String, GiftUser> senders(Store store, Store.Work work) {
        Map<String, Map<String, UserGift>> sent = new LinkedHashMap<>();
        Map<String, Integer> coins = new LinkedHashMap<>();
        for (Store.Deed deed : work.gifts) {
            Gift kind = gift(store, deed.what);
            UserGift gift = sent.computeIfAbsent(deed.user.id(), id -> new LinkedHashMap<>()).computeIfAbsent(deed.what,
                    id -> AppApi.bean(UserGift.class, "name", kind.getName(), "icon", kind.getIcon()));
            AppApi.set(gift, "number", gift.getNumber() + deed.number);
            coins.merge(deed.user.id(), deed.coins, Integer::sum);
        }
        List<String> ids = new ArrayList<>(coins.keySet());
        ids.sort((a, b) -> Integer.compare(coins.get(b), coins.get(a)));
        Map<String, GiftUser> senders = new LinkedHashMap<>();
        for (String id : ids) {
            Store.Account account = store.account(id);
            senders.put(id, AppApi.bean(GiftUser.class, "userId", id, "nickname", account.profile.getNickName(),
                    "avatar", account.profile.getAvatar(), "goldNumber", coins.get(id),
                    "wealthHierarchyIcon", LevelApi.level(store, "wealthLevels", "consumeCoins",
                            LevelApi.spent(account, null)).get("icon").getAsString(),
                    "gifts", new ArrayList<>(sent.get(id).values())));
        }
        return senders;
    }
}
