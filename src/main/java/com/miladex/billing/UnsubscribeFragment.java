/*
 * Asks the user why they are leaving before sending them to subscription management. Once the view
 * is bound, populateReasons adds one checkbox row to the container for each reasonStrings entry,
 * in order, so each child's index equals its reason index, and getSelectedReasons relies on that
 * order. The unsubscribe button needs at least one checked reason; it then logs the tier and the
 * reasons, opens subscription management and closes the host activity. The keep-plan button logs
 * and closes, and the contact button opens the contact screen.
 */
package com.miladex.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.BaseFragment;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.SupportMailer;
import com.miladex.base.TrackViewApp;
import com.miladex.main.settings.CheckedBoxTextRow;

import analytics.Analytics;
import org.apache.commons.lang3.StringUtils;

public class UnsubscribeFragment extends BaseFragment {
    /**
     * Order matters: a reason's position here is the digit reported for it by getSelectedReasons.
     */
    private static int[] reasonStrings =
            new int[]{R.string.unsubscribe_reason_1, R.string.unsubscribe_reason_2, R.string.unsubscribe_reason_3,
                    R.string.unsubscribe_reason_4, R.string.unsubscribe_reason_5};

    @BindView(R.id.unsub_btn)
    Button _unsubButton;
    @BindView(R.id.reasons_container)
    LinearLayout _container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_unsubscribe;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        populateReasons();
    }

    public void populateReasons() {
        // Clearing first keeps child i matched to reasonStrings[i] if this runs again.
        _container.removeAllViews();
        int len = reasonStrings.length;
        for (int i = 0; i < len; i++) {
            final CheckedBoxTextRow row = new CheckedBoxTextRow(getHostActivity());
            // 44 dp is converted to pixels for this device's density before it becomes the row's
            // minimum height.
            row.setMinHeight((int) DeviceFeatures.dpToPixels(44.0F));
            row.setVerticalPadding(0);
            row.setSmallTitle(true);
            row.setTitle(reasonStrings[i]);
            row.setDividerVis(false);
            _container.addView(row);
        }
    }

    @OnClick(R.id.keep_plan_btn)
    public void onKeepPlanClicked() {
        Analytics.logEvent("BT_KEEP_PLAN", PurchaseManager.getInstance().getTier());
        getHostActivity().finish();
    }

    @OnClick(R.id.contact_btn)
    public void onContactClicked() {
        SupportMailer.showContactUs(getHostActivity());
    }

    @OnClick(R.id.unsub_btn)
    public void onUnsubClicked() {
        String reasons = getSelectedReasons();
        // An empty string means no row is checked, so the method shows a toast and stops without
        // logging or opening anything.
        if (StringUtils.isEmpty(reasons)) {
            TrackViewApp.showErrorToast(R.string.select_reason);
            return;
        }
        Analytics.logEvent("BT_UNSUBSCRIBE", PurchaseManager.getInstance().getTier());
        Analytics.logValue("UNSUBSCRIBE_REASON", reasons);
        PurchaseManager.getInstance().openSubscriptionManagement(getHostActivity());
        getHostActivity().finish();
    }

    // Concatenates the indices of all checked reason rows.
    public String getSelectedReasons() {
        // With five reasons every index is a single digit, so checking the first and fourth rows
        // gives "03", and checking none gives the empty string.
        String reasons = "";
        int len = reasonStrings.length;
        for (int i = 0; i < len; i++) {
            CheckedBoxTextRow row = (CheckedBoxTextRow) _container.getChildAt(i);
            if (row.isChecked()) {
                reasons += i;
            }
        }
        return reasons;
    }
}
