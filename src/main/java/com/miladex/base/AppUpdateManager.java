/*
 * Holds the latest version info parsed from a JSON string and decides whether to prompt the user
 * to update. parseVersionInfo must run first: the parsed object feeds getLatestVersionCode,
 * isUpdateNeeded and showUpdateDialog. A main preference records the version code the user last
 * answered, so an optional update prompts once per version. The dialog buttons open the download
 * link (the "link" field or a resource default) and record that code. setVisible posts
 * UpdateChangedEvent only when the visibility actually flips.
 */
package com.miladex.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.cybrook.trackview.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import dialogs.AlertDialogBuilder;
import events.EventBus;
import app.navigation.DialogFactory;
import app.navigation.ErrorLogger;
import app.navigation.Navigator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {
    /**
     * Created lazily by getInstance, so all callers share one instance and its parsed state.
     */
    private static AppUpdateManager instance;

    /**
     * Null until parseVersionInfo succeeds, and cleared by empty input; readers check it directly
     * or go through isUpdateNeeded or openDownloadLink, which do.
     */
    JSONObject versionInfo;
    String updateNote;
    boolean isVisible = false;

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    protected String getDownloadLink() {
        // optString gives an empty string when "link" is missing, which sends the call to the
        // resource default.
        String downloadLink = versionInfo.optString("link");
        if (!StringUtils.isEmpty(downloadLink)) return downloadLink;

        return getDefaultDownloadLink();
    }

    protected String getDefaultDownloadLink() {
        return TrackViewApp.getStringRes(R.string.apk_download_link);
    }

    public String getCurrentVersion() {
        // Keeps only the text before the first hyphen, e.g. "3.2.1-beta" gives "3.2.1"; a name
        // without a hyphen is returned whole.
        return TrackViewApp.getVersionName().split("-")[0];
    }

    public void openDownloadLink(Context context) {
        if (versionInfo == null) {
            return;
        }

        Navigator.openUrl(context, getDownloadLink());
    }

    public void clearState() {
    }

    void setVersionShown(int v) {
        // Stores the version code whose dialog the user answered, so isUpdateNeeded will not
        // prompt again for that code unless the update is required.
        AppPrefs.saveIntToMain("PREF_VERSION_UPDATE_SHOWN", v);
    }

    int getShownVersionPref() {
        return AppPrefs.getMainPrefs().getInt("PREF_VERSION_UPDATE_SHOWN", 0);
    }

    public String getVersionName() {
        int version = getLatestVersionCode();

        // Splits the code as thousands, hundreds and last two digits: 12345 gives 12, 3 and 45, so
        // "12.3.45"; with no info the code is 0 and the result is "0.0.0".
        String major = version / 1000 + ".";
        String minor = (version % 1000) / 100 + ".";
        String patch = version % 100 + "";

        return major + minor + patch;
    }

    public int getLatestVersionCode() {
        if (versionInfo == null) {
            return 0;
        }
        return versionInfo.optInt("v");
    }

    public int getMajorVersion(int v) {
        // Drops the last two digits, e.g. 12345 gives 123; isUpdateNeeded compares codes at this
        // level.
        return v / 100;
    }

    protected String getUpdateNote() {
        if (!StringUtils.isEmpty(updateNote)) {
            return updateNote;
        }

        return TrackViewApp.getStringRes(R.string.update_default_note);
    }

    public boolean parseVersionInfo(String jsonDataString) {
        // Empty input clears earlier info; malformed JSON is only logged and returns false,
        // leaving any earlier info in place.
        if (StringUtils.isEmpty(jsonDataString)) {
            versionInfo = null;
            return false;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonDataString);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        if (jsonObject == null) {
            return false;
        }

        this.versionInfo = jsonObject;
        return true;
    }

    /**
     * Check that json data can be parsed
     */
    public void checkJsonFormat(String jsonDataString) {
        if (StringUtils.isEmpty(jsonDataString)) {
            return;
        }
        // Parsed only to log a JSONException; nothing is stored or returned.
        try {
            new JSONObject(jsonDataString);
        } catch (JSONException ex) {
            ErrorLogger.log(ex);
        }
    }

    public void setVisible(boolean isVisible) {
        // Ignoring a repeated value keeps UpdateChangedEvent to real changes.
        if (this.isVisible == isVisible) {
            return;
        }

        this.isVisible = isVisible;
        EventBus.post(new UpdateChangedEvent());
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public boolean isUpdateNeeded() {
        if (versionInfo == null) {
            return false;
        }

        int latestVersion = getLatestVersionCode();
        int currentVersion = TrackViewApp.getVersionCode();

        // Checked before "required", so even a required update never prompts unless the latest
        // code is strictly higher.
        if (currentVersion >= latestVersion) {
            return false;
        }

        // optBoolean yields false when "required" is absent.
        Boolean forceUpdate = versionInfo.optBoolean("required");

        if (latestVersion > 0 && BooleanUtils.isTrue(forceUpdate)) {
            return true;
        }

        int shownVersion = getShownVersionPref();

        // Optional prompt needs both a higher major and a code not already answered: current
        // 12345, latest 12410 gives majors 123 and 124, so it prompts unless the preference holds
        // 12410.
        boolean majorVersionUpdated = getMajorVersion(latestVersion) > getMajorVersion(currentVersion);
        boolean newVersion = latestVersion != shownVersion;

        return majorVersionUpdated && newVersion;
    }

    public void showUpdateDialog(final Context context) {
        if (!isUpdateNeeded()) {
            return;
        }

        // Captured once so both button handlers record the same code.
        final int version = versionInfo.optInt("v");

        AlertDialogBuilder builder = DialogFactory.create(context);
        builder.setTitle(TrackViewApp.getStringRes(R.string.new_version_available));

        // The message is HTML, so line breaks are written as <br>.
        StringBuilder messageStr = new StringBuilder(
                TrackViewApp.getStringRes(R.string.current_version))
                .append(" "+ getCurrentVersion() + "<br>")
                .append(TrackViewApp.getStringRes(R.string.new_version))
                .append(" " + getVersionName() + "<br><br>")
                .append(getUpdateNote());

        builder.setHtmlMessage(messageStr.toString());

        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDownloadLink(context);
                setVersionShown(version);
                dialog.dismiss();
            }
        });

        // A required update gets no dismiss button, so the only way out of the dialog is the
        // update button.
        if (!BooleanUtils.isTrue(versionInfo.optBoolean("required"))) {
            builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    setVersionShown(version);
                    dialog.dismiss();
                }
            });
        }
        // The context is cast to Activity, so callers must pass an Activity.
        builder.showIn((Activity) context);
    }

    /**
     * Carries no data; receivers re-read the manager's state.
     */
    public static class UpdateChangedEvent {}
}
