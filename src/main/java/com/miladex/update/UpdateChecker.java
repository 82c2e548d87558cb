/*
 * A Builder creates the checker, and check sends one GET through RequestSender. The response runs
 * through parse, then onInfo, and then showUpdateDialog when a newer build exists. The manual flag
 * decides whether a failure or an up-to-date result shows a toast, so an automatic check stays
 * silent unless it finds a newer version. The dialog field keeps the last dialog so that a second
 * result replaces it rather than stacking.
 */
package com.miladex.update;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miladex.base.TrackViewApp;

import app.cybrook.trackview.R;
import app.navigation.DialogFactory;
import app.navigation.Logger;
import app.navigation.Navigator;
import app.network.RequestSender;
import dialogs.AlertDialogBuilder;

/**
 * Fetches the latest-version JSON (UpdateInfo: versionCode, versionName, url, updateContent,
 * isIgnorable, forceVersionCode) and offers the download when it is newer than this build. A
 * manual check (the About screen) also says when this build is the latest or the check failed.
 */
public class UpdateChecker {
    private final Activity activity;
    private final String url;
    private final boolean manual;
    /**
     * The dialog shown last, which is dismissed and replaced on the next showUpdateDialog.
     */
    private AlertDialogBuilder dialog;

    private UpdateChecker(Builder builder) {
        this.activity = builder.activity;
        this.url = builder.url;
        this.manual = builder.manual;
    }

    /**
     * Only the activity is required; manual is false unless it is set.
     */
    public static class Builder {
        private final Activity activity;
        private String url;
        private boolean manual;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setManual(boolean manual) {
            this.manual = manual;
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker(this);
        }
    }

    public void check() {
        Logger.info("update check " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onInfo(parse(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info("update check failed " + error);
                if (manual) TrackViewApp.showErrorToast(R.string.update_check_failed);
            }
        });
        // Volley neither stores nor serves a cached copy, so each check reads the current file.
        request.setShouldCache(false);
        RequestSender.sendApi(request, "updateCheck");
    }

    /**
     * A RuntimeException from UpdateInfo.parse becomes null, and onInfo treats null as a failed
     * check.
     */
    static UpdateInfo parse(String response) {
        try {
            return UpdateInfo.parse(response);
        } catch (RuntimeException e) {
            Logger.info("update info unreadable");
            return null;
        }
    }

    void onInfo(UpdateInfo info) {
        if (info == null) {
            if (manual) TrackViewApp.showErrorToast(R.string.update_check_failed);
            return;
        }
        // Only a strictly greater versionCode offers an update; an equal code counts as the
        // latest.
        if (info.versionCode > TrackViewApp.getVersionCode()) {
            showUpdateDialog(info);
        } else if (manual) {
            TrackViewApp.showErrorToast(R.string.already_latest_version);
        }
    }

    /** A build at or below forceVersionCode, or an info that is not ignorable, gets no "not now". */
    boolean isForced(UpdateInfo info) {
        // Build 40 with forceVersionCode 42 is forced even when isIgnorable is true. Build 45 with
        // the same info is forced only when isIgnorable is false.
        return !info.isIgnorable || TrackViewApp.getVersionCode() <= info.forceVersionCode;
    }

    void showUpdateDialog(final UpdateInfo info) {
        // With no activity, or one that is finishing, the result is dropped with no message, even
        // for a manual check.
        if (activity == null || activity.isFinishing()) return;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // The flag passed here is the same !isForced value that decides the "not now" button
        // below.
        dialog = DialogFactory.create(activity, !isForced(info));
        dialog.setTitle(TrackViewApp.getStringRes(R.string.new_version_available));
        // A null versionName falls back to the code as text, so versionCode 57 shows as "57".
        String name = info.versionName == null ? String.valueOf(info.versionCode) : info.versionName;
        // The message is HTML joined with <br>, and updateContent is placed into it as it stands.
        dialog.setHtmlMessage(TrackViewApp.getStringRes(R.string.current_version) + " " + TrackViewApp.getVersionName()
                + "<br>" + TrackViewApp.getStringRes(R.string.new_version) + " " + name
                + "<br><br>" + info.getUpdateContent());
        dialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                Navigator.openUrl(activity, info.url);
                d.dismiss();
            }
        });
        // A forced update gets only the update button.
        if (!isForced(info)) {
            dialog.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            });
        }
        dialog.showIn(activity);
    }
}
