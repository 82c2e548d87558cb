package com.miladex.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.cybrook.trackview.R;

import com.miladex.main.devices.Device;
import com.miladex.ui.CheckableImageView;

import events.EventBus;

/**
 * The call screen's side bar with the watched camera's picture controls: night vision (with its
 * level bar, shown while night vision is on) and long exposure, posted as ToggleEvent. In the
 * two-way mode only night vision shows.
 */
public class CallLeftBar extends LinearLayout {
    public static final int MODE_WATCH = 1;
    public static final int MODE_TWO_WAY = 3;

    CheckableImageView _nightVisionBt;
    SeekBar _nightVisionSb;
    CheckableImageView _longExposureBt;

    private int mode = MODE_WATCH;
    private Device user;

    public CallLeftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_call_left_bar, this, true);
        _nightVisionBt = findViewById(R.id.left_night_vision);
        _nightVisionSb = findViewById(R.id.left_night_vision_sb);
        _longExposureBt = findViewById(R.id.left_long_exposure);

        _nightVisionBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshState();
                EventBus.post(new ToggleEvent(CallControl.NIGHT_VISION, _nightVisionBt.isChecked()));
            }
        });
        _longExposureBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new ToggleEvent(CallControl.LONG_EXPOSURE, _longExposureBt.isChecked()));
            }
        });
        resetState();
    }

    public void setMode(int mode) {
        this.mode = mode;
        _longExposureBt.setVisibility(mode == MODE_TWO_WAY ? GONE : VISIBLE);
    }

    public int getMode() {
        return mode;
    }

    public void setUser(Device user) {
        this.user = user;
    }

    public Device getUser() {
        return user;
    }

    /** Shows the level bar while night vision is on. */
    public void refreshState() {
        setNightVisionVis(_nightVisionBt.isChecked() ? VISIBLE : INVISIBLE);
    }

    /** Back to all controls off (a new call or a reconnect). */
    public void resetState() {
        _nightVisionBt.setChecked(false);
        _longExposureBt.setChecked(false);
        refreshState();
    }

    public void setNightVisionVis(int visibility) {
        _nightVisionSb.setVisibility(visibility);
    }

    public int getNightVisionSbVis() {
        return _nightVisionSb.getVisibility();
    }
}
