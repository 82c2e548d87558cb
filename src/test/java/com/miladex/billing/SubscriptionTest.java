/*
 * Drives SubscriptionActivity, opened through Navigator as the app opens it, along with
 * UnsubscribeActivity, PurchaseManager and the plan-code helpers. setUp stores a signed-in account
 * with a current token time and clears purchase and pending-payment state. tearDown closes any
 * opened activity, stops a PaymentServer if one was started and clears the purchase again, since
 * PurchaseManager and RecurlyManager are singletons. Only the restore tests start a PaymentServer;
 * the others rely on fallback prices and the payment return link. Purchases are built from JSON,
 * so tier, period and paid state follow from productId and purchaseState.
 */
package com.miladex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.miladex.ads.AdsManager;
import com.miladex.base.AppPrefs;
import com.miladex.login.TestSession;
import com.miladex.main.overlay.OverlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.billing.RecurlyManager;
import app.cybrook.trackview.R;
import paymentserver.PaymentServer;

/** The subscription screen, the paid state and the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * The plus sign matters: the return-link test passes the address through Uri.encode so the
     * query keeps it intact.
     */
    static final String EMAIL = "ann+pay@example.com";

    PaymentServer server;
    ActivityController<SubscriptionActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSession.grantMedia();
        AppPrefs.setLastEmail(EMAIL);
        AppPrefs.setUserName("Ann", "Lee");
        AppPrefs.saveOauthToken("token-1");
        AppPrefs.saveLongToMain("PREF_LAST_GTOKEN_TIME", System.currentTimeMillis());
        PurchaseManager.getInstance().reset();
        // Cleared here so that a true value after the trial agreement proves the buy set it.
        RecurlyManager.getInstance().awaitingPayment = false;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
        PurchaseManager.getInstance().setPurchase(null);
        PurchaseManager.getInstance().reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        com.miladex.login.TestSession.await(10000, condition);
    }

    /** Opens the screen as the app does, through Navigator (plan 0: no plan asked for). */
    SubscriptionActivity open(int plan) {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.navigation.Navigator.openSubscriptionForPlan(from, 0, plan);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), i.getComponent().getClassName());
        controller = Robolectric.buildActivity(SubscriptionActivity.class, i).setup();
        idle();
        return controller.get();
    }

    SubscriptionTableFragment fragment(SubscriptionActivity a) {
        // The table fragment is read from the activity's fragment field, so it must be a
        // SubscriptionTableFragment.
        return (SubscriptionTableFragment) a.fragment;
    }

    static Purchase purchase(String sku) throws Exception {
        // purchaseState 0 with autoRenewing true is a paid, renewing purchase; productId alone
        // decides tier and period.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"autoRenewing\":true}", "sig");
    }

    @Test
    public void tableShowsTiersCapsPricesAndThePlanItWasOpenedFor() {
        SubscriptionActivity a = open(2);
        SubscriptionTableFragment f = fragment(a);
        SubscriptionTableView table = f._table;

        // Device row: each tier's cap; prices fall back to the payment server's list (Play knows no products).
        assertEquals(String.valueOf(PurchaseManager.goldThreshold), table._cell32._text.getText().toString());
        assertEquals(String.valueOf(PurchaseManager.titaniumThreshold), table._cell34._text.getText().toString());
        assertEquals("US$39.99", table._radioYG._text.getText().toString());
        assertEquals("US$6.99", table._radioMP._text.getText().toString());
        // The column held in _headerPlatinum is labelled Titanium.
        assertEquals("Titanium", table._headerPlatinum.getText().toString());

        // Opened for plan 2: gold, yearly (the stored period is none).
        assertTrue(table.getSelectedProduct().startsWith("gold_yearly"));
        assertTrue(table._radioYG.isChecked());
        // A user who never had a plan is offered the trial; no plan: "Free", no manage button.
        assertEquals(a.getString(R.string.try_now), f._upgradeBtn.getText().toString());
        assertEquals("Free", f._currentPlanTv.getText().toString());
        assertFalse(f._manageBtn.isShown());

        // Choosing the top monthly cell selects that product and column.
        table.onRadioButtonClicked(table._radioMP);
        idle();
        assertTrue(table.getSelectedProduct().startsWith("titanium_monthly"));
        assertTrue(table._cell34.isChecked());
        assertFalse(table._cell33.isChecked());
    }

    @Test
    public void buyAfterTheTrialAgreementOpensThePaymentPage() {
        SubscriptionActivity a = open(3);
        fragment(a)._upgradeBtn.performClick();
        idle();

        // Before the agreement is accepted no page may open; accepting it launches the page.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent page = shadowOf(a).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        // Plan 3 opened as yearly maps to plan code t-y-a, which getPlanCode also gives for
        // titanium_yearly1.
        assertEquals("/subscribe/t-y-a", uri.getPath());
        assertEquals(EMAIL, uri.getQueryParameter("email"));
        assertEquals("Lee", uri.getQueryParameter("last_name"));
        // The pending plan is recorded while the browser page is open so that the return link can
        // grant it later.
        assertTrue(RecurlyManager.getInstance().awaitingPayment);
        assertEquals("t-y-a", RecurlyManager.getInstance().pendingPlan);
    }

    @Test
    public void buyWithoutTrialGoesStraightToThePaymentPage() {
        // With PREF_HAD_PLAN set no trial is offered: the button reads buy and the page opens with
        // no dialog first.
        AppPrefs.saveBoolToMain("PREF_HAD_PLAN", true);
        SubscriptionActivity a = open(1);
        assertEquals(a.getString(R.string.buy), fragment(a)._upgradeBtn.getText().toString());
        fragment(a)._upgradeBtn.performClick();
        idle();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("/subscribe/s-y-a", page.getData().getPath());
    }

    @Test
    public void restoreWithNoPlanOnTheServerSaysSo() throws Exception {
        // This server listens on a fixed port, unlike the other local servers, which take a free
        // one.
        server = new PaymentServer().start(18771);
        SubscriptionActivity a = open(0);
        fragment(a)._restoreBt.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // Each calls() entry is the path and query as one string; the lookup goes by the stored
        // email.
        assertTrue(server.calls().contains("/pay/user.php u=" + EMAIL));
        assertTrue(PurchaseManager.getInstance().isUnsubscribed());
        assertFalse(RecurlyManager.hasRecurlyUser());
        // With no plan found there is no toast, only the restore dialog checked below.
        assertNull(ShadowToast.getTextOfLatestToast());
        Dialog restore = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.restore_purchase), shadowOf(restore).getTitle().toString());
    }

    @Test
    public void restoreWithAPlanOnTheServerRestoresIt() throws Exception {
        server = new PaymentServer().start(18771);
        server.setPlan(EMAIL, "g-m-a2", 0, "https://billing.example/account/ann", 1893499200L);
        SubscriptionActivity a = open(0);
        fragment(a)._restoreBt.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(a.getString(R.string.success_restore_plan), ShadowToast.getTextOfLatestToast());
        PurchaseManager pm = PurchaseManager.getInstance();
        // Plan code g-m-a2 restores as tier 2 with period 1, that is gold monthly.
        assertEquals(2, pm.getTier());
        assertEquals(1, pm.getPeriod());
        assertTrue(RecurlyManager.hasRecurlyUser());
        // A plan not managed online shows its end date instead of the manage button.
        SubscriptionTableFragment f = fragment(a);
        assertTrue(f._expiredDateTv.isShown());
        assertTrue(f._expiredDateTv.getText().toString().endsWith("2030.01.01"));
        assertFalse(f._manageBtn.isShown());
        assertEquals("Gold Monthly", f._currentPlanTv.getText().toString());
    }

    @Test
    public void paymentReturnLinkGrantsTheBoughtPlanUntilTheServerAnswers() {
        SubscriptionActivity a = open(0);
        // newIntent hands the return link to the running activity, which checks the account
        // against the stored email before granting the plan.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("payapp:/payment_result?account=" + Uri.encode(EMAIL) + "&plan=g-m-a2")));
        idle();
        assertEquals(2, PurchaseManager.getInstance().getTier());
        // The plan's tier is granted at once while hasNoActivePlan still reports true, until the
        // server confirms.
        assertTrue(PurchaseManager.getInstance().hasNoActivePlan());
        assertTrue(a.isFinishing());
    }

    @Test
    public void paymentReturnLinkForAnotherAccountIsRefused() {
        SubscriptionActivity a = open(0);
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("payapp:/payment_result?account=eve@example.com&plan=t-y-a")));
        idle();
        // A link for another account grants nothing, yet the activity still finishes.
        assertEquals(0, PurchaseManager.getInstance().getTier());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unsubscribeNeedsAReasonThenOpensTheManagePage() {
        ActivityController<UnsubscribeActivity> c = Robolectric.buildActivity(UnsubscribeActivity.class).setup();
        idle();
        UnsubscribeActivity a = c.get();
        UnsubscribeFragment f = (UnsubscribeFragment) a.fragment;
        // The container holds five reason rows.
        assertEquals(5, f._container.getChildCount());

        f._unsubButton.performClick();
        idle();
        assertEquals(a.getString(R.string.select_reason), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        ((com.miladex.main.settings.CheckedBoxTextRow) f._container.getChildAt(0)).check();
        ((com.miladex.main.settings.CheckedBoxTextRow) f._container.getChildAt(2)).check();
        // Checking rows 0 and 2 yields "02": the indices of checked rows joined in order.
        assertEquals("02", f.getSelectedReasons());
        f._unsubButton.performClick();
        idle();
        Intent manage = shadowOf(a).getNextStartedActivity();
        assertEquals(RecurlyManager.getInstance().getManageUrl(), manage.getDataString());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void aTestSetPurchaseLiftsTheGatesAndUnpaidKeepsThem() throws Exception {
        OverlayState.setSecondDeviceAdded();
        PurchaseManager pm = PurchaseManager.getInstance();
        assertTrue(pm.isUnsubscribed());
        assertFalse(pm.isFeatureAllowed("c_hd"));
        assertFalse(pm.isFeatureAllowed("c_prt"));
        // Unpaid and past the second device, so ads are on.
        assertTrue(AdsManager.shouldShowAds());
        assertFalse(pm.canShowTier(PurchaseManager.silverThreshold));
        // A count equal to silverThreshold needs tier 1.
        assertEquals(1, pm.tierForCount(PurchaseManager.silverThreshold));

        pm.setPurchase(purchase("gold_monthly4"));
        assertEquals(2, pm.getTier());
        assertTrue(pm.isFeatureAllowed("c_prt"));
        // Gold unlocks c_prt but not c_hd; the titanium purchase below unlocks c_hd.
        assertFalse(pm.isFeatureAllowed("c_hd"));
        assertFalse(AdsManager.shouldShowAds());
        assertTrue(pm.getSubscription().isFromPurchase());
        assertTrue(pm.canShowTier(PurchaseManager.goldThreshold));
        assertFalse(pm.isTrialAvailable());

        pm.setPurchase(purchase("titanium_yearly1"));
        assertTrue(pm.isFeatureAllowed("c_hd"));
        // With titanium the device limit equals titaniumThreshold.
        assertEquals(PurchaseManager.titaniumThreshold, PurchaseManager.getDeviceLimit());

        // A pending purchase is not paid.
        pm.setPurchase(new Purchase("{\"productId\":\"gold_monthly4\",\"purchaseState\":4}", "sig"));
        assertTrue(pm.isUnsubscribed());
        assertTrue(AdsManager.shouldShowAds());
    }

    @Test
    public void licenceCodesAndPlanCodes() {
        // The first letter of a licence picks the tier and the second the period; an empty code or
        // an unknown letter gives tier 0.
        assertEquals(3, PurchaseStore.fromLicense("p-y-ab").getTierValue());
        assertEquals(2, PurchaseStore.fromLicense("s-y-f").getPeriod());
        assertEquals(0, PurchaseStore.fromLicense("").getTierValue());
        assertEquals(0, PurchaseStore.fromLicense("x-m-a").getTierValue());
        // matchesPlan accepts g-m-a2 for the monthly gold licence and rejects it for the yearly
        // one, so the period must agree.
        assertTrue(PurchaseStore.fromLicense("g-m-a").matchesPlan("g-m-a2"));
        assertFalse(PurchaseStore.fromLicense("g-y-a").matchesPlan("g-m-a2"));

        RecurlyManager rm = RecurlyManager.getInstance();
        assertEquals("g-m-a2", rm.getPlanCode("gold_monthly4"));
        assertEquals("t-y-a", rm.getPlanCode("titanium_yearly1"));
        // getPlanLimit gives 3 for a platinum product and 1 for a silver one, the same numbers as
        // the tier values above.
        assertEquals(3, PurchaseManager.getPlanLimit("platinum_monthly1"));
        assertEquals(1, PurchaseManager.getPlanLimit("silver_yearly4"));
    }
}
