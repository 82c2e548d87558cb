package com.miladex.billing;

import android.app.Activity;

import app.billing.RecurlyManager;
import app.cybrook.trackview.R;
import app.navigation.Logger;
import app.navigation.Navigator;
import events.EventBus;

import com.android.billingclient.api.Purchase;
import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;

import org.apache.commons.lang3.StringUtils;

/**
 * The paid state. Tiers: 0 free, 1 silver, 2 gold, 3 the top tier (platinum or titanium). Two
 * sources give a tier: the Google Play purchase (setPurchase) and the payment server's licence
 * (prefs written by RecurlyManager.saveRecurlyPlan, read by refreshSubscription). Right after a
 * web payment a temporary plan from the return link stands in for the licence until the server
 * confirms (setRecurlySubscription). The higher of the two sources counts.
 *
 * Device caps: "XThreshold" is the number of devices the tier below X covers, so silverThreshold
 * (remote "free_device") is the free cap, goldThreshold silver's, platinumThreshold gold's and
 * titaniumThreshold the top tier's (the table's device row shows them in that order).
 */
public class PurchaseManager {
    public static final int TIER_FREE = 0;
    public static final int TIER_SILVER = 1;
    public static final int TIER_GOLD = 2;
    public static final int TIER_TOP = 3;

    public static int silverThreshold = 3;
    public static int goldThreshold = 5;
    public static int platinumThreshold = 10;
    public static int titaniumThreshold = 20;
    /** Device cap per tier, index = tier. */
    static int[] tierCaps = new int[]{3, 5, 10, 20};

    public static class SubscriptionChangedEvent {
        /** The tier after the change (getTier()). */
        public final int tier;

        public SubscriptionChangedEvent(int tier) {
            this.tier = tier;
        }
    }

    public static class PricesUpdatedEvent {
    }

    private static PurchaseManager instance;

    /** The payment-server plan: the temporary plan while one is set, else the saved licence. Never null. */
    public PurchaseStore recurlySubscription;
    private PurchaseStore license;
    private PurchaseStore temporaryPlan;
    private PurchaseStore googleSubscription = new PurchaseStore(0, 0, "", true);

    private PurchaseManager() {
        license = PurchaseStore.loadLicense(false);
        recurlySubscription = license;
    }

    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    /** Rebuilds the caps after a threshold changed (remote config sets silverThreshold). */
    public static void buildTierCaps() {
        tierCaps = new int[]{silverThreshold, goldThreshold, platinumThreshold, titaniumThreshold};
    }

    /** How many devices the current tier covers. */
    public static int getDeviceLimit() {
        return tierCaps[getInstance().getTier()];
    }

    /** The tier HD video needs (the top tier's column has the HD row). */
    public static int getHdVideoTier() {
        return TIER_TOP;
    }

    /** Tier of a Play SKU: 1 silver, 2 gold, 3 platinum/titanium (and any other SKU). */
    public static int getPlanLimit(String sku) {
        if (BillingManager.isSilver(sku)) return TIER_SILVER;
        if (BillingManager.isGold(sku)) return TIER_GOLD;
        return TIER_TOP;
    }

    /** True when buying this SKU starts with a free trial: only for users who never had a plan. */
    public static boolean canUseFeature(String sku) {
        return StringUtils.isNotEmpty(sku) && getInstance().isTrialAvailable();
    }

    public boolean isTrialAvailable() {
        return isUnsubscribed() && !AppPrefs.getMainPrefs().getBoolean("PREF_HAD_PLAN", false);
    }

    /** Features by key: "c_prt" private mode and "c_pinp" PIN protection need gold, "c_hd" HD video the top tier. */
    public boolean isFeatureAllowed(String key) {
        int tier = getTier();
        switch (key) {
            case "c_prt":
            case "c_pinp":
                return tier >= TIER_GOLD;
            case "c_hd":
                return tier >= getHdVideoTier();
            default:
                return tier > TIER_FREE;
        }
    }

    public int getTier() {
        return Math.max(recurlySubscription.getTierValue(), googleSubscription.getTierValue());
    }

    public int getRecurlyTier() {
        return recurlySubscription.getTierValue();
    }

    public boolean isUnsubscribed() {
        return getTier() == TIER_FREE;
    }

    /** Neither the saved licence nor a Play purchase is paid (a temporary plan doesn't count). */
    public boolean hasNoActivePlan() {
        return license.getTierValue() == 0 && googleSubscription.getTierValue() == 0;
    }

    /** The source that gives the current tier; a Play purchase wins a tie. */
    public PurchaseStore getSubscription() {
        if (googleSubscription.getTierValue() > 0
                && googleSubscription.getTierValue() >= recurlySubscription.getTierValue()) {
            return googleSubscription;
        }
        return recurlySubscription;
    }

    public String getPlanCode() {
        return getSubscription().getCode();
    }

    /** 0 none, 1 monthly, 2 yearly. */
    public int getPeriod() {
        return getSubscription().getPeriod();
    }

    /** Whether the device at this list position is covered by the current tier. */
    public boolean canShowTier(int position) {
        return position < getDeviceLimit();
    }

    /** The lowest tier that covers the device at this position (0-based), at most the top tier. */
    public int tierForCount(int position) {
        for (int tier = TIER_SILVER; tier <= TIER_TOP; tier++) {
            if (position < tierCaps[tier]) return tier;
        }
        return TIER_TOP;
    }

    /** The upgrade promo is for users with a payment-server account below the top tier. */
    public boolean canUseSubscription() {
        return RecurlyManager.hasRecurlyUser() && getTier() < TIER_TOP;
    }

    public String getPrice(String sku) {
        return BillingManager.getInstance().getPrice(sku);
    }

    public int getTierIcon(int tier) {
        switch (tier) {
            case TIER_SILVER:
                return R.drawable.silver_big;
            case TIER_GOLD:
                return R.drawable.gold_big;
            case TIER_TOP:
                return DeviceFeatures.isCustomRom() ? R.drawable.platinum_big : R.drawable.titanium_big;
            default:
                return 0;
        }
    }

    public int getTierLabel(int tier) {
        switch (tier) {
            case TIER_SILVER:
                return R.string.silver;
            case TIER_GOLD:
                return R.string.gold;
            case TIER_TOP:
                return DeviceFeatures.isCustomRom() ? R.string.platinum : R.string.titanium;
            default:
                return R.string.free_plan;
        }
    }

    public int getPeriodLabel(int period) {
        return period == 1 ? R.string.monthly : R.string.yearly;
    }

    /** The temporary plan after a web payment; null goes back to the saved licence. */
    public void setRecurlySubscription(PurchaseStore store) {
        temporaryPlan = store;
        refreshSubscription();
    }

    public void setPurchase(Purchase purchase) {
        googleSubscription = PurchaseStore.fromPurchase(purchase);
        refreshSubscription();
    }

    /** Reloads the licence, merges the sources and tells the screens. */
    public void refreshSubscription() {
        license = PurchaseStore.loadLicense(false);
        recurlySubscription = temporaryPlan != null && temporaryPlan.getTierValue() > license.getTierValue()
                ? temporaryPlan : license;
        if (!hasNoActivePlan()) {
            AppPrefs.saveBoolToMain("PREF_HAD_PLAN", true);
        }
        Logger.e("refreshSubscription tier %d %s", getTier(), getSubscription());
        EventBus.post(new SubscriptionChangedEvent(getTier()));
    }

    /** Sign-out: forget this account's purchase and licence. */
    public void reset() {
        AppPrefs.saveStringToMain("PREF_RECURLY_LICENSE", "");
        AppPrefs.saveBoolToMain("PREF_HAD_PLAN", false);
        googleSubscription = new PurchaseStore(0, 0, "", true);
        temporaryPlan = null;
        refreshSubscription();
    }

    /** Play purchases are managed on Google Play, payment-server plans on the server's manage page. */
    public void openSubscriptionManagement(Activity activity) {
        PurchaseStore subscription = getSubscription();
        if (subscription.isFromPurchase()) {
            Navigator.openUrl(activity, "https://play.google.com/store/account/subscriptions?sku="
                    + subscription.getCode() + "&package=" + activity.getPackageName());
        } else {
            Navigator.openUrl(activity, RecurlyManager.getInstance().getManageUrl());
        }
    }
}
