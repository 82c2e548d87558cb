/*
 * Fragment showing the subscription table, the current plan, and buttons to buy, restore or manage
 * a plan. onViewCreated binds views, preselects any plan passed in the intent extra, renders the
 * plan and the purchase buttons, then registers a bus subscriber. That subscriber re-renders when
 * the selection, prices or subscription state change, and onDestroyView unregisters it. Buying
 * only posts a BuyEvent, so the purchase itself is made by a listener such as
 * SubscriptionActivity. Restore queries Recurly, then waits for a PlanQueriedEvent or, on devices
 * without ads, for a 7 s timeout.
 */
package com.miladex.billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.Analytics;
import events.EventBus;
import app.navigation.ViewUtils;
import app.billing.RecurlyManager;
import org.apache.commons.lang3.StringUtils;

import com.miladex.base.AppConfig;
import com.miladex.base.AppPrefs;
import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.PurchaseInfoDialog;
import com.miladex.base.TrackViewApp;
import com.miladex.base.VFragmentActivity;
import com.miladex.main.devices.Device;

public class SubscriptionTableFragment extends BaseFragment {
    @BindView(R.id.plan_group)
    RadioGroup _planGroup;
    @BindView(R.id.period_group)
    RadioGroup _periodGroup;
    @BindView(R.id.test_container)
    View _testContainer;
    @BindView(R.id.sub_table)
    SubscriptionTableView _table;
    @BindView(R.id.purchase_btn)
    TextView _upgradeBtn;
    @BindView(R.id.manage_btn)
    View _manageBtn;
    @BindView(R.id.expired_date_tv)
    TextView _expiredDateTv;
    @BindView(R.id.restore_bt)
    TextView _restoreBt;
    @BindView(R.id.current_plan_tv)
    TextView _currentPlanTv;
    @BindView(R.id.plan_icon)
    ImageView _planIcon;

    {
        new Device();
    }

    private PurchaseManager planManager = PurchaseManager.getInstance();

    {
        BillingManager.getInstance();
    }

    /**
     * Set by onRestoreClicked and cleared by whichever comes first, a PlanQueriedEvent or the
     * timeout, so only one of them reports the result.
     */
    boolean restoreRequested;
    /**
     * Bound to the main looper so the timeout runnable can update the progress indicator and show
     * a dialog.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @OnClick(R.id.current_plan_tv)
    public void onCurrentPlanClicked() {
        planManager.openSubscriptionManagement((Activity) getContext());
    }

    public static class BuyEvent {
        public final String productId;

        public BuyEvent(String productId) {
            this.productId = productId;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        loadFlags();
        // The plan the screen was opened for (Navigator.openSubscriptionForPlan), 0 for none.
        int plan = getHostActivity().getIntent().getIntExtra("com.miladex.EXTRA_PLAN", 0);
        // 0 (the default when the extra is missing) and negative values leave the table's own
        // selection unchanged.
        if (plan > 0) {
            _table.selectPlan(plan);
        }
        refreshPlanView();
        updatePurchaseButtons();
        // Registered after the first render and unregistered in onDestroyView, so it only runs
        // while the bound views exist.
        EventBus.register(busSubscriber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_sub_table;
    }

    private void loadFlags() {
        boolean isDebug = AppConfig.isDebugMode;
    }

    private void updatePurchaseButtons() {
        String text;

        // A product the user can already use shows the try-now label. Otherwise the buy label is
        // used, prefixed by the price when one is known: a price of "$4.99" gives "$4.99 "
        // followed by the buy label. An empty or null price leaves the label plain.
        if (PurchaseManager.canUseFeature(_table.getSelectedProduct())) {
            text = getString(R.string.try_now);
        } else {
            text = getString(R.string.buy);
            String price = _table.getSelectedPrice();
            if (StringUtils.isNotEmpty(price)) {
                text = price + " " + text;
            }
        }
        _upgradeBtn.setEnabled(true);
        _upgradeBtn.setText(text);

        ViewUtils.setVisible(_manageBtn, canManageSubscription());
        // shouldShowExpiredDate also writes the expiry text into _expiredDateTv, so calling it
        // here keeps that label current.
        ViewUtils.setVisible(_expiredDateTv, shouldShowExpiredDate());
    }

    @OnClick(R.id.purchase_btn)
    public void onBuyClicked() {
        String productId = _table.getSelectedProduct();
        Analytics.logButtonClick("BT_BUY", productId);

        EventBus.post(new BuyEvent(productId));
    }

    @OnClick(R.id.manage_btn)
    public void onUnsubClicked() {
        Analytics.logButtonClickTier("BT_UNSUBSCRIBE", PurchaseManager.getInstance().getTier());
        PurchaseManager.getInstance().openSubscriptionManagement(getHostActivity());
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(busSubscriber);
        super.onDestroyView();
    }

    void setCurrentPlanText(String currentPlan) {
        _currentPlanTv.setText(currentPlan);
    }

    /**
     * True only for an active subscription that did not come from an in-app purchase and whose
     * PREF_RECURLY_MANAGABLE is 0. The default of 1 keeps the date hidden.
     */
    boolean shouldShowExpiredDate() {
        if (planManager.isUnsubscribed()) {
            return false;
        }
        else {
            if (planManager.getSubscription().isFromPurchase()) {
                return false;
            }
            if (AppPrefs.getMainPrefs().getInt("PREF_RECURLY_MANAGABLE", 1) == 0) {
                String expiredDateSuffix = getResources().getString(R.string.china_plan_expired_date);
                String expiredDate = AppPrefs.getMainPrefs().getString("PREF_PLAN_EXPIRED_DATE", "");
                _expiredDateTv.setText(expiredDateSuffix + " " + expiredDate);
                return true;
            }
        }
        return false;
    }

    /**
     * Unsubscribed users get false. Purchase-based plans are manageable, and other plans are too
     * unless PREF_RECURLY_MANAGABLE is 0, which is the same case where the expiry date is shown.
     */
    boolean canManageSubscription() {
        if (planManager.isUnsubscribed()) {
            return false;
        }
        else {
            if (planManager.getSubscription().isFromPurchase()) {
                return true;
            }
            if (AppPrefs.getMainPrefs().getInt("PREF_RECURLY_MANAGABLE", 1) == 0) {
                return false;
            }
        }
        return true;
    }

    void refreshPlanView() {
        updatePlanIcon();
        updateCurrentPlanText();
    }

    void updatePlanIcon() {
        int icon = planManager.getTierIcon(planManager.getTier());
        _planIcon.setImageResource(icon);
        // The resource is set first in every case, and an icon id of 0 or below then hides the
        // image.
        ViewUtils.setVisible(_planIcon, icon > 0);
    }

    void updateCurrentPlanText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(planManager.getTierLabel(planManager.getTier())));
        // The period label is added only for a positive period, giving the tier label, a space,
        // then the period label.
        if (planManager.getPeriod() > 0) {
            sb.append(" " + getString(planManager.getPeriodLabel(planManager.getPeriod())));
        }
        setCurrentPlanText(sb.toString());

        // Uses the same rule as the manage button, so onCurrentPlanClicked only responds when
        // management is possible.
        _currentPlanTv.setClickable(canManageSubscription());
    }

    EventBus.EventSubscriber busSubscriber = new EventBus.EventSubscriber() {
        public void onEventMainThread(SubscriptionTableView.PlanChangedEvent event) {
            updatePurchaseButtons();
        }

        public void onEventMainThread(PurchaseManager.PricesUpdatedEvent event) {
            _table.updatePrices();
        }

        public void onEventMainThread(PurchaseManager.SubscriptionChangedEvent event) {
            refreshPlanView();
            updatePurchaseButtons();
            _table.updatePlatinumPromo();
        }

        public void onEventMainThread(RecurlyManager.PlanQueriedEvent event) {
            // Ignores queries while no restore is pending, such as the ones SubscriptionActivity
            // schedules after a payment.
            if (!restoreRequested) {
                return;
            }

            restoreRequested = false;
            ((VFragmentActivity)getHostActivity()).hideProgress();
            handler.removeCallbacks(restoreTimeoutRunnable);
            // A tier above 0 means a plan was found. Otherwise the restore-purchase dialog
            // explains the next step.
            if (planManager.recurlySubscription.getTierValue() > 0) {
                TrackViewApp.showErrorToast(R.string.success_restore_plan);
            }
            else {
                PurchaseInfoDialog.showRestorePurchase(getHostActivity());
            }
        }

        public void onEventMainThread(RecurlyManager.ManageUrlChangedEvent event) {
            _table.updatePlatinumPromo();
        }
    };

    @OnClick(R.id.restore_bt)
    public void onRestoreClicked() {
        Analytics.logButtonClickTier("BT_RESTORE", planManager.getTier());
        ((VFragmentActivity)getHostActivity()).showProgress();
        restoreRequested = true;

        // Only non-ad devices get a timeout; on ad-showing devices the progress stays until a
        // PlanQueriedEvent arrives. Removing the old callback first keeps a repeated tap from
        // queuing two timeouts.
        if (!DeviceFeatures.shouldShowAds()) {
            handler.removeCallbacks(restoreTimeoutRunnable);
            handler.postDelayed(restoreTimeoutRunnable, 7000);
        }

        RecurlyManager.getInstance().queryPlan("restore");
    }

    Runnable restoreTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            restoreRequested = false;
            if (getHostActivity() == null) { // might have been destroyed
                return;
            }
            ((VFragmentActivity)getHostActivity()).hideProgress();
            // Reached when no PlanQueriedEvent arrived within 7000 ms. The same dialog is shown as
            // when the query found no plan.
            PurchaseInfoDialog.showRestorePurchase(getHostActivity());
        }
    };
}
