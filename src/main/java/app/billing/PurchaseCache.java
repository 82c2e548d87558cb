/*
 * Keeps the last known purchase in memory and in preferences so that, when the store reports none,
 * the saved one can still be handed to PurchaseManager for a limited time. handlePurchase saves
 * any purchase it is given; given null, it passes on null when nothing is cached, clears the cache
 * once it is too old, and otherwise reuses the cached copy.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.billing.PurchaseManager;

import analytics.Analytics;
import app.navigation.Logger;

public class PurchaseCache {
    private static Purchase cachedPurchase = AppPrefs.getCachedPurchase();
    // How long a cached purchase may stand in for a missing one (49 hours, none in debug mode)
    private static Long cacheTtlMs = AppConfig.isDebugMode ? 0L : 176400000L;

    public static void handlePurchase(Purchase purchase) {
        if (purchase != null) {
            storePurchase(purchase);
            return;
        }
        if (PurchaseCache.cachedPurchase == null) {
            PurchaseManager.getInstance().setPurchase(null);
        } else if (PurchaseCache.isCacheExpired()) {
            PurchaseCache.storePurchase(null);
        } else {
            Logger.e("Use cache purchase: " + PurchaseCache.cachedPurchase);
            PurchaseManager.getInstance().setPurchase(PurchaseCache.cachedPurchase);
            // An auto-renewing purchase that had to be filled in from the cache is logged as an
            // error with its order id and the last email.
            if (PurchaseCache.cachedPurchase.isAutoRenewing()) {
                Analytics.logError("ERR_PURCHASE_MISSING", PurchaseCache.cachedPurchase.getOrderId() + " " + AppPrefs.getLastEmail());
            }
        }
    }

    private static boolean isCacheExpired() {
        Long time = AppPrefs.getCachedPurchaseTime();
        // With the release TTL, a purchase saved at time T is still reused up to T plus 49 hours;
        // in debug mode it counts as expired as soon as the clock passes T.
        return System.currentTimeMillis() > time + cacheTtlMs;
    }

    private static void storePurchase(Purchase purchase) {
        cachedPurchase = purchase;
        AppPrefs.saveCachedPurchase(purchase);
        PurchaseManager.getInstance().setPurchase(purchase);
    }
}
