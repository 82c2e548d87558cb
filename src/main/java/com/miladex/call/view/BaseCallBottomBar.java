/*
 * Builds the whole bar in its constructor. It inflates the subclass's layout into itself, looks up
 * the seven buttons, checks audio and video, gives each button one listener, and then switches the
 * bar to single (non-dual) mode. The bar keeps no call state beyond the dual-mode flag and the
 * device, and the handlers of the posted events decide what each press does.
 */
package com.miladex.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.cybrook.trackview.R;

import com.miladex.main.devices.Device;
import com.miladex.ui.CheckableImageView;

import events.EventBus;
import events.PushTalkRequestEvent;

/**
 * The call screen's bottom bar. Each button posts what it asks for on the bus, and the call
 * screen acts on it: audio, video, flash and hang-up as ToggleEvent, switch camera as
 * PreviewRefreshEvent, rotate as RotateEvent, and push-to-talk as PushTalkRequestEvent on
 * press and on release. In dual mode (two-way call) the video button shows and the buttons that
 * act on a watched camera (talk, flash, rotate) hide.
 */
public abstract class BaseCallBottomBar extends LinearLayout {
    protected CheckableImageView _audioBt;
    protected CheckableImageView _videoBt;
    protected CheckableImageView _flashBt;
    protected View _talkBt;
    protected View _switchBt;
    protected View _rotateBt;
    protected View _hangupBt;

    protected boolean dualMode;
    /**
     * Nothing in this class reads it.
     */
    protected Device device;

    public BaseCallBottomBar(Context context) {
        this(context, null);
    }

    public BaseCallBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutRes() runs inside the base constructor, before a subclass's own field
        // initialisers. An override must therefore return a constant and not read subclass fields.
        // The layout must contain all seven ids below, or the setChecked and listener calls that
        // follow fail on null.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        _audioBt = findViewById(R.id.bar_audio);
        _videoBt = findViewById(R.id.bar_video);
        _flashBt = findViewById(R.id.bar_flash);
        _talkBt = findViewById(R.id.bar_talk);
        _switchBt = findViewById(R.id.bar_switch_camera);
        _rotateBt = findViewById(R.id.bar_rotate);
        _hangupBt = findViewById(R.id.bar_hangup);

        // Audio and video start checked, while flash is left as the layout inflates it.
        _audioBt.setChecked(true);
        _videoBt.setChecked(true);

        _audioBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new ToggleEvent(CallControl.AUDIO, _audioBt.isChecked()));
            }
        });
        _videoBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new ToggleEvent(CallControl.VIDEO, _videoBt.isChecked()));
            }
        });
        _flashBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new ToggleEvent(CallControl.FLASH, _flashBt.isChecked()));
            }
        });
        _switchBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new PreviewRefreshEvent());
            }
        });
        _rotateBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new RotateEvent());
            }
        });
        _hangupBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang-up always posts true, so the flag carries no information.
                EventBus.post(new ToggleEvent(CallControl.HANGUP, true));
            }
        });
        _talkBt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // The listener returns true for every touch, so the view's own touch handling
                // never runs. The pressed look must be set by hand here, and a click listener on
                // this button would never fire.
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    EventBus.post(new PushTalkRequestEvent(true));
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                    EventBus.post(new PushTalkRequestEvent(false));
                }
                return true;
            }
        });
        // Starts in single mode, with video hidden and talk, flash and rotate shown.
        setDualMode(false);
    }

    protected abstract int getLayoutRes();

    /**
     * Audio, switch and hang-up are not touched here and stay as the layout sets them.
     */
    public void setDualMode(boolean dualMode) {
        this.dualMode = dualMode;
        _videoBt.setVisibility(dualMode ? VISIBLE : GONE);
        _talkBt.setVisibility(dualMode ? GONE : VISIBLE);
        _flashBt.setVisibility(dualMode ? GONE : VISIBLE);
        _rotateBt.setVisibility(dualMode ? GONE : VISIBLE);
    }

    public boolean isDualMode() {
        return dualMode;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
