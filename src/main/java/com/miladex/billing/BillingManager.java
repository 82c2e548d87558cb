/*
 * Wraps one Google Play Billing client for subscriptions. When connection setup succeeds, it loads
 * owned subscriptions and prices. Price details are cached by SKU, and each successful price load
 * posts PricesUpdatedEvent. An active purchase, from the initial query or from a later purchase
 * update, goes to PurchaseCache. SKU names join a tier prefix, a period word and a per-tier plan
 * key from a static array that setPlanCodes replaces. Launching a purchase needs cached details
 * for that SKU, so it works only after a price query has returned it.
 */
package com.miladex.billing;

import android.app.Activity;
import android.content.Context;

import app.billing.PurchaseCache;
import app.cybrook.trackview.R;
import app.navigation.DialogFactory;
import app.navigation.Logger;
import analytics.Analytics;
import dialogs.AlertDialogBuilder;
import events.EventBus;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.miladex.base.TrackViewApp;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing: connects, reads the owned subscription (through PurchaseCache into
 * PurchaseManager), reads the prices and starts the purchase flow. SKUs are
 * "&lt;silver|gold|platinum|titanium&gt;_&lt;monthly|yearly&gt;&lt;plan key&gt;"; the plan keys per tier come
 * from remote config "price_plan" ("silver:gold:top", e.g. "4:4:1").
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Created lazily on the first getInstance call, using the application context.
     */
    private static BillingManager instance;
    /**
     * Index 0 is silver, 1 is gold and 2 is shared by platinum and titanium. Until setPlanCodes
     * fills them, the SKUs end with an empty key, as in "silver_monthly".
     */
    static String[] planKeys = new String[]{"", "", ""};

    private final BillingClient client;
    /**
     * Filled only by queryPrices. Entries are overwritten per SKU and never removed, so SKUs from
     * earlier plan keys stay cached.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    private BillingManager(Context context) {
        // Passing this as the listener routes purchase results to onPurchasesUpdated.
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.e("billing setup %d", billingResult.getResponseCode());
                // Purchases and prices are loaded only on an OK setup; any other code is just
                // logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                    queryPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.e("billing disconnected");
            }
        });
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager(TrackViewApp.getInstance());
        }
        return instance;
    }

    public boolean isReady() {
        return client.isReady();
    }

    public static boolean isSilver(String sku) {
        return sku != null && sku.startsWith("silver_");
    }

    public static boolean isGold(String sku) {
        return sku != null && sku.startsWith("gold_");
    }

    public static boolean isPlatinum(String sku) {
        return sku != null && sku.startsWith("platinum_");
    }

    public static boolean isTitanium(String sku) {
        return sku != null && sku.startsWith("titanium_");
    }

    public static boolean isMonthly(String sku) {
        // Matches anywhere in the SKU: "gold_monthly4" is monthly, and "gold_yearly4" is not.
        return sku != null && sku.contains("_monthly");
    }

    /** The key that ends a tier's SKU, by its prefix ("silver_", "gold_", else the top tier); the same for both periods. */
    public static String getPlanKey(String tierPrefix, boolean monthly) {
        if ("silver_".equals(tierPrefix)) return planKeys[0];
        if ("gold_".equals(tierPrefix)) return planKeys[1];
        // Any other prefix, including "platinum_" and "titanium_", gets the third key.
        return planKeys[2];
    }

    /** Remote "price_plan", "silver:gold:top"; blank keeps the current keys. */
    public void setPlanCodes(String plan) {
        if (StringUtils.isBlank(plan)) return;
        // For example, "4:4:1" sets the keys to "4", "4" and "1". "4" alone sets only silver and
        // keeps the others, and parts beyond three are ignored.
        String[] parts = plan.trim().split(":");
        for (int i = 0; i < planKeys.length && i < parts.length; i++) {
            planKeys[i] = parts[i].trim();
        }
        // Prices are re-queried so the cache holds details under the new SKU names.
        if (isReady()) queryPrices();
    }

    static List<String> allSkus() {
        List<String> skus = new ArrayList<>();
        // Yields eight SKUs. With keys "4", "4", "1" they run from "silver_monthly4" and
        // "silver_yearly4" to "titanium_monthly1" and "titanium_yearly1".
        for (String tier : new String[]{"silver_", "gold_", "platinum_", "titanium_"}) {
            skus.add(tier + "monthly" + getPlanKey(tier, true));
            skus.add(tier + "yearly" + getPlanKey(tier, false));
        }
        return skus;
    }

    void queryPurchases() {
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            // A null result from findActive is still passed on, so having no active subscription
            // is reported too. A failed query changes nothing.
            PurchaseCache.handlePurchase(findActive(purchases));
        });
    }

    static Purchase findActive(List<Purchase> purchases) {
        if (purchases == null) return null;
        // The first PURCHASED entry wins, in the order Play returns them. Pending purchases are
        // skipped.
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) return p;
        }
        return null;
    }

    void queryPrices() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(allSkus())
                .setType(BillingClient.SkuType.SUBS).build();
        client.querySkuDetailsAsync(params, (result, list) -> {
            // On failure the previous cache stays and no event is posted.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) return;
            for (SkuDetails d : list) {
                skuDetails.put(d.getSku(), d);
            }
            // Posted after every successful query, even one that returned no details.
            EventBus.post(new PurchaseManager.PricesUpdatedEvent());
        });
    }

    /** The Play price of a SKU, "" when Play has not given one. */
    public String getPrice(String sku) {
        SkuDetails d = skuDetails.get(sku);
        return d == null ? "" : d.getPrice();
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        SkuDetails d = skuDetails.get(sku);
        // Details are absent until prices have loaded, or when the plan keys changed to SKUs Play
        // does not know.
        if (d == null) {
            Analytics.logError("ERR_BILLING", "NoSku " + sku);
            TrackViewApp.showErrorToast(R.string.billing_unavailable);
            return;
        }
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(d).build());
        // Only a launch failure is handled here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Analytics.logError("ERR_BILLING", "Launch" + result.getResponseCode());
            TrackViewApp.showErrorToast(R.string.billing_unavailable);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Purchase purchase = findActive(purchases);
            // Unlike queryPurchases, a null is not passed on, so an update without an active
            // purchase leaves PurchaseCache as it was.
            if (purchase != null) PurchaseCache.handlePurchase(purchase);
        } else {
            // Any non-OK code, including a user cancel, is logged with the code appended.
            Analytics.logError("ERR_BILLING", "Purchase" + billingResult.getResponseCode());
        }
    }

    /** The device is in private mode: explain it (a gold feature). */
    public void showPrivateModeDialog(Activity activity) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(R.string.private_mode);
        builder.setMessage(R.string.private_mode_text);
        builder.setPositiveButton(R.string.ok, null);
        builder.showIn(activity);
    }

    /** The device was hidden from the list: explain it. */
    public void showHiddenModeDialog(Activity activity) {
        // Built like the private-mode dialog; only the title and message resources differ.
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setTitle(R.string.hidden_mode);
        builder.setMessage(R.string.hidden_mode_text);
        builder.setPositiveButton(R.string.ok, null);
        builder.showIn(activity);
    }
}
