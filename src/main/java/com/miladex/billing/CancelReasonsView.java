/*
 * Shows a radio group of cancellation reasons inside a scroll view and reports the chosen reason
 * as a child position, not as a view id. A click on the payment text opens a payment help link,
 * with the language added by PurchaseInfoDialog.appendLanguage.
 */
package com.miladex.billing;

import android.widget.RadioGroup;
import android.widget.ScrollView;

import app.cybrook.trackview.R;

import app.navigation.Navigator;

import butterknife.BindView;
import butterknife.OnClick;

import com.miladex.base.PurchaseInfoDialog;
import com.miladex.base.TrackViewApp;

public class CancelReasonsView extends ScrollView {
    private static int[] reasonIds = {
            R.string.cancel_reason_1,
            R.string.cancel_reason_2,
            R.string.cancel_reason_3,
            R.string.cancel_reason_4,
            R.string.already_bought_wanna_restore,
            R.string.others,
    };
    public static int NO_SELECTION = -1;
    /**
     * Last position in reasonIds. Six entries give 5, so this value moves whenever entries are
     * added or removed.
     */
    public static int OTHERS_INDEX = reasonIds.length - 1;

    @BindView(R.id.res_group)
    RadioGroup _group;

    public int getSelected() {
        int res = _group.getCheckedRadioButtonId();
        int i = 0;
        int n = _group.getChildCount();
        for (; i < n; i ++) {
            if (_group.getChildAt(i).getId() == res) {
                break;
            }
        }
        // i only reaches n when no child's id matched, for example when nothing is checked and the
        // group returns -1. That case yields NO_SELECTION.
        return (i < n) ? i : NO_SELECTION;
    }

    @OnClick(R.id.payment_tv)
    public void onPaymentLinkClicked() {
        String url = TrackViewApp.getStringRes(R.string.google_fix_payment_link);
        url = PurchaseInfoDialog.appendLanguage(url);
        Navigator.openUrl(getContext(), url);
    }

    protected CancelReasonsView() {
        super(null);
    }
}
