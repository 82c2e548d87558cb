/*
 * Composes a support email carrying a diagnostic report and recent logs, and starts it from an
 * Activity. sendLogEmail builds the subject. For a recent call report, fetchCalleeLogAndSend asks
 * the last callee for its log, shows a progress dialog and schedules a 2-second timer;
 * onCalleeLogTimeout then sends with whatever log setCalleeLog stored. attachLogsAndSend writes
 * the report through saveLogToFile, zips it with any .pcm recordings in the app folder and
 * launches the email intent. The pending context, intent, callee log and progress dialog are
 * static fields shared by these steps.
 */
package com.miladex.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.cybrook.trackview.R;

import com.miladex.ads.AdsManager;
import com.miladex.billing.PurchaseManager;
import com.miladex.main.view.ContactUsView;

import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.Navigator;
import app.navigation.TimeFormatter;
import app.navigation.UrlUtils;

import playback.PlaybackHelper;

import dialogs.AlertDialogBuilder;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportMailer {
    /**
     * These strings are read once, when the class is first loaded.
     */
    private static final String supportTitle = TrackViewApp.getStringRes(R.string.support_title);
    private static final String logUser = TrackViewApp.getStringRes(R.string.log_user);
    private static final String logDevice = TrackViewApp.getStringRes(R.string.log_device);
    private static final String logModel = TrackViewApp.getStringRes(R.string.log_model);
    private static final String logApp = TrackViewApp.getStringRes(R.string.log_app);
    private static final String logOs = TrackViewApp.getStringRes(R.string.log_os);
    private static final String logPlayVersion = TrackViewApp.getStringRes(R.string.log_play_version);
    private static final String logLanguage = TrackViewApp.getStringRes(R.string.log_language);
    private static final String logCarrier = TrackViewApp.getStringRes(R.string.log_carrier);
    private static final String logCountrySim = TrackViewApp.getStringRes(R.string.log_country_sim);
    private static final String logCountryIp = TrackViewApp.getStringRes(R.string.log_country_ip);
    private static final String[] supportEmails = {TrackViewApp.getStringRes(R.string.support_email)};

    private static Context pendingContext;
    private static Intent pendingEmailIntent;
    /**
     * Holds the decoded callee log from setCalleeLog; it is cleared once written into a log file
     * or when a pending send ends.
     */
    private static String calleeLog;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ProgressDialog progressDialog;
    /**
     * Posted 2000 ms after a callee log request; onCalleeLogTimeout removes it, so calling that
     * method directly also cancels the timer.
     */
    private static Runnable calleeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onCalleeLogTimeout();
        }
    };

    public static void sendLogEmail(Context context, final String msg, boolean addLog) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");

        i.putExtra(Intent.EXTRA_EMAIL, supportEmails);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = String.format(supportTitle, AppPrefs.getLastUsername());
        // supportTitle is filled with the last username. Outside Locale.US, the locale goes in "l"
        // markers before the title: message "[A2]", locale fr_FR and title "T" give "[A2]lfr_FRl
        // T". In the US locale the result is "[A2]T".
        String titleAndMsg = msg + (!Locale.US.equals(Locale.getDefault()) ?
                "l" + Locale.getDefault() + "l " + title : title);

        if (AdsManager.alwaysShow) {
            titleAndMsg += " adsId: " + DeviceFeatures.adsId;
        }

        String planCode = PurchaseManager.getInstance().getPlanCode();
        if (StringUtils.isNotEmpty(planCode)) {
            // A non-empty plan code goes in front with the same markers, e.g. plan "abc" turns
            // "[A2]T" into "labcl [A2]T".
            titleAndMsg = "l" + planCode + "l " + titleAndMsg;
        }

        i.putExtra(Intent.EXTRA_SUBJECT, titleAndMsg);
        // A recent-call report waits for the callee's log; every other message is sent at once,
        // with the app log only when addLog is set.
        if (isRecentCall(msg)) {
            fetchCalleeLogAndSend(context, i);
        } else {
            attachLogsAndSend(context, i, addLog);
        }
    }

    public static void showContactUs(Context context) {
        showContactUsDialog(context);
    }

    private static int computeDialogHeight() {
        int diff = 800;
        int dialogHeight = (int)DeviceFeatures.getScreenHeight() - diff;
        // Screen height less 800 pixels, e.g. 1920 gives 1120; at 800 or below, the view wraps its
        // content instead.
        if (dialogHeight <= 0) return ViewGroup.LayoutParams.WRAP_CONTENT;

        return dialogHeight;
    }

    private static int computeDialogWidth(Context context) {
        int diff = 6 * AppConfig.smallPadding;
        int dialogWidth = (int)DeviceFeatures.getScreenWidth() - diff;
        // Width less six small paddings; if that is not positive, the whole screen width is used.
        if (dialogWidth <= 0 ) {
            return (int)DeviceFeatures.getScreenWidth();
        }

        return dialogWidth;
    }

    public static StringBuilder buildLogReport(Context context) {
        // Each line comes from a localized format string; the report ends with the issue counters
        // and the install and startup counts.
        return new StringBuilder(200)
            .append("----------------\n")
            .append(String.format(logUser, AppPrefs.getLastEmail()))
            .append(String.format(logDevice, DeviceNames.getDeviceName()))
            .append(String.format(logModel, Build.MANUFACTURER, Build.MODEL))
            .append(String.format(logApp, TrackViewApp.getStringRes(R.string.app_name).replace("\n", ":"), TrackViewApp.getVersionName()))
            .append(String.format(logOs, Build.VERSION.SDK_INT))
            .append(String.format(logPlayVersion, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE))
            .append(String.format(logLanguage, Locale.getDefault().toString()))
            .append(String.format(logCarrier, TrackViewApp.networkOperator))
            .append(String.format(logCountrySim, AppSession.getSimCountry(context)))
            .append(String.format(logCountryIp, AppSession.getIpCountry()))
            .append("\n")
            .append(IssueStats.dumpStats())
            .append(String.format("Install days: %d, AppOnCreate: %d, ServiceOnCreate: %d",
                AppPrefs.getDaysSinceFirstInstall(), AppPrefs.getAppOnCreateCount(),
                AppPrefs.getServiceOnCreateCount()))
            .append("\n");
    }

    public static String getRecentLogEncoded() {
        StringBuffer log = Logger.getBuffer();
        int maxLength = 20000;
        int totalLength = log.length();
        // Keeps only the newest 20000 characters before URL-encoding, e.g. a 25000-character
        // buffer is cut from index 5000.
        if (totalLength >= maxLength) {
            return UrlUtils.encode(log.substring(totalLength - maxLength));
        }
        return UrlUtils.encode(log.toString());
    }

    public static void onCalleeLogTimeout() {
        Logger.info("handleCalleeLog, has log: %B", calleeLog != null);
        // Cancels the timer when this is called directly, so it cannot run a second time.
        mainHandler.removeCallbacks(calleeTimeoutTask);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null intent means nothing is pending, e.g. on a later second call, so only the dialog
        // cleanup happens.
        if (pendingEmailIntent == null) return;

        // The mail is sent only if the stored context is an Activity that is still valid; either
        // way, the pending state is cleared below.
        if (pendingContext instanceof Activity && !Navigator.isActivityInvalid((Activity) pendingContext)) {
            attachLogsAndSend(pendingContext, pendingEmailIntent, true);
        }
        calleeLog = null;
        pendingEmailIntent = null;
        pendingContext = null;
    }

    public static void onEmailFinished(int resultCode) {
        Logger.info("onEmailFinished %d", resultCode);
    }

    // Asks the last callee for its log; the mail is composed when it arrives or after the timeout.
    private static void fetchCalleeLogAndSend(Context context, Intent emailIntent) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(TrackViewApp.getStringRes(R.string.loading));
        progressDialog.show();
        pendingContext = context;
        String lastCalleeJid = AppPrefs.getMainPrefs().getString("PREF_LAST_CALLEE_JID", "");
        Logger.info("getCalleeLogAndCompose %s", lastCalleeJid);

        pendingEmailIntent = emailIntent;
        CallCommand.send(lastCalleeJid, "requestuserlog");
        mainHandler.postDelayed(calleeTimeoutTask, 2000);
    }

    public static File saveLogToFile(Context context, boolean addLog) {
        // The file is named by the current timestamp, inside PlaybackHelper's log directory.
        String logPath = String.format("%s/%s.txt", PlaybackHelper.logDir.getAbsolutePath(), TimeFormatter.getTimestamp());
        String body = buildLogReport(context).toString();

        if (addLog) {
            StringBuffer recentLog;

            // The callee log is appended after the whole local buffer under its own heading, then
            // cleared so it goes into one file only; without addLog it stays stored.
            if (calleeLog != null) {
                StringBuffer fullLog = new StringBuffer(Logger.getBuffer());
                fullLog.append("\n=========== Callee Log ===========\n");
                fullLog.append(calleeLog);
                calleeLog = null;
                recentLog = fullLog;
            } else {
                recentLog = Logger.getBuffer();
            }

            body += recentLog.toString();
        }

        // A null return means no file; attachLogsAndSend then attaches nothing for it.
        File f = UrlUtils.writeFile(context, logPath, body);
        Logger.debug("saveLogToFile: %s, %b", logPath, f != null);
        return f;
    }

    public static void setCalleeLog(String calleeLog) {
        // Only stores the decoded text; the mail goes out when onCalleeLogTimeout runs.
        SupportMailer.calleeLog = UrlUtils.decode(calleeLog);
    }

    // Connection reports sent shortly after a call also include the callee's log.
    private static boolean isRecentCall(String msg) {
        boolean connectReport = msg.contains("[A2]");
        if (!connectReport) return false;

        long callTime = AppPrefs.getMainPrefs().getLong("PREF_LAST_CALL_TIME", 0);
        long now = System.currentTimeMillis();
        // A missing call time reads 0 and fails the test; otherwise a call 90 seconds ago passes
        // and one 150 seconds ago does not.
        return (now - callTime) < (2 * DateUtils.MINUTE_IN_MILLIS);
    }

    public static void showContactUsDialog(final Context context) {
        AlertDialogBuilder builder = DialogFactory.create(context);

        WindowManager.LayoutParams params = builder.getWindow().getAttributes();
        // Width is set through the window attributes; height is set on the content view below.
        params.width = computeDialogWidth(context);
        builder.getWindow().setAttributes(params);

        final ContactUsView view = new ContactUsView(context);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, computeDialogHeight()));
        builder.setCustomView(view, 0);
        builder.setTitle(R.string.contact_us);
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.continue_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen issue codes become the subject text, and the log is attached only if
                // an issue or subscription option is checked.
                String msg = view.getSelectedIssueCodes();
                sendLogEmail(context, msg, view.isIssueOrSubscriptionChecked());
                dialog.dismiss();
            }
        });

        // context must be an Activity; the cast throws otherwise.
        builder.showIn((Activity) context);
    }

    private static void attachLogsAndSend(Context context, Intent emailIntent, boolean addLog) {
        File zip;
        File logFile = saveLogToFile(context, addLog);
        List<File> filesForZip = null;
        File rootFolder = new File(Environment.getExternalStorageDirectory(), TrackViewApp.appName);
        // listFiles returns null when the folder is missing or unreadable; then, as with a folder
        // holding no .pcm files, the log file is sent alone.
        File[] files = rootFolder.listFiles();

        if (files != null) {
            filesForZip = new ArrayList<>(files.length);

            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".pcm")) {
                    filesForZip.add(file);
                }
            }
        }

        if (filesForZip != null && !filesForZip.isEmpty()) {
            // Every .pcm file and the log file go into pcmlog.zip in that same folder.
            zip = new File(rootFolder + "/pcmlog.zip");
            try (ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File f: filesForZip) {
                    addFileToZip(zipFile, f);
                }

                if (logFile != null) {
                    addFileToZip(zipFile, logFile);
                }

                zipFile.closeEntry();
                zipFile.close();

                // Recordings are deleted only after every entry was written and the archive closed
                // without an exception.
                for (File f: filesForZip) {
                    f.delete();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // No usable zip: the log file goes alone, and the .pcm files stay.
                zip = logFile;
            }

            if (zip != null)
                emailIntent.putExtra(Intent.EXTRA_STREAM, UrlUtils.getFileUri(context, zip));
        } else if (logFile != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, UrlUtils.getFileUri(context, logFile));
        }

        // Replaces the message/rfc822 type set in sendLogEmail; the read grant lets the receiving
        // app open the attached file URI.
        emailIntent.setType("*/*");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A non-Activity context or a missing handler for the intent throws here and shows a toast
        // instead; 2008 is the request code.
        try {
            ((Activity) context).startActivityForResult(emailIntent, 2008);
        } catch (Exception e) {
            TrackViewApp.showErrorToast(R.string.email_us);
        }
    }

    /**
     * Copies the file in 1024-byte chunks under its bare file name. A failure goes to the caller,
     * which then keeps the originals.
     */
    private static void addFileToZip(ZipOutputStream zipFile, File f) throws IOException {
        byte[] buffer = new byte[1024];
        zipFile.putNextEntry(new ZipEntry(f.getName()));
        try (FileInputStream in = new FileInputStream(f)) {
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                zipFile.write(buffer, 0, len);
            }
        }
    }
}
