/*
 * Hosts the subscription table and sends each purchase to one of two billing back ends. A BuyEvent
 * goes to Recurly when DeviceFeatures.shouldShowAds() is true and to Google billing otherwise. A
 * Recurly payment comes back through a deep link in onNewIntent. That step installs a plan parsed
 * from the URI and schedules a query, a requery and a clearing of that plan on the shared Handler.
 * A PlanQueriedEvent that shows an active plan cancels the pending requery and clear runnables and
 * drops the URI plan.
 */
package com.miladex.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.cybrook.trackview.R;

import analytics.Analytics;
import events.EventBus;
import app.navigation.FragmentUtils;
import app.navigation.Logger;
import app.billing.RecurlyManager;
import tracking.UsageTracker;

import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.base.BaseFragment;
import com.miladex.main.devices.Device;

import java.util.Locale;

public class SubscriptionActivity extends VFragmentActivity {
    /**
     * Static, so it outlives a single activity instance. onActivityResult logs ERR_ALREADY_BUY
     * when another result arrives while it is still set.
     */
    static boolean purchaseDone;

    BaseFragment fragment;
    private Device device = new Device();

    private PurchaseManager planManager = PurchaseManager.getInstance();
    private BillingManager googleBilling = BillingManager.getInstance();
    private RecurlyManager recurlyManager = RecurlyManager.getInstance();

    Handler handler = new Handler();

    boolean purchaseOnResult = false;

    {
        new UsageTracker();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            Analytics.logRecurlyCallback("RECURLY_CALLBACK", RecurlyManager.getInstance().getSource() + " " +  recurlyManager.getPlanFromUri(data));
            Logger.log("SubscriptionActivity.onNewIntent with uri");
            handleRecurlyReturn(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 3001 update the purchase flags, and only when
        // googleBilling reports ready.
        if (requestCode == 3001) {
            if (googleBilling.isReady()) {
                if (purchaseDone) {
                    Analytics.logError("ERR_ALREADY_BUY", purchaseOnResult + " " + purchaseDone);
                }
                purchaseOnResult = true;
                purchaseDone = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setupContent() {
        fragment = new SubscriptionTableFragment();
        FragmentUtils.replaceFragment(SubscriptionActivity.this, fragment);
        // Registered here and unregistered in onDestroy, so the subscriber is live for the
        // activity's lifetime.
        EventBus.register(busSubscriber);
    }

    private void initToolbar() {
        getSupportActionBar().setTitle(R.string.subscription);
        device.name = AppPrefs.getLastUsername();
        _toolbarUser.setVisibility(View.VISIBLE);
        _toolbarUser.setText(device.name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupContent();
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If a Recurly payment is still marked as awaiting when the activity starts, the flag is
        // cleared so this happens once. A plan re-check is then scheduled 10000 ms (10 s) later.
        if (recurlyManager.awaitingPayment) {
            recurlyManager.awaitingPayment = false;
            handler.postDelayed(requeryRunnable, 10000);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(busSubscriber);
        super.onDestroy();
    }

    void handleRecurlyReturn(Uri uri) {
        // A URI that is not a payment result is logged and closes the activity without touching
        // plan state.
        if (!recurlyManager.isPaymentResult(uri)) {
            Analytics.logError("ERR_RECURLY", "WRONG_URL");
            finish();
            return;
        }
        recurlyManager.awaitingPayment = false;
        TrackViewApp.showErrorToast(R.string.thanks_for_purchase_plan);
        // The plan parsed from the URI becomes the Recurly subscription at once. It stays until
        // clearPlanRunnable runs after 300000 ms (5 min), or until a PlanQueriedEvent reporting an
        // active plan clears it and cancels the pending runnables.
        PurchaseStore store = PurchaseStore.fromLicense(recurlyManager.getPlanFromUri(uri));
        planManager.setRecurlySubscription(store);
        handler.postDelayed(clearPlanRunnable, 300000);
        // Queries the plan at 10 s. requeryRunnable follows at 120000 ms (2 min) and queries again
        // only if no plan is active by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recurlyManager.queryPlan("purchase");
            }
        }, 10000);
        handler.postDelayed(requeryRunnable, 120000);
        finish();
    }

    Runnable clearPlanRunnable = new Runnable() {
        @Override
        public void run() {
            planManager.setRecurlySubscription(null);
        }
    };

    Runnable requeryRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the query once any plan is active, so it adds nothing after an earlier query
            // has succeeded.
            if (planManager.hasNoActivePlan()) {
                recurlyManager.queryPlan("requery");
            }
        }
    };

    private boolean restoring = false;

    EventBus.EventSubscriber busSubscriber = new EventBus.EventSubscriber() {

        public void onEventMainThread(SubscriptionTableFragment.BuyEvent event) {
            // Ad-showing devices buy through Recurly, with the source tagged "Directly" for
            // analytics. All other devices go through googleBilling's purchase flow.
            if (DeviceFeatures.shouldShowAds()) {
                RecurlyManager.getInstance().setSource("Directly");
                Analytics.logRecurlyBuy("BT_BUY_RECURLY", RecurlyManager.getInstance().getSource() + " " + event.productId);
                RecurlyManager.getInstance().startPayment(SubscriptionActivity.this, event.productId);
            }
            else {
                Analytics.logButtonClick("BT_BUY_GOOGLE", "Directly " + Locale.getDefault().getLanguage() + event.productId);
                googleBilling.launchPurchaseFlow(SubscriptionActivity.this, event.productId);
            }
        }

        public void onEventMainThread(RecurlyManager.PlanQueriedEvent event) {
            // Once a queried plan is active, the plan set from the return URI and its pending
            // requery and clear callbacks are dropped.
            if (!planManager.hasNoActivePlan()) {
                handler.removeCallbacks(requeryRunnable);
                handler.removeCallbacks(clearPlanRunnable);
                planManager.setRecurlySubscription(null);
            }
            // Hiding the progress and showing the success toast happen only while restoring is
            // true.
            if (!restoring) {
                return;
            }

            restoring = false;
            hideProgress();
            handler.removeCallbacks(resetRestoreRunnable);
            // A tier value above 0 counts as a restored plan. Otherwise no message is shown here.
            if (PurchaseManager.getInstance().recurlySubscription.getTierValue() > 0) {
                TrackViewApp.showErrorToast(R.string.success_restore_plan);
            }
        }
    };

    Runnable resetRestoreRunnable = new Runnable() {
        @Override
        public void run() {
            restoring = false;
            hideProgress();
        }
    };

}
