/*
 * Looks up each view the activity needs by id and assigns it into the matching activity field,
 * failing if a view is missing or has the wrong type. unbind nulls those same fields and refuses a
 * second call. The constructor and unbind each call the base class, in opposite order.
 */
package com.miladex.main.me;

import android.view.View;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.internal.Utils;

import com.miladex.base.VFragmentActivity_ViewBinding;
import com.miladex.main.settings.CheckedTextRow;

public class AdvancedSettingsActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    /**
     * Non-null from construction until unbind. A null value marks the bindings as cleared.
     */
    private AdvancedSettingsActivity target;

    public AdvancedSettingsActivity_ViewBinding(AdvancedSettingsActivity target, View source) {
        // The base class binds its own views first, before the fields below are filled.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type. The
        // quoted text names the field in that error.
        target._autoServerCb = Utils.findRequiredViewAsType(source, R.id.auto_server_cb, "field '_autoServerCb'", CheckedTextRow.class);
        target._alertCb = Utils.findRequiredViewAsType(source, R.id.alert_cb, "field '_alertCb'", CheckedTextRow.class);
        target._muteAlertCb = Utils.findRequiredViewAsType(source, R.id.mute_alert_cb, "field '_muteAlertCb'", CheckedTextRow.class);
        target._inviteCallCb = Utils.findRequiredViewAsType(source, R.id.invitecall_cb, "field '_inviteCallCb'", CheckedTextRow.class);
        target._screenOffCb = Utils.findRequiredViewAsType(source, R.id.screen_off_cb, "field '_screenOffCb'", CheckedTextRow.class);
        target._audioOnlyCb = Utils.findRequiredViewAsType(source, R.id.audio_only_cb, "field '_audioOnlyCb'", CheckedTextRow.class);
        target._videoOnlyCb = Utils.findRequiredViewAsType(source, R.id.video_only_cb, "field '_videoOnlyCb'", CheckedTextRow.class);
        target._privateModeCb = Utils.findRequiredViewAsType(source, R.id.private_mode_cb, "field '_privateModeCb'", CheckedTextRow.class);
        target._saveInternalCb = Utils.findRequiredViewAsType(source, R.id.save_internal, "field '_saveInternalCb'", CheckedTextRow.class);
        target._autoUploadCb = Utils.findRequiredViewAsType(source, R.id.auto_upload, "field '_autoUploadCb'", CheckedTextRow.class);
        target._uploadUseMobileData = Utils.findRequiredViewAsType(source, R.id.upload_use_mobile_data, "field '_uploadUseMobileData'", CheckedTextRow.class);
        target._pwdProtection = Utils.findRequiredViewAsType(source, R.id.pwd_protect_cb, "field '_pwdProtection'", CheckedTextRow.class);
        target._deviceNick = Utils.findRequiredViewAsType(source, R.id.device_nick, "field '_deviceNick'", CheckedTextRow.class);
        target._deviceInfo = Utils.findRequiredViewAsType(source, R.id.device_info, "field '_deviceInfo'", CheckedTextRow.class);
        target._trialText = Utils.findRequiredViewAsType(source, R.id.trial_text, "field '_trialText'", TextView.class);
        target._mockLocation = Utils.findRequiredViewAsType(source, R.id.mock_location, "field '_mockLocation'", CheckedTextRow.class);
        target._hdVideoCb = Utils.findRequiredViewAsType(source, R.id.hd_video_cb, "field '_hdVideoCb'", CheckedTextRow.class);
        target._monitorDeviceCb = Utils.findRequiredViewAsType(source, R.id.monitor_device_cb, "field '_monitorDeviceCb'", CheckedTextRow.class);
    }

    @Override
    public void unbind() {
        AdvancedSettingsActivity target = this.target;
        // A second unbind throws instead of quietly nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first, so any later unbind fails at the check above.
        this.target = null;

        // Nulling these releases the views. Handlers in the activity that check _autoUploadCb for
        // null then skip their view updates.
        target._autoServerCb = null;
        target._alertCb = null;
        target._muteAlertCb = null;
        target._inviteCallCb = null;
        target._screenOffCb = null;
        target._audioOnlyCb = null;
        target._videoOnlyCb = null;
        target._privateModeCb = null;
        target._saveInternalCb = null;
        target._autoUploadCb = null;
        target._uploadUseMobileData = null;
        target._pwdProtection = null;
        target._deviceNick = null;
        target._deviceInfo = null;
        target._trialText = null;
        target._mockLocation = null;
        target._hdVideoCb = null;
        target._monitorDeviceCb = null;

        // Called last, so the base class releases its bindings after this class's.
        super.unbind();
    }
}
