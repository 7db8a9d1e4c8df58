package server;

import com.dalvotix.bean.BillList;
import com.dalvotix.bean.BoomResponse;
import com.dalvotix.bean.Product;
import com.dalvotix.bean.ProductList;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The users' coins: the products they are sold for (the data file's products, bought through the
 * store or the PayPal page), the bills of every change, and the exchange of the coins of the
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

        // The user's bills, newest first, a page after the bill of the given id.
        api.get("v3/pay/bill/list", call -> {
            List<BillList.Bill> bills = new ArrayList<>(call.user().bills);
            Collections.reverse(bills);
            int from = 0;
            for (int i = 0; call.get("billId") != null && i < bills.size(); i++) {
                if (bills.get(i).getBillId().equals(call.get("billId"))) {
                    from = i + 1;
                }
            }
            return AppApi.bean(BillList.class, "bills",
                    new ArrayList<>(bills.subList(from, Math.min(from + call.getInt("size", 20), bills.size()))));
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
            Product product = null;
            for (Product offered : products(store, "boomcoinProducts")) {
                if (offered.getProductId().equals(call.need("productId"))) {
                    product = offered;
                }
            }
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

    private static List<Product> products(Store store, String seed) {
        List<Product> products = new ArrayList<>();
        for (JsonElement product : store.seed(seed)) {
            products.add(AppApi.GSON.fromJson(product, Product.class));
        }
        return products;
    }
}
