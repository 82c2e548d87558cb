package com.miladex.billing;

import com.android.billingclient.api.Purchase;
import com.miladex.base.AppPrefs;

import org.apache.commons.lang3.StringUtils;

/**
 * One plan record: the tier (0 none, 1 silver, 2 gold, 3 platinum/titanium), the period (0 none,
 * 1 monthly, 2 yearly), the code it came from and whether it came from a Google Play purchase.
 * Payment-server licences use plan codes "&lt;s|g|p|t&gt;-&lt;m|y&gt;-..." (RecurlyManager.getPlanCode);
 * Play purchases use SKUs "&lt;tier&gt;_&lt;monthly|yearly&gt;&lt;key&gt;".
 */
public class PurchaseStore {
    final int tier;
    final int period;
    final String code;
    final boolean fromPurchase;

    PurchaseStore(int tier, int period, String code, boolean fromPurchase) {
        this.tier = tier;
        this.period = period;
        this.code = code == null ? "" : code;
        this.fromPurchase = fromPurchase;
    }

    /** The payment server's licence saved by RecurlyManager.saveRecurlyPlan. */
    public static PurchaseStore loadLicense(boolean fromPurchase) {
        String code = AppPrefs.getMainPrefs().getString("PREF_RECURLY_LICENSE", "");
        PurchaseStore store = fromLicense(code);
        return new PurchaseStore(store.tier, store.period, store.code, fromPurchase);
    }

    /** Parses a payment-server plan code, e.g. "g-m-a2" is gold monthly; blank or unknown is no plan. */
    public static PurchaseStore fromLicense(String planCode) {
        if (StringUtils.isBlank(planCode)) {
            return new PurchaseStore(0, 0, "", false);
        }
        String[] parts = planCode.trim().toLowerCase().split("-");
        int tier;
        switch (parts[0]) {
            case "s":
                tier = 1;
                break;
            case "g":
                tier = 2;
                break;
            case "p":
            case "t":
                tier = 3;
                break;
            default:
                tier = 0;
        }
        int period = 0;
        if (tier > 0 && parts.length > 1) {
            period = "m".equals(parts[1]) ? 1 : "y".equals(parts[1]) ? 2 : 0;
        }
        return new PurchaseStore(tier, period, planCode, false);
    }

    /** A Google Play purchase; only a purchased (not pending) one gives a tier. */
    public static PurchaseStore fromPurchase(Purchase purchase) {
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || purchase.getSkus().isEmpty()) {
            return new PurchaseStore(0, 0, "", true);
        }
        String sku = purchase.getSkus().get(0);
        int tier = PurchaseManager.getPlanLimit(sku);
        if (!BillingManager.isSilver(sku) && !BillingManager.isGold(sku)
                && !BillingManager.isPlatinum(sku) && !BillingManager.isTitanium(sku)) {
            tier = 0;
        }
        int period = tier == 0 ? 0 : BillingManager.isMonthly(sku) ? 1 : 2;
        return new PurchaseStore(tier, period, sku, true);
    }

    public int getTierValue() {
        return tier;
    }

    public int getPeriod() {
        return period;
    }

    public String getCode() {
        return code;
    }

    public boolean isFromPurchase() {
        return fromPurchase;
    }

    /** Same tier and period as the given plan code ("g-m-a2" matches a licence "g-m-a"). */
    public boolean matchesPlan(String planCode) {
        PurchaseStore other = fromLicense(planCode);
        return tier > 0 && tier == other.tier && period == other.period;
    }

    @Override
    public String toString() {
        return "PurchaseStore{" + code + " tier " + tier + " period " + period + (fromPurchase ? " play" : "") + "}";
    }
}
