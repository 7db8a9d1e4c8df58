package server;

import com.dalvotix.bean.BillList;
import com.dalvotix.bean.BoomResponse;
import com.dalvotix.bean.PayOrder;
import com.dalvotix.bean.PayResult;
import com.dalvotix.bean.Product;
import com.dalvotix.bean.ProductList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The users' coins: the products they are sold for (the data file's products, bought through the
 * store, which the server checks against the orders it made, or the PayPal page), the bills of every change, and the exchange of the coins of the
 * user's wallet at the partner whose sign-in the app offers ("boom coins", of the data file's
 * boomcoinProducts) for coins here. That wallet belongs to the user's number there: a user
 * without a number has none, and one never charged has no balance.
 */
final class CoinApi {

    static final int BIND_MOBILE = 10106;
    static final int NEVER_CHARGED = 11001;
    static final int TOO_FEW_BOOM_COINS = 11002;

    private CoinApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.get("v3/pay/product/list", call -> {
            return AppApi.bean(ProductList.class, "products", products(store, "products"));
        });

        // An order of a product for the store's purchase flow: the purchase the store makes for
        // it carries the order's payload.
        api.post("v3/pay/order/create", call -> {
            Store.Account account = call.user();
            String productId = call.need("productId");
            if (product(store, "products", productId) == null) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such product");
            }
            String payload = UUID.randomUUID().toString();
            account.orders.put(payload, productId);
            return AppApi.bean(PayOrder.class, "developerPayload", payload);
        });

        // The store's purchases (a JSON array of its purchase data): one that pays an open order
        // of the user for its product gives the product's worth in coins, once.
        api.post("v3/pay/order/validate", call -> {
            Store.Account account = call.user();
            JsonArray products = new JsonArray();
            for (JsonElement element : call.json().getAsJsonArray()) {
                JsonObject purchase = element.getAsJsonObject();
                String productId = purchase.get("productId").getAsString();
                String payload = purchase.has("developerPayload") ? purchase.get("developerPayload").getAsString() : "";
                boolean paid = productId.equals(account.orders.get(payload)) && purchase.get("purchaseState").getAsInt() == 0;
                Product product = product(store, "products", productId);
                int worth = paid ? product.getWorth() : 0;
                if (paid) {
                    account.orders.remove(payload);
                    store.credit(account, worth, product.getTitle());
                }
                JsonObject valid = new JsonObject();
                valid.addProperty("productId", productId);
                valid.addProperty("status", (paid ? PayResult.Status.success : PayResult.Status.fail).ordinal());
                valid.addProperty("gotGold", worth);
                products.add(valid);
            }
            JsonObject result = new JsonObject();
            result.addProperty("currentGold", account.profile.getGold());
            result.add("products", products);
            return AppApi.GSON.fromJson(result, PayResult.class);
        });

        // The user's bills, newest first, a page after the bill of the given id.
        api.get("v3/pay/bill/list", call -> {
            List<BillList.Bill> bills = new ArrayList<>(call.user().bills);
            Collections.reverse(bills);
            return AppApi.bean(BillList.class, "bills", new ArrayList<>(
                    AppApi.after(bills, BillList.Bill::getBillId, call.get("billId"), call.getInt("size", 20))));
        });

        api.get("v3/boomcoin/products", call -> {
            Store.Account account = wallet(call.user());
            return AppApi.bean(ProductList.class, "products", products(store, "boomcoinProducts"),
                    "boomCoins", account.boomCoins);
        });

        // Takes the product's price (its priceAmountMicros, in boom coins) from the wallet and
        // gives its worth in coins.
        api.post("v3/boomcoin/exchange", call -> {
            Store.Account account = wallet(call.user());
            Product product = product(store, "boomcoinProducts", call.need("productId"));
            if (product == null) {
                throw new ApiError(AppApi.BAD_REQUEST, "no such product");
            }
            if (account.boomCoins < product.getPriceAmountMicros()) {
                throw new ApiError(TOO_FEW_BOOM_COINS, "not enough boom coins");
            }
            account.boomCoins -= product.getPriceAmountMicros().intValue();
            store.credit(account, product.getWorth(), product.getTitle());
            BoomResponse answer = new BoomResponse();
            answer.setBoomCoins(account.boomCoins);
            answer.setGainGold(product.getWorth());
            answer.setTotalCoins(account.profile.getGold());
            return answer;
        });

        // The exchanges are credited as they are made, so the check finds the user's orders in
        // order and answers the balances as they stand.
        api.get("v3/boomcoin/order/check", call -> {
            Store.Account account = wallet(call.user());
            return AppApi.bean(BoomResponse.class, "orderWell", true, "boomCoins", account.boomCoins,
                    "totalCoins", account.profile.getGold());
        });
    }

    /**
     * The account, if it has a wallet at the partner with a balance.
     */
    private static Store.Account wallet(Store.Account account) throws ApiError {
        if (account.mobile == null) {
            throw new ApiError(BIND_MOBILE, "bind a number first");
        }
        if (account.boomCoins == null) {
            throw new ApiError(NEVER_CHARGED, "no boom coins charged yet");
        }
        return account;
    }

    private static Product product(Store store, String seed, String productId) {
        JsonObject product = store.seed(seed, "productId", productId);
        return product == null ? null : AppApi.GSON.fromJson(product, Product.class);
    }

    private static List<Product> products(Store store, String seed) {
        List<Product> products = new ArrayList<>();
        for (JsonElement product : store.seed(seed)) {
            products.add(AppApi.GSON.fromJson(product, Product.class));
        }
        return products;
    }
}
