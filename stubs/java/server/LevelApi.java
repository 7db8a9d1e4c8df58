package server;

import com.dalvotix.bean.SingerLevel;
import com.dalvotix.bean.WealthLevel;
import com.dalvotix.bean.WealthRankResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The users' levels: the singer level by the popularity of their works, the wealth level by the
 * coins they spent, each against its table of the data file (singerLevels, wealthLevels: ascending
 * thresholds, the first at 0), and the ranks of the users who spent coins, today or ever.
 */
final class LevelApi {

    private LevelApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/hierarchy/userHierarchyInfo", call -> {
            Store.Account account = user(store, call);
            List<SingerLevel.HierarchyBean> table = new ArrayList<>();
            for (JsonElement seed : levels(store, "singerLevels")) {
                table.add(AppApi.GSON.fromJson(seed, SingerLevel.HierarchyBean.class));
            }
            int at = reached(store, "singerLevels", "popularity", account.popularity);
            long next = next(store, "singerLevels", "popularity", at);
            return AppApi.bean(SingerLevel.class, "logo", table.get(at).getLogo(), "popularity", account.popularity,
                    "gapPopularity", (int) (next < 0 ? 0 : next - account.popularity), "hierarchy", table);
        });

        api.get("v3/hierarchy/userWealthInfo", call -> {
            Store.Account account = user(store, call);
            long spent = spent(account, null);
            List<WealthLevel.WealthLevelBean> table = new ArrayList<>();
            for (JsonElement seed : levels(store, "wealthLevels")) {
                table.add(AppApi.GSON.fromJson(seed, WealthLevel.WealthLevelBean.class));
            }
            int at = reached(store, "wealthLevels", "consumeCoins", spent);
            long next = next(store, "wealthLevels", "consumeCoins", at);
            return AppApi.bean(WealthLevel.class, "icon", table.get(at).getIcon(), "logo", table.get(at).getLogo(),
                    "name", table.get(at).getName(), "consumeCoins", spent, "gapCoins", next < 0 ? 0 : next - spent,
                    "hierarchy", table);
        });

        // The users who spent coins today ("daily") or ever ("total"), most first, a page after
        // the rank of the given id.
        api.get("v3/hierarchy/wealthRank", call -> {
            String type = call.need("type");
            if (!type.equals("daily") && !type.equals("total")) {
                throw new ApiError(AppApi.BAD_REQUEST, "type is daily or total");
            }
            String day = type.equals("daily") ? LocalDate.now().toString() : null;
            List<Store.Account> spenders = new ArrayList<>();
            for (Store.Account account : store.accounts()) {
                if (spent(account, day) > 0) {
                    spenders.add(account);
                }
            }
            spenders.sort((a, b) -> Long.compare(spent(b, day), spent(a, day)));
            int from = call.get("rankId") == null ? 0 : Integer.parseInt(call.get("rankId"));
            ArrayList<WealthRankResponse.RankUser> ranks = new ArrayList<>();
            for (int i = from; i < Math.min(from + call.getInt("size", 20), spenders.size()); i++) {
                Store.Account account = spenders.get(i);
                WealthRankResponse.RankUser rank = AppApi.bean(WealthRankResponse.RankUser.class, "rankId",
                        String.valueOf(i + 1), "wealthHierarchyIcon", level(store, "wealthLevels", "consumeCoins",
                                spent(account, null)).get("icon").getAsString());
                rank.setId(account.id());
                rank.setNickName(account.profile.getNickName());
                rank.setAvatar(account.profile.getAvatar());
                ranks.add(rank);
            }
            return AppApi.bean(WealthRankResponse.class, "ranks", ranks);
        });
    }

    /**
     * Coins the user spent on the day (yyyy-MM-dd), or ever for null.
     */
    static long spent(Store.Account account, String day) {
        if (day != null) {
            return account.spentOn.getOrDefault(day, 0L);
        }
        long total = 0;
        for (long coins : account.spentOn.values()) {
            total += coins;
        }
        return total;
    }

    /**
     * The level of the table that the value reached.
     */
    static JsonObject level(Store store, String table, String threshold, long value) {
        return levels(store, table).get(reached(store, table, threshold, value)).getAsJsonObject();
    }

    private static Store.Account user(Store store, ApiCall call) throws ApiError {
        Store.Account account = store.account(call.need("userId"));
        if (account == null) {
            throw new ApiError(UserApi.NO_SUCH_USER, "no such user");
        }
        return account;
    }

    private static List<JsonElement> levels(Store store, String table) {
        List<JsonElement> levels = store.seed(table);
        for (int i = 0; i < levels.size(); i++) {
            JsonObject level = levels.get(i).getAsJsonObject().deepCopy();
            level.addProperty("icon", Store.fileUrl(level.get("icon").getAsString()));
            level.addProperty("logo", Store.fileUrl(level.get("logo").getAsString()));
            levels.set(i, level);
        }
        return levels;
    }

    private static int reached(Store store, String table, String threshold, long value) {
        List<JsonElement> levels = store.seed(table);
        int at = 0;
        while (at + 1 < levels.size() && levels.get(at + 1).getAsJsonObject().get(threshold).getAsLong() <= value) {
            at++;
        }
        return at;
    }

    /**
     * The threshold of the level after the given one, or -1 at the top.
     */
    private static long next(Store store, String table, String threshold, int at) {
        List<JsonElement> levels = store.seed(table);
        return at + 1 < levels.size() ? levels.get(at + 1).getAsJsonObject().get(threshold).getAsLong() : -1;
    }
}
