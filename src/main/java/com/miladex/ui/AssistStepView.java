/*
 * Inflates the voice assistant tutorial into itself, binds its checkbox and third step text, and
 * fills that step with the app's name. Tapping step one opens the system voice input settings.
 * isVoiceAssistantEnabled reports whether the selected voice interaction service is in this app's
 * package, and callers read or clear the checkbox through isNotShowChecked and clearCheck.
 */
package com.miladex.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.TrackViewApp;

import app.navigation.ViewUtils;

/**
 * Voice Assistant tutorial steps.
 *
 */
public class AssistStepView extends LinearLayout {
    @BindView(R.id.not_show_cb)
    CheckBox _assistCb;
    @BindView(R.id.step3)
    TextView _step3;

    public AssistStepView(Context context) {
        this(context, null);
    }

    public AssistStepView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.dialog_assist_steps, this);

        // Binding must follow inflation, since the bound views come from the inflated layout;
        // _step3 is null until then.
        ButterKnife.bind(this);

        String appName = TrackViewApp.getStringRes(R.string.app_name);
        // The step 3 string takes the app name as its single format argument.
        _step3.setText(TrackViewApp.getFormattedString(R.string.assist_step3, appName));
    }

    public static void startVoiceSettings(Context context){
        Intent intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
        context.startActivity(intent);
    }

    public static boolean isVoiceAssistantEnabled() {
        Context context = TrackViewApp.getInstance();
        // check whether the selected voice interaction service belongs to this app
        String service = Settings.Secure.getString(context.getContentResolver(), "voice_interaction_service");
        // A missing setting falls through to false.
        if (service != null) {
            // The setting holds a flattened component name such as pkg/.Service;
            // unflattenFromString returns null for malformed text, which also counts as not
            // enabled.
            ComponentName cn = ComponentName.unflattenFromString(service);
            if (cn != null && cn.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void clearCheck() {
        ViewUtils.setChecked(_assistCb, false);
    }

    public boolean isNotShowChecked() {
        return _assistCb.isChecked();
    }

    /**
     * Wired by the generated binding through a debounced click listener.
     */
    @OnClick(R.id.step1) void onStep1Clicked() {
        startVoiceSettings(getContext());
    }
}
