/*
 * Shows the about screen: the version, the terms, privacy and update items, and a licenses dialog
 * opened by tapping the version. onViewCreated binds the views through ButterKnife, which also
 * routes the three items' clicks to the @OnClick handlers, and then updateViews fills them in. TV
 * builds hide the item group, leave the version untapped and register a bus listener that appends
 * text events to the info view; onDestroyView unregisters it under the same check. Terms and
 * privacy open pages under AppConfig.baseUrl, and the update item takes a different path on TV
 * devices.
 */
package com.miladex.about;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.AppConfig;
import com.miladex.base.AppUpdateManager;
import com.miladex.base.BaseFragment;
import com.miladex.base.CallCommand;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;
import com.miladex.main.settings.LikeAppView;
import com.miladex.view.MeListItem;

import analytics.Analytics;

import events.EventBus;

import app.navigation.DialogFactory;
import events.TextEvent;
import app.navigation.Navigator;
import app.navigation.ViewUtils;

import dialogs.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.miladex.update.UpdateChecker;
import com.miladex.update.UpdateReporter;

public class AboutFragment extends BaseFragment {

    private static final String baseUrl = AppConfig.baseUrl;

    /**
     * Registered only on TV builds and only while the view exists; each TextEvent adds its text on
     * a new line of _infoTv, so the bound views must exist whenever it is registered.
     */
    protected EventBus.EventSubscriber busListener;

    @BindView(R.id.logo)
    ImageView _logo;
    @BindView(R.id.version_tv)
    TextView _versionTv;
    @BindView(R.id.info_tv)
    TextView _infoTv;
    @BindView(R.id.items_group)
    ViewGroup _itemsGroup;
    @BindView(R.id.terms_of_service)
    MeListItem _termsOfServiceView;
    @BindView(R.id.privacy_poilcy)
    MeListItem _privacyView;
    @BindView(R.id.check_updates)
    MeListItem _checkUpdatesView;

    /**
     * Created on the first check click and reused afterwards, so the JSON URL chosen then stays in
     * force for this fragment instance.
     */
    private UpdateChecker updateChecker;

    @OnClick(R.id.check_updates)
    void checkUpdatesClicked() {
        // Non-TV devices run a manual checker against the chosen JSON URL and also report; TV
        // devices use AppUpdateManager's state, showing its update dialog or a toast saying the
        // app is current.
        if (!DeviceFeatures.isTvDevice()) {
            if (updateChecker == null) {
                // isTestDevice wins: a test device that is also a global TV variant still gets
                // latestProJsonUrl.
                String jsonUrl = DeviceFeatures.isTestDevice() ? AppConfig.latestProJsonUrl :
                        DeviceFeatures.isGlobalTvVariant() ? AppConfig.latestDtvJsonUrl : AppConfig.latestChomeJsonUrl;
                updateChecker = new UpdateChecker.Builder(getHostActivity())
                        .setUrl(jsonUrl)
                        .setManual(true)
                        .build();
            }
            updateChecker.check();
            UpdateReporter.report(getHostActivity());
        } else if (AppUpdateManager.getInstance().isUpdateNeeded()) {
            AppUpdateManager.getInstance().showUpdateDialog(getHostActivity());
        } else {
            TrackViewApp.showErrorToast(R.string.already_latest_version);
        }
    }

    @OnClick(R.id.privacy_poilcy)
    void policyClicked() {
        // Plain concatenation: baseUrl followed by the privacy_url string, with no separator added
        // between them.
        String url = baseUrl + TrackViewApp.getStringRes(R.string.privacy_url);
        Navigator.openUrl(getHostActivity(), url);
    }

    @OnClick(R.id.terms_of_service)
    void serviceClicked() {
        String url = baseUrl + TrackViewApp.getStringRes(R.string.tos_url);
        Navigator.openUrl(getHostActivity(), url);
    }

    private String loadLicenses() {
        String licences = "";

        String args = "{\"type\":\"GetLicense\"}";
        String licensesJson = CallCommand.execute(args);
        // Any exception, such as a result that is not a JSON array or an entry missing a key, ends
        // the loop; paragraphs built before it are kept, and with none the result is an empty
        // string.
        try {
            JSONArray array = new JSONArray(licensesJson);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject entry = array.getJSONObject(i);
                String name = entry.getString("name");
                String copyright = entry.getString("copyright");
                String license = entry.getString("license");
                licences += String.format("<p>%s<br>%s<br>%s</p>", name, copyright, license);
            }
        } catch (Throwable e) {
        }

        return licences;
    }

    private void showLicensesDialog() {
        AlertDialogBuilder builder = DialogFactory.create(getContext());
        // licences_full comes first and the parsed entries follow, and the whole string goes to
        // setHtmlMessage, so both parts are read as HTML.
        String licenses = TrackViewApp.getStringRes(R.string.licences_full) + loadLicenses();
        String version = TrackViewApp.getVersionName();
        String title = TrackViewApp.getStringRes(R.string.app_name) + " v" + version;
        builder.setTitle(title);
        builder.setHtmlMessage(licenses);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(
                R.string.learn_more,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigator.openWebsite(getHostActivity());
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    private void showTermsDialog() {
        AlertDialogBuilder dialog = DialogFactory.create(getContext());
        dialog.setTitle(R.string.term_of_service);
        dialog.setScrollMessage(R.string.term_of_service_full, ViewUtils.dpToPx(getContext(), 360));
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    public AboutFragment() {
        // These listeners are created but never attached to a view.
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("BT_RATE", true);
                LikeAppView.showLikeDialog(getHostActivity());
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        busListener = new EventBus.EventSubscriber() {
            public void onEventMainThread(TextEvent event) {
                _infoTv.append("\n" + event.text);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutId = R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before updateViews and before the bus listener can fire, since both
        // dereference the bound fields.
        ButterKnife.bind(this, view);

        if (DeviceFeatures.isTvBuild()) {
            EventBus.register(busListener);
        }

        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be an AboutActivity; any other host throws
        // ClassCastException here. Runs on each resume, so the title is reapplied every time.
        AboutActivity activity = (AboutActivity) getHostActivity();
        activity.setupToolbar(R.string.about);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Same isTvBuild check as in onViewCreated, so every registration has a matching
        // unregistration.
        if (DeviceFeatures.isTvBuild()) {
            EventBus.unregister(busListener);
        }
    }

    @Override
    protected void updateViews() {
        if (DeviceFeatures.isTvBuild()) {
            _logo.setImageResource(R.drawable.ic_launcher);
        }

        // E.g. a version string "Version" and version name "2.0" give "Version 2.0", underlined
        // from index 0 to its full length.
        String version = TrackViewApp.getStringRes(R.string.version) + " " + TrackViewApp.getVersionName();
        SpannableString vtext = new SpannableString(version);
        vtext.setSpan(new UnderlineSpan(), 0, version.length(), 0);
        _versionTv.setText(vtext);

        if (DeviceFeatures.isTvBuild()) {
            // On TV builds the items are hidden and not configured, and the version gets no click
            // listener, so the licenses dialog cannot be opened.
            ViewUtils.setVisible(_itemsGroup, false);
        } else {
            _versionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLicensesDialog();
                }
            });

            _termsOfServiceView.setIcon(R.drawable.ic_tos);
            _termsOfServiceView.setText(R.string.term_of_service);
            _termsOfServiceView.setDividerMargin(24);
            _termsOfServiceView.showDivider();

            _privacyView.setIcon(R.drawable.ic_tos);
            _privacyView.setText(R.string.privacy);
            _privacyView.setDividerMargin(24);
            _privacyView.showDivider();

            _checkUpdatesView.setIcon(R.drawable.ic_check_updates);
            _checkUpdatesView.setText(R.string.me_check_for_updates);
            if (AppUpdateManager.getInstance().isUpdateNeeded()) {
                _checkUpdatesView.showBadge();
            }
        }
    }
}
