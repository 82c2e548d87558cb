/*
 * Connects the signed-in account to an external subscription service: creating the account there,
 * querying the current plan and opening checkout pages. createUser and queryPlan each send a
 * request to one of two servers picked at random and schedule the same request against the other
 * server after five seconds; a reply cancels that backup. A reply to user creation starts a plan
 * query, and a successful plan query saves the licence code, manage URL and expiry date, logs a
 * pending checkout, refreshes the subscription and posts events. State sits in the single instance
 * from getInstance and in the main preferences.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.cybrook.trackview.R;

import analytics.Analytics;

import dialogs.AlertDialogBuilder;

import events.EventBus;

import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.UrlUtils;

import app.network.RequestSender;
import app.network.TokenRefresher;

import org.apache.commons.lang3.StringUtils;

import app.navigation.TimeFormatter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miladex.base.AppPrefs;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.billing.BillingManager;
import com.miladex.billing.PurchaseManager;
import com.miladex.billing.PurchaseStore;
import com.miladex.login.GoogleOAuth;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurlyManager {
    /**
     * Plan code of the checkout opened last, set by payWithRecurly and cleared by
     * onPurchaseCompleted after the next successful plan query.
     */
    public String pendingPlan;
    CreateUserRetryTask createUserRetry;
    QueryRetryTask queryRetry;
    static RecurlyManager instance;
    Random random = new Random();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest plan query, kept so handleQueryError can resend it; each new query overwrites it and
     * a successful reply sets it to null.
     */
    StringRequest queryRequest;
    String source = "";
    public boolean awaitingPayment;
    /**
     * Counts error replies to the current plan query; reset when a query is sent and when one
     * succeeds.
     */
    int retryCount = 0;
    // Maps application ids to the client code sent to the payment server
    static HashMap packageAliases = new HashMap() {
        {
            put("com.miladex", "a_tv");
            put("app.cybrook.trackview", "a_tv2");
            put("net.cybrook.trackview", "a_ctv");
            put("app.trackview.pro", "a_pro");
            put("app.familynk", "a_family");
            put("tv.familynk", "a_dtv");
            put("cn.trackview.findphone", "a_ws");
            put("cn.trackview.shentan", "a_st");
            put("cn.trackview.ott", "a_ott");
        }
    };
    /**
     * planCodes and planPrices are parallel: the price of a tier-period prefix sits at the same
     * index, and index 0 with price 0 is the fallback for any prefix not listed.
     */
    static String[] planCodes = new String[]{"", "s-y", "g-y", "p-y", "s-m", "g-m", "p-m", "t-y", "t-m"};
    static String[] planPrices = new String[]{"0", "23.99", "39.99", "79.99", "2.99", "4.99", "9.99", "55.99", "6.99"};


    private RecurlyManager() {
    }

    public static boolean isNotRecurlyUser() {
        return !hasRecurlyUser();
    }

    public static class ManageUrlChangedEvent {
    }

    public static class UserCreatedEvent {
    }

    public static class PlanQueriedEvent {
    }

    /**
     * Sends one account-creation request, with the email read now rather than at send time. It
     * schedules no backup of its own, so the retry task adds at most a second request; if both
     * servers answer, each reply starts its own plan query.
     */
    private void createUserFromServer(final boolean mainServer, final String reason) {
        Logger.e("createNewUser main server %b %s", mainServer, reason);
        Analytics.logEvent("RECURLY_CREATE_USER", reason);
        String recurlyUrl = getServerBaseUrl(mainServer) + "/pay/createuser.php";
        final String email = AppPrefs.getLastEmail();
        StringRequest request = new StringRequest(Request.Method.POST, recurlyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelCreateRetry();
                try {
                    int res = new JSONObject(response).getInt("res");
                    Logger.e("createNewUser res %d", res);
                    if (res == 1) {
                        Analytics.logError("ERR_RECURLY", "CreateUserParam");
                    } else {
                        EventBus.post(new UserCreatedEvent());
                    }
                    // A plan query follows whether or not the server reported a parameter error.
                    queryPlan("UserCreated");
                } catch (JSONException e) {
                    Analytics.logError("ERR_RECURLY", "CreateUserJson");
                }
            }
        }, new RequestSender.VolleyErrorLogger("RecurlyCreateUser" + mainServer)) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("u", email);
                params.put("c", getPackageAlias());
                return params;
            }
        };
        RequestSender.sendApi(request, "createNewUser");
    }

    public static RecurlyManager getInstance() {
        if (instance == null) {
            instance = new RecurlyManager();
        }
        return instance;
    }

    /**
     * The lookup always uses the fixed key app.cybrook.trackview, so with the map as built the
     * result is a_tv2 whatever package is running.
     */
    public static String getPackageAlias() {
        String alias = (String) packageAliases.get("app.cybrook.trackview");
        return alias == null ? "a_unkonwn" : alias;
    }

    // The manage URL only differs from the default once the server has an account for this user
    public static boolean hasRecurlyUser() {
        // A saved URL other than the default counts as having a user (a reply without "url"
        // leaves the saved one).
        boolean hasUser = !getInstance().getManageUrl().equals("https://billing.example/account/");
        Logger.e("hasRecurlyUser %b", hasUser);
        return hasUser;
    }

    /**
     * Each call, including the backup, resets retryCount and replaces queryRequest, so error
     * handling follows the most recent request. The email is fixed when the request is built,
     * while getParams reads the OAuth token whenever Volley builds the body, so a resend picks up
     * the token saved by then.
     */
    private void queryPlanFromServer(final boolean mainServer, final String reason) {
        Logger.e("queryUserPlan main server %b %s", mainServer, reason);
        Analytics.logEvent("QUERY_RECURLY", reason);
        String recurlyUrl = getServerBaseUrl(mainServer) + "/pay/user.php";
        final String email = AppPrefs.getLastEmail();
        retryCount = 0;
        queryRequest = new StringRequest(Request.Method.POST, recurlyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelQueryRetry();
                try {
                    JSONObject json = new JSONObject(response);
                    String err = json.optString("err");
                    if (StringUtils.isNotEmpty(err)) {
                        handleQueryError(err);
                        return;
                    }
                    retryCount = 0;
                    queryRequest = null;
                    saveRecurlyPlan(json);
                    onPurchaseCompleted();
                    PurchaseManager.getInstance().refreshSubscription();
                    EventBus.post(new PlanQueriedEvent());
                } catch (JSONException e) {
                    Analytics.logError("ERR_RECURLY", "QueryErrorJson");
                }
            }
        }, new RequestSender.VolleyErrorLogger("QueryRecurly" + mainServer)) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("u", email);
                params.put("k", AppPrefs.getLastOauthToken());
                params.put("c", getPackageAlias());
                return params;
            }
        };
        RequestSender.sendAuthenticated(queryRequest, false, true, "queryRecurly");
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Non-cancellable consent dialog: agreeing calls payWithRecurly with force set, which skips
     * the check that opened this dialog, and disagreeing only logs and closes.
     */
    void showTrialAgreement(final Activity activity, final String plan) {
        AlertDialogBuilder builder = DialogFactory.create(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.trial_agreement_title);
        builder.setMessage(R.string.trial_agreement_text);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logAction("TRIAL_AGREEMENT_AGREE");
                payWithRecurly(activity, plan, true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logAction("TRIAL_AGREEMENT_DISAGREE");
                dialog.dismiss();
            }
        });
        builder.showIn(activity);
    }

    /**
     * Called after every successful plan query. The purchase is logged only if the stored licence
     * matches the plan opened at checkout, but pendingPlan is cleared either way, so only the
     * first query after a checkout can log it.
     */
    void onPurchaseCompleted() {
        if (pendingPlan == null) {
            return;
        }
        if (PurchaseStore.loadLicense(false).matchesPlan(pendingPlan)) {
            Analytics.logKeyEvent("RECURLY_PURCHASED", getInstance().getSource() + " " + pendingPlan);
        }
        pendingPlan = null;
    }

    void cancelQueryRetry() {
        if (queryRetry != null) mainHandler.removeCallbacks(queryRetry);
    }

    void cancelCreateRetry() {
        if (createUserRetry != null) mainHandler.removeCallbacks(createUserRetry);
    }

    // Asks a random server first and schedules a backup request to the other one
    public void createUser(String reason) {
        // Example: if nextBoolean gives true, the main server is asked now and a task for the
        // backup server runs 5000 ms later unless a reply cancels it. Any earlier pending backup
        // is cancelled before the new one is stored, so only one waits at a time.
        boolean mainServer = random.nextBoolean();
        createUserFromServer(mainServer, reason);
        cancelCreateRetry();
        createUserRetry = new CreateUserRetryTask(!mainServer);
        mainHandler.postDelayed(createUserRetry, getRetryDelayMs());
    }

    public String getSource() {
        return source;
    }

    public String getManageUrl() {
        return AppPrefs.getMainPrefs().getString("PREF_RECURLY_MANAGE_URL", "https://billing.example/account/");
    }

    // 1 for monthly plans, 2 for yearly plans, 0 otherwise
    public int getPeriodType(String plan) {
        // Examples: s-m-a2 splits into s, m, a2 and gives 1; p-y-fb gives 2; a plan with no dash
        // gives 0.
        if (StringUtils.isEmpty(plan)) return 0;
        String[] broken = plan.split("-");
        if (broken.length < 2) {
            return 0;
        } else if ("m".equalsIgnoreCase(broken[1])) {
            return 1;
        } else if ("y".equalsIgnoreCase(broken[1])) {
            return 2;
        }
        return 0;
    }

    public String getPlanFromUri(Uri uri) {
        return uri.getQueryParameter("plan");
    }

    // Builds the payment plan code from the tier, the period and the build flavour
    public String getPlanCode(String sku) {
        // Examples: a monthly silver SKU in a normal build gives s-m-a2; a yearly platinum SKU in
        // a simulated build while hasRecurlyUser is true gives p-y-fb.
        String plan;
        if (BillingManager.isSilver(sku)) {
            plan = "s";
        } else if (BillingManager.isGold(sku)) {
            plan = "g";
        } else if (BillingManager.isPlatinum(sku)) {
            plan = "p";
        } else if (BillingManager.isTitanium(sku)) {
            plan = "t";
        } else {
            plan = "s-m-a";
        }
        if (BillingManager.isMonthly(sku)) {
            plan += "-m";
        } else {
            plan += "-y";
        }
        if (DeviceFeatures.isSimulatedBuild()) {
            plan += "-f";
        } else {
            plan += "-a";
            if (BillingManager.isMonthly(sku) && BillingManager.isSilver(sku)) {
                plan += "2";
            } else if (BillingManager.isMonthly(sku) && BillingManager.isGold(sku)) {
                plan += "2";
            }
        }
        // The b suffix depends on the saved manage URL, so the same SKU can map to a different
        // code before and after that URL is saved.
        if ((BillingManager.isPlatinum(sku) || BillingManager.isTitanium(sku)) && !RecurlyManager.isNotRecurlyUser()) {
            plan += "b";
        }
        return plan;
    }

    public String getPlanPrice(String plan) {
        // The argument is a SKU, turned into a plan code whose first three characters give tier
        // and period: a monthly silver SKU yields s-m-a2, prefix s-m, index 4, price US$2.99.
        // Prefixes not in planCodes fall back to index 0 and US$0.
        plan = getPlanCode(plan);
        plan = plan.substring(0, 3);
        int index = Arrays.asList(planCodes).indexOf(plan);
        if (index < 0) index = 0;
        return "US$" + planPrices[index];
    }

    /**
     * True only for a payment_result link on the payapp scheme whose account parameter equals the
     * last signed-in email, so results for another account are ignored.
     */
    public boolean isPaymentResult(Uri uri) {
        String uriStr = uri.toString();
        if (!uriStr.startsWith("payapp:/payment_result?")) return false;
        String resultAccount = uri.getQueryParameter("account");
        if (!AppPrefs.getLastEmail().equals(resultAccount)) return false;
        return true;
    }

    /**
     * Every error reply is logged, but only the first three after a query can lead to a resend:
     * the fourth makes retryCount 4 and returns. Only error 1 is retried, by handing the request
     * to TokenRefresher after 3000 ms; the resent request keeps its listener, so its own error
     * reply returns here and counts again.
     */
    void handleQueryError(String err) {
        Analytics.logError("ERR_RECURLY", "QueryError" + err);
        if (++retryCount > 3) {
            return;
        }
        if ("1".equals(err)) {
            // The request that failed is resent, even if a newer query replaced the field meanwhile.
            final StringRequest failedRequest = queryRequest;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Analytics.logEvent("QUERY_RECURLY", "Err1");
                    TokenRefresher.getInstance().enqueue(failedRequest);
                }
            }, 3000);
        }
    }

    public void startPayment(Activity activity, String plan) {
        payWithRecurly(activity, plan, false);
    }

    public void payWithRecurly(Activity activity, String plan, boolean force) {
        // When canUseFeature holds and the call is not forced, the trial agreement is shown first,
        // and this method is reached again with force set once the user agrees.
        if (PurchaseManager.canUseFeature(plan) && !force) {
            showTrialAgreement(activity, plan);
            return;
        }
        plan = getPlanCode(plan);
        Logger.e("payWithRecurly: " + plan);
        String url = "https://billing.example/subscribe/" + plan
                + "?email=" + UrlUtils.encode(AppPrefs.getLastEmail())
                + "&first_name=" + UrlUtils.encode(AppPrefs.getUserFirstName())
                + "&last_name=" + UrlUtils.encode(AppPrefs.getUserLastName());
        awaitingPayment = true;
        // pendingPlan holds the converted plan code, not the SKU, since onPurchaseCompleted
        // matches it against the licence.
        pendingPlan = plan;
        GoogleOAuth.launchChromeTab(activity, url, "Recurly");
    }

    public int getRetryLimit(String plan) {
        return 3;
    }

    // Asks a random server first and schedules a backup request to the other one
    public void queryPlan(String reason) {
        boolean mainServer = random.nextBoolean();
        queryPlanFromServer(mainServer, reason);
        cancelQueryRetry();
        queryRetry = new QueryRetryTask(!mainServer);
        mainHandler.postDelayed(queryRetry, getRetryDelayMs());
    }

    /**
     * Missing fields fall back: code becomes an empty string, manageable becomes 1 and expire_date
     * becomes 0. The expiry arrives in seconds and is multiplied by 1000 before formatting.
     * ManageUrlChangedEvent is posted only when the URL changes, and a change away from the
     * default is what turns hasRecurlyUser true.
     */
    void saveRecurlyPlan(JSONObject json) {
        AppPrefs.saveStringToMain("PREF_RECURLY_LICENSE", json.optString("code"));
        AppPrefs.saveIntToMain("PREF_RECURLY_MANAGABLE", json.optInt("manageable", 1));
        String oldManageUrl = getManageUrl();
        // A reply without "url" leaves the saved manage URL as it is.
        String manageUrl = json.optString("url", oldManageUrl);
        if (!oldManageUrl.equals(manageUrl)) {
            Logger.e("recurly manage url changed");
            AppPrefs.saveStringToMain("PREF_RECURLY_MANAGE_URL", manageUrl);
            EventBus.post(new ManageUrlChangedEvent());
        }
        AppPrefs.saveStringToMain("PREF_PLAN_EXPIRED_DATE", TimeFormatter.format(json.optLong("expire_date") * 1000, "yyyy.MM.dd"));
    }

    int getRetryDelayMs() {
        return 5000;
    }

    // The two mirrors come from settings (stand-ins on this machine here).
    String getServerBaseUrl(boolean mainServer) {
        return mainServer
                ? TrackViewApp.getStringRes(R.string.payment_server_url)
                : TrackViewApp.getStringRes(R.string.payment_server_backup_url);
    }

    /**
     * Backup for createUser: sends the same request to the other server without scheduling another
     * backup, so one createUser call makes at most two requests.
     */
    class CreateUserRetryTask implements Runnable {
        final boolean mainServer;

        CreateUserRetryTask(boolean mainServer) {
            this.mainServer = mainServer;
        }

        @Override
        public void run() {
            createUserFromServer(mainServer, "backup");
        }
    }

    /**
     * Backup for queryPlan; because it goes through queryPlanFromServer it also resets retryCount
     * and replaces queryRequest.
     */
    class QueryRetryTask implements Runnable {
        final boolean mainServer;

        QueryRetryTask(boolean mainServer) {
            this.mainServer = mainServer;
        }

        @Override
        public void run() {
            queryPlanFromServer(mainServer, "backup");
        }
    }
}
