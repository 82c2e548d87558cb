/*
 * Contact form shown as a scroll view. It inflates its layout into itself, binds the category
 * radio buttons and detail panels, and then fills three containers with checkable rows built from
 * string-resource arrays. Clicking a category radio button shows only that category's detail
 * panel. getSelectedIssueCodes reads back the checked category and rows and turns them into short
 * text codes, relying on each container's child index matching the position in the title array it
 * was built from.
 */
package com.miladex.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.AppConfig;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.main.settings.CheckedBoxTextRow;

import app.navigation.Navigator;
import app.navigation.ViewUtils;

public class ContactUsView extends ScrollView {
    @BindView(R.id.subscription) RadioButton _subscription;
    @BindView(R.id.issue) RadioButton _issue;
    @BindView(R.id.how_to) RadioButton _howTo;
    @BindView(R.id.suggestions) RadioButton _suggestions;
    @BindView(R.id.others) RadioButton _others;

    @BindView(R.id.subscription_issues) LinearLayout _subscriptionDetails;
    @BindView(R.id.subscription_issues_container) LinearLayout _subscriptionDetailsContainer;
    @BindView(R.id.login_issues) LinearLayout _issueDetails;
    @BindView(R.id.login_issues_container) LinearLayout _issueDetailsContainer;
    @BindView(R.id.how_to_details) LinearLayout _howToDetails;
    @BindView(R.id.how_to_details_container) LinearLayout _howToDetailsContainer;

    /**
     * Row titles for each category; a title's array position becomes both its child index in the
     * container and the 1-based number in its issue code.
     */
    private int[] loginIssueTitles = new int[]{R.string.issue_login, R.string.issue_connectivity,
            R.string.issue_recording, R.string.issue_detection, R.string.issue_autostart, R.string.issue_other};
    private int[] subscriptionIssueTitles = new int[]{R.string.issue_payment, R.string.issue_change_subscriptions,
            R.string.issue_compare_plan, R.string.issue_refund};
    /**
     * Parallel to loginIssueTitles and the same length; 0 means the row at that position gets no
     * subtitle.
     */
    private int[] issueSubtitles = new int[]{R.string.issue_login_example, R.string.issue_connectivity_example, 0, 0, 0, 0};

    private int[] howToTitles = new int[]{R.string.howto_general, R.string.howto_notif, R.string.howto_recording, R.string.howto_find_phone};
    /**
     * Parallel to howToTitles; only the first row has a subtitle.
     */
    private int[] howToSubtitles = new int[]{R.string.howto_general_example, 0, 0, 0};


    public ContactUsView(Context context) {
        this(context, null);
    }

    public ContactUsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so every construction path inflates and binds the
     * views.
     */
    public ContactUsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void hideAllDetails() {
        ViewUtils.setVisible(_issueDetails, false);
        ViewUtils.setVisible(_howToDetails, false);
        ViewUtils.setVisible(_subscriptionDetails, false);
    }

    /**
     * The order matters: binding must follow inflation so the ids exist, and the row builders need
     * the containers that binding assigns.
     */
    private void initViews() {
        inflate(getContext(), R.layout.dialog_contact, this);
        ButterKnife.bind(this);
        addSubscriptionRows();
        addIssueRows();
        addHowToRows();
    }

    /**
     * Adds one row per how-to title in array order, with the first row pre-checked;
     * getSelectedIssueCodes depends on that order.
     */
    public void addHowToRows() {
        for (int i = 0; i < howToTitles.length; i++) {
            CheckedBoxTextRow row = new CheckedBoxTextRow(getContext());
            // The 60 dp minimum height is converted to pixels and truncated by the int cast.
            row.setMinHeight((int) DeviceFeatures.dpToPixels(60.0F));
            row.setVerticalPadding(0);
            row.setSmallTitle(true);
            row.setTitle(howToTitles[i]);
            if (howToSubtitles[i] != 0) {
                row.setSubtitle(howToSubtitles[i]);
            }
            if (i == 0) {
                row.check();
            }
            row.setDividerVis(false);
            _howToDetailsContainer.addView(row);
        }
    }

    /**
     * Builds rows the same way as the how-to rows, but no row starts checked.
     */
    public void addIssueRows() {
        for (int i = 0; i < loginIssueTitles.length; i++) {
            CheckedBoxTextRow row = new CheckedBoxTextRow(getContext());
            row.setMinHeight((int) DeviceFeatures.dpToPixels(60.0F));
            row.setVerticalPadding(0);
            row.setSmallTitle(true);
            row.setTitle(loginIssueTitles[i]);
            if (issueSubtitles[i] != 0) {
                row.setSubtitle(issueSubtitles[i]);
            }
            row.setDividerVis(false);
            _issueDetailsContainer.addView(row);
        }
    }

    /**
     * Subscription rows have titles only; there is no subtitle array for them.
     */
    public void addSubscriptionRows() {
        for (int i = 0; i < subscriptionIssueTitles.length; i++) {
            CheckedBoxTextRow row = new CheckedBoxTextRow(getContext());
            row.setMinHeight((int) DeviceFeatures.dpToPixels(60.0F));
            row.setVerticalPadding(0);
            row.setSmallTitle(true);
            row.setTitle(subscriptionIssueTitles[i]);
            row.setDividerVis(false);
            _subscriptionDetailsContainer.addView(row);
        }
    }

    @OnClick(R.id.online_faq)
    void onFaqClicked(View view){
        // The URL is the configured base URL followed by the path stored in the faq_url string
        // resource.
        Navigator.openUrl(getContext(), AppConfig.baseUrl + TrackViewApp.getStringRes(R.string.faq_url));
    }

    @OnClick(R.id.online_manual)
    void onManualClicked(View view){
        Navigator.openUrl(getContext(), AppConfig.baseUrl + TrackViewApp.getStringRes(R.string.manual_url));
    }

    /**
     * Hides every panel first so that at most one is visible; suggestions and others fall to the
     * default branch and leave all panels hidden.
     */
    @OnClick({R.id.subscription, R.id.issue, R.id.how_to, R.id.suggestions, R.id.others})
    void onRadioButtonClicked(View view) {
        int checkedId = view.getId();
        hideAllDetails();
        switch (checkedId) {
            case R.id.subscription:
                ViewUtils.setVisible(_subscriptionDetails, true);
                break;
            case R.id.issue:
                ViewUtils.setVisible(_issueDetails, true);
                break;
            case R.id.how_to:
                ViewUtils.setVisible(_howToDetails, true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns one space-terminated code per checked row, or a bare category code when no row is
     * checked. For example, the issue category with rows 1 and 3 checked gives "lA1l lA3l ", and
     * with no rows checked gives "lAl ". Letters: A issue, B how-to, C suggestions, E
     * subscription, and D for anything else, including no selection.
     */
    public String getSelectedIssueCodes() {
         StringBuilder codes = new StringBuilder();
        // Categories are tested in this order, so if several radio buttons report checked, the
        // earliest one in the chain wins.
        if (_issue.isChecked()) {
            boolean isChecked = false;
            for (int i = 0; i < loginIssueTitles.length; i++) {
                // Assumes the container's children are exactly the rows added by addIssueRows, in
                // order; any other child would break the cast.
                CheckedBoxTextRow row = (CheckedBoxTextRow) _issueDetailsContainer.getChildAt(i);
                if (row.isChecked()) {
                    codes.append("lA" + (i + 1) + "l ");
                    isChecked = true;
                }
            }
            if (!isChecked) {
                codes.append("lAl ");
            }
        } else if (_howTo.isChecked()) {
            boolean isChecked = false;
            for (int i = 0; i < howToTitles.length; i++) {
                CheckedBoxTextRow row = (CheckedBoxTextRow) _howToDetailsContainer.getChildAt(i);
                if (row.isChecked()) {
                    codes.append("lB" + (i + 1) + "l ");
                    isChecked = true;
                }
            }
            if (!isChecked) {
                codes.append("lBl ");
            }
        } else if (_suggestions.isChecked()) {
            codes.append("lCl ");
        } else if (_subscription.isChecked()) {
            boolean isChecked = false;
            for (int i = 0; i < subscriptionIssueTitles.length; i++) {
                CheckedBoxTextRow row = (CheckedBoxTextRow) _subscriptionDetailsContainer.getChildAt(i);
                if (row.isChecked()) {
                    codes.append("lE" + (i + 1) + "l ");
                    isChecked = true;
                }
            }
            if (!isChecked) {
                codes.append("lEl ");
            }
        } else {
            codes.append("lDl ");
        }
        return codes.toString();
    }

    /**
     * True when either the issue or the subscription category is selected, whichever detail rows
     * are checked.
     */
    public boolean isIssueOrSubscriptionChecked() {
        return _issue.isChecked() || _subscription.isChecked();
    }
}
