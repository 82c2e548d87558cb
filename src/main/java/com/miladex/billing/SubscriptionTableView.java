/*
 * Builds a plan comparison table where the user picks a subscription tier and billing period, and
 * exposes the resulting product id and price. The constructor inflates the layout and binds the
 * views. It then fills the fixed feature cells, collects the radio cells for the periods that the
 * static flags enable, selects a default and writes a price into each radio cell. Each tier's
 * column of feature cells is kept in cellsByPlan and checked as a group by setSelectedPlan, while
 * the six period radio cells hold the actual choice, which buildProductId turns into a product id.
 * A radio click derives the tier again from that id and posts PlanChangedEvent on the event bus.
 */
package com.miladex.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;

import analytics.Analytics;

import app.billing.RecurlyManager;

import events.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import dialogs.AlertDialogBuilder;
import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionTableView extends LinearLayout {

    @BindView(R.id.app_lock_row)
    TableRow _appLockRow;
    @BindView(R.id.cell22)
    CellContainer _cell22;
    @BindView(R.id.cell23)
    CellContainer _cell23;
    @BindView(R.id.cell24)
    CellContainer _cell24;
    @BindView(R.id.cell32)
    CellContainer _cell32;
    @BindView(R.id.cell33)
    CellContainer _cell33;
    @BindView(R.id.cell34)
    CellContainer _cell34;
    @BindView(R.id.cell42)
    CellContainer _cell42;
    @BindView(R.id.cell43)
    CellContainer _cell43;
    @BindView(R.id.cell44)
    CellContainer _cell44;
    @BindView(R.id.cell82)
    CellContainer _cell82;
    @BindView(R.id.cell83)
    CellContainer _cell83;
    @BindView(R.id.cell84)
    CellContainer _cell84;
    @BindView(R.id.cell92)
    CellContainer _cell92;
    @BindView(R.id.cell93)
    CellContainer _cell93;
    @BindView(R.id.cell94)
    CellContainer _cell94;
    @BindView(R.id.cellA2)
    CellContainer _cellA2;
    @BindView(R.id.cellA3)
    CellContainer _cellA3;
    @BindView(R.id.cellA4)
    CellContainer _cellA4;
    @BindView(R.id.cellB2)
    CellContainer _cellB2;
    @BindView(R.id.cellB3)
    CellContainer _cellB3;
    @BindView(R.id.cellB4)
    CellContainer _cellB4;
    @BindView(R.id.cellC2)
    CellContainer _cellC2;
    @BindView(R.id.cellC3)
    CellContainer _cellC3;
    @BindView(R.id.cellC4)
    CellContainer _cellC4;
    @BindView(R.id.geofence_row)
    TableRow _geofenceRow;
    @BindView(R.id.hd_video_row)
    TableRow _hdVideoRow;
    @BindView(R.id.header_ads)
    TextView _headerAds;
    @BindView(R.id.header_max_devices)
    TextView _headerMaxDevices;
    @BindView(R.id.header_platinum)
    TextView _headerPlatinum;
    @BindView(R.id.header_screen_off)
    TextView _headerScreenOff;
    @BindView(R.id.header_silver)
    View _headerSilver;
    @BindView(R.id.location_row)
    TableRow _locationRow;
    @BindView(R.id.monthly_row)
    TableRow _monthlyRow;
    @BindView(R.id.no_ads_row)
    TableRow _noAdsRow;
    @BindView(R.id.platinum_promo)
    View _platinumPromo;
    @BindView(R.id.power_saving_row)
    TableRow _powerSavingRow;
    @BindView(R.id.private_mode_row)
    TableRow _privateModeRow;
    @BindView(R.id.radio_monthly_gold)
    CellContainer _radioMG;
    @BindView(R.id.radio_monthly_platinum)
    CellContainer _radioMP;
    @BindView(R.id.radio_monthly_silver)
    CellContainer _radioMS;
    @BindView(R.id.radio_yearly_gold)
    CellContainer _radioYG;
    @BindView(R.id.radio_yearly_platinum)
    CellContainer _radioYP;
    @BindView(R.id.radio_yearly_silver)
    CellContainer _radioYS;
    @BindView(R.id.table_remote_settings)
    View _tableRemoteSettings;
    @BindView(R.id.yearly_row)
    TableRow _yearlyRow;

    /**
     * Supplies prices, the stored billing period and subscription eligibility; it is taken from
     * the singleton in the constructor before setUp runs, because setUp's steps read it.
     */
    private PurchaseManager planConfig;
    /**
     * Tier whose feature column is checked: 1 silver, 2 gold, 3 top tier; 0 means none yet, which
     * tells setSelectedPlan there is no previous column to clear.
     */
    private int selectedPlan = 0;
    /**
     * Radio cell last picked by selectDefaultPlan; a radio click updates selectedProductId but not
     * this field.
     */
    private CellContainer selectedCell = null;
    /**
     * Product id of the current choice as built by buildProductId, set by selectDefaultPlan and by
     * each radio click.
     */
    private String selectedProductId = "";
    /**
     * Shared by every instance. initPeriods reads it only during construction, so setShowYearly
     * shapes the period rows of tables built afterwards, while cellFor reads it on every call.
     */
    private static boolean showYearly = true;
    private static boolean showMonthly = true;
    /**
     * One list per tier in the order silver, gold, top tier, each holding that tier's eight
     * feature cells; the index is the plan number minus one.
     */
    ArrayList<ArrayList<CellContainer>> cellsByPlan = new ArrayList<>();

    /**
     * Carries no data, so a receiver has to query the view, for example through
     * getSelectedProduct, for the new choice.
     */
    public static class PlanChangedEvent {
    }

    public static boolean getShowYearly() {
        return showYearly;
    }

    public static void setShowYearly(boolean showY) {
        showYearly = showY;
    }

    public SubscriptionTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        planConfig = PurchaseManager.getInstance();
        setUp();
    }

    /**
     * Inflates view_sub_table into this layout and binds the fields, then fills and selects the
     * cells before device feature checks hide rows and the silver column.
     */
    private void setUp() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_sub_table, this, true); // attach to this (root)
        ButterKnife.bind(this);

        // initCells must come before initPeriods because it sets selectedPlan to 3, which
        // selectDefaultPlan passes to cellFor. initPeriods must come before updatePrices because
        // only initPeriods creates visibleCells.
        initCells();
        updatePlatinumPromo();
        initPeriods();
        updatePrices();

        ViewUtils.setVisible(_tableRemoteSettings, DeviceFeatures.isCrashReportingEnabled());
        ViewUtils.setVisible(_noAdsRow, DeviceFeatures.isStandardBuild());
        ViewUtils.setVisible(_privateModeRow, !DeviceFeatures.isPremiumTv());
        ViewUtils.setVisible(_appLockRow, !DeviceFeatures.isPremiumTv());
        ViewUtils.setVisible(_powerSavingRow, !DeviceFeatures.isPremiumTv());
        ViewUtils.setVisible(_locationRow, DeviceFeatures.shouldShowPromo());
        ViewUtils.setVisible(_geofenceRow, DeviceFeatures.isUpgradeAvailable());
        ViewUtils.setVisible(_hdVideoRow, !DeviceFeatures.isPremiumTv());

        // The top tier is labelled platinum on custom ROM devices and titanium otherwise, which
        // matches the prefix buildProductId picks from the same check.
        _headerPlatinum.setText(DeviceFeatures.isCustomRom() ? R.string.platinum : R.string.titanium);
        ViewUtils.setDrawable(_headerPlatinum, DeviceFeatures.isCustomRom() ? R.drawable.platinum_big : R.drawable.titanium_big);

        // With override enabled the silver header and both silver radios are hidden, matching
        // initCells hiding the silver feature column; the radios stay in visibleCells, so
        // updatePrices still prices them.
        ViewUtils.setVisible(_headerSilver, !DeviceFeatures.isOverrideEnabled());
        ViewUtils.setVisible(_radioMS, !DeviceFeatures.isOverrideEnabled());
        ViewUtils.setVisible(_radioYS, !DeviceFeatures.isOverrideEnabled());
    }

    /**
     * Radio cells for the enabled periods, with the monthly three first and then the yearly three;
     * it is null until initPeriods, so uncheckAllCells and updatePrices must not run before that.
     */
    ArrayList<CellContainer> visibleCells;

    /**
     * Clears only the period radios; the feature-column checks are handled separately by
     * setSelectedPlan.
     */
    void uncheckAllCells() {
        for (CellContainer cc : visibleCells) {
            cc.setChecked(false);
        }
    }

    /**
     * The tier prefix depends on which radio is passed, and any other cell is treated as the top
     * tier; the period is monthly for the three monthly radios and yearly for everything else. For
     * _radioYG the result is "gold_yearly" followed by BillingManager.getPlanKey("gold_", false),
     * so the key lookup receives only the tier prefix.
     */
    public String buildProductId(CellContainer cell) {
        String config = "";
        if (cell == _radioMS || cell == _radioYS) {
            config = "silver_";
        } else if (cell == _radioMG || cell == _radioYG) {
            config = "gold_";
        } else {
            config = DeviceFeatures.isCustomRom() ? "platinum_" : "titanium_";
        }

        if (cell == _radioMS || cell == _radioMG || cell == _radioMP) {
            config += "monthly" + BillingManager.getPlanKey(config, true);
        } else {
            config += "yearly" + BillingManager.getPlanKey(config, false);
        }

        return config;
    }

    /**
     * Maps a tier (1 silver, 2 gold, any other value top tier) and a period code to a radio cell:
     * 0 follows showYearly, 1 is monthly and any other value is yearly. For example, plan 2 with
     * period 0 gives _radioYG when yearly is shown and _radioMG when it is not.
     */
    CellContainer cellFor(int plan, int period) {
        CellContainer ret;
        switch (plan) {
            case 1:
                ret = (period == 0) ? (getShowYearly() ? _radioYS : _radioMS) : (period == 1 ? _radioMS : _radioYS);
                break;
            case 2:
                ret = (period == 0) ? (getShowYearly() ? _radioYG : _radioMG) : (period == 1 ? _radioMG : _radioYG);
                break;
            default:
                ret = (period == 0) ? (getShowYearly() ? _radioYP : _radioMP) : (period == 1 ? _radioMP : _radioYP);
                break;
        }
        return ret;
    }

    /**
     * Fills the fixed comparison cells with checkmarks, blanks and device-count thresholds, groups
     * them into per-tier columns and checks the top tier column. The lists must be added in
     * silver, gold, top order because setSelectedPlan indexes cellsByPlan by plan minus one.
     */
    void initCells() {
        _cell22.showCheckmark();
        _cell23.showCheckmark();
        _cell24.showCheckmark();
        _cell32.setText(Integer.toString(PurchaseManager.goldThreshold));
        _cell33.setText(Integer.toString(PurchaseManager.platinumThreshold));
        _cell34.setText(Integer.toString(PurchaseManager.titaniumThreshold));
        _cell42.hideText();
        _cell43.hideText();
        _cell44.showCheckmark();
        _cell82.hideText();
        _cell83.showCheckmark();
        _cell84.showCheckmark();
        _cell92.hideText();
        _cell93.showCheckmark();
        _cell94.showCheckmark();
        _cellA2.hideText();
        _cellA3.hideText();
        _cellA4.showCheckmark();
        _cellB2.hideText();
        _cellB3.hideText();
        _cellB4.showCheckmark();
        _cellC2.hideText();
        _cellC3.hideText();
        _cellC4.showCheckmark();

        //Silver cells
        ArrayList<CellContainer> cellsList = new ArrayList<>();
        cellsList.add(_cell22);
        cellsList.add(_cell32);
        cellsList.add(_cell42);
        cellsList.add(_cell82);
        cellsList.add(_cell92);
        cellsList.add(_cellA2);
        cellsList.add(_cellB2);
        cellsList.add(_cellC2);

        cellsByPlan.add(cellsList);
        // Only the silver column is hidden under override, yet it is still added to cellsByPlan so
        // the other tiers keep indexes 1 and 2.
        setCellsVisible(cellsList, !DeviceFeatures.isOverrideEnabled());

        //Gold cells
        cellsList = new ArrayList<>();
        cellsList.add(_cell23);
        cellsList.add(_cell33);
        cellsList.add(_cell43);
        cellsList.add(_cell83);
        cellsList.add(_cell93);
        cellsList.add(_cellA3);
        cellsList.add(_cellB3);
        cellsList.add(_cellC3);

        cellsByPlan.add(cellsList);

        //Platinum cells
        cellsList = new ArrayList<>();
        cellsList.add(_cell24);
        cellsList.add(_cell34);
        cellsList.add(_cell44);
        cellsList.add(_cell84);
        cellsList.add(_cell94);
        cellsList.add(_cellA4);
        cellsList.add(_cellB4);
        cellsList.add(_cellC4);

        cellsByPlan.add(cellsList);

        // selectedPlan is still 0 at this point, so this call only checks the top tier column and
        // clears nothing.
        setSelectedPlan(3);
    }

    void initPeriods() {
        Logger.e("initPeriods showYearly: %b", showYearly);
        // Only show the period buttons that are enabled
        visibleCells = new ArrayList<CellContainer>(6);
        if (showMonthly) {
            visibleCells.add(_radioMS);
            visibleCells.add(_radioMG);
            visibleCells.add(_radioMP);
        }
        if (showYearly) {
            visibleCells.add(_radioYS);
            visibleCells.add(_radioYG);
            visibleCells.add(_radioYP);
        }
        // A disabled period hides its whole row, not just its radios.
        ViewUtils.setVisible(_yearlyRow, showYearly);
        ViewUtils.setVisible(_monthlyRow, showMonthly);

        for (CellContainer cc : visibleCells) {
            cc.setShowOverlayWhenChecked(true);
        }

        // Runs only after visibleCells is filled, because selectDefaultPlan checks the chosen
        // radio against it.
        selectDefaultPlan();
    }

    void setCellsVisible(ArrayList<CellContainer> cells, boolean visible) {
        for (CellContainer container : cells) {
            ViewUtils.setVisible(container, visible);
        }
    }

    /**
     * Reads the price from planConfig alone, without the fallback that updatePrices uses, so it
     * can differ from the text shown in the cell.
     */
    public String getSelectedPrice() {
        return planConfig.getPrice(selectedProductId);
    }

    public String getSelectedProduct() {
        return selectedProductId;
    }

    /**
     * Writes a price into each visible radio cell. A blank price or the exact string "$0.0" is
     * logged with the device locale as ERR_PRICE_ZERO and replaced by the price RecurlyManager
     * holds for the same product id. That fallback is written as is, even when it is blank too.
     */
    void updatePrices() {
        for (CellContainer cc : visibleCells) {
            final String planId = buildProductId(cc);
            String price = planConfig.getPrice(planId);
            if (StringUtils.isBlank(price) || price.equals("$0.0")) {
                Analytics.logEvent("ERR_PRICE_ZERO", Locale.getDefault().toString());

                // fall back to the price from the other billing source
                price = RecurlyManager.getInstance().getPlanPrice(planId);
            }
            cc.setText(price);
        }
    }

    /**
     * Looks up the message string and hands it to showDialog, so both header paths produce the
     * same single-button dialog.
     */
    void showTitledDialog(int title_id, int message_id) {
        String message = getResources().getString(message_id);
        showDialog(title_id, message);
    }

    void showDialog(int title_id, String msg) {
        AlertDialogBuilder builder = DialogFactory.create(getContext());
        builder.setTitle(title_id);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Chooses the radio for the current tier in the period stored by planConfig. If that radio is
     * not visible, for example a monthly period while showMonthly is false, it falls back to the
     * yearly top tier radio. It checks the chosen cell without unchecking the others, which is why
     * selectPlan clears the radios first.
     */
    void selectDefaultPlan() {
        int frequency = planConfig.getPeriod();
        selectedCell = cellFor(selectedPlan, frequency);
        if (!visibleCells.contains(selectedCell)) {
            // default to yearly
            selectedCell = _radioYP;
        }
        selectedCell.setChecked(true);

        selectedProductId = buildProductId(selectedCell);
    }

    /**
     * Shows the promo only while planConfig reports that the subscription can be used; because the
     * method is public, it can be called again to refresh that state.
     */
    public void updatePlatinumPromo() {
        boolean visible = planConfig.canUseSubscription();
        ViewUtils.setVisible(_platinumPromo, visible);
    }

    @OnClick({R.id.radio_yearly_gold, R.id.radio_monthly_gold, R.id.radio_monthly_platinum,
            R.id.radio_monthly_silver, R.id.radio_yearly_platinum, R.id.radio_yearly_silver})
    void onRadioButtonClicked(CellContainer cell) {
        // Clicking the radio that is already selected does nothing, so no duplicate event is
        // posted.
        if (cell.isChecked()) return;

        uncheckAllCells();
        cell.setChecked(true);
        selectedProductId = buildProductId(cell);
        // The tier is derived again from the product id through PurchaseManager rather than from
        // the cell, and values above 3 are clamped so that setSelectedPlan's index stays in range.
        int plan = PurchaseManager.getPlanLimit(selectedProductId);
        setSelectedPlan(plan > 3 ? 3 : plan);
        EventBus.post(new PlanChangedEvent());
    }

    //Add special title rows and cells here
    @OnClick({R.id.header_access_control, R.id.header_location,
            R.id.header_geofence, R.id.header_screen_off, R.id.header_private_mode,
            R.id.header_ads, R.id.header_max_devices, R.id.header_hd_video})
    void onRowHeaderClicked(View view) {
        // Each header sets a title and either a string resource or prebuilt text; a header not
        // listed here leaves titleId at 0, and no dialog is shown.
        int titleId = 0, textId = 0;
        String fixed_text = null;
        switch (view.getId()) {
            case R.id.header_access_control:
                titleId = R.string.access_control;
                textId = R.string.access_control_sub;
                break;
            case R.id.header_screen_off:
                titleId = R.string.screen_off_mode;
                textId = R.string.screen_off_mode_detail;
                break;
            case R.id.header_location:
                titleId = R.string.location_history_title;
                textId = R.string.location_history_subtitle;
                break;
            // Geofence and max devices need formatted or joined text, so they fill fixed_text and
            // leave textId at 0, which routes them to showDialog.
            case R.id.header_geofence:
                titleId = R.string.place_alert;
                fixed_text = TrackViewApp.getFormattedString(R.string.geo_fencing_des, TrackViewApp.getStringRes(R.string.your_devices));
                break;
            case R.id.header_private_mode:
                titleId = R.string.private_mode;
                textId = R.string.private_mode_text;
                break;
            case R.id.header_ads:
                titleId = R.string.feature_no_ads;
                textId = R.string.no_ads_detail;
                break;
            case R.id.header_max_devices:
                fixed_text = getResources().getString(R.string.supported_devices_detail)
                        + " " + getResources().getString(R.string.supported_devices_detail_extra);
                titleId = R.string.supported_devices;
                break;
            case R.id.header_hd_video:
                titleId = R.string.hd_video;
                textId = R.string.hd_video_text;
                break;
        }

        if (titleId != 0) {
            if (textId != 0) {
                showTitledDialog(titleId, textId);
            } else {
                showDialog(titleId, fixed_text);
            }
        }
    }

    /**
     * Selects a plan's cell (1 silver, 2 gold, 3 or more the top tier) in the stored period, as
     * when the screen is opened for a plan.
     */
    public void selectPlan(int plan) {
        // Clearing first means that only the radio selectDefaultPlan then checks stays checked
        // among the visible ones.
        uncheckAllCells();
        setSelectedPlan(plan > 3 ? 3 : plan);
        selectDefaultPlan();
    }

    /**
     * Checks every feature cell in the new tier's column and unchecks the previous tier's column.
     * plan must be 1 to 3 because it indexes cellsByPlan as plan minus one. Moving from 3 to 1
     * checks cellsByPlan[0], unchecks cellsByPlan[2] and stores 1; repeating the current plan
     * returns early, leaving its column checked.
     */
    public void setSelectedPlan(int plan) {
        if (selectedPlan == plan) return;

        for (CellContainer cc : cellsByPlan.get(plan - 1)) {
            cc.setChecked(true);
        }

        if (selectedPlan > 0) {
            for (CellContainer cc : cellsByPlan.get(selectedPlan - 1)) {
                cc.setChecked(false);
            }
        }

        selectedPlan = plan;
    }
}
