/*
 * Shows a location-history row: a title, switch and spinner, plus start and end time editors with
 * matching read-only displays. setStartTime and setEndTime write the same Date into a
 * TimeSettingContainer and a TimeShowContainer. getStartTime and getEndTime read only from the
 * editors, so callers get whatever was last picked there. The annotated fields are filled by
 * LocationControlContainer_ViewBinding.
 */
package com.miladex.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.Date;

import app.navigation.ViewUtils;

public class LocationControlContainer extends LinearLayout {

    @BindView(R.id.control) LinearLayout _control;
    @BindView(R.id.title) TextView _title;
    @BindView(R.id.toggle) SwitchButton _switch;
    @BindView(R.id.loading_pb) ProgressBar _loading;
    // time
    @BindView(R.id.time_toggle) ImageView _timeToggle;
    @BindView(R.id.time_control) LinearLayout _timeCtl;
    @BindView(R.id.start_time) TimeSettingContainer _startCtn;
    @BindView(R.id.end_time) TimeSettingContainer _endCtn;
    @BindView(R.id.start_show) TimeShowContainer _startShow;
    @BindView(R.id.end_show) TimeShowContainer _endShow;

    public LocationControlContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(Date date) {
        // A null date leaves both the editor and the display unchanged.
        if (date == null) {
            return;
        }

        _endCtn.setTime(date);
        _endShow.setTime(date);
    }

    public void setLeftDrawable(int resId) {
        ViewUtils.setLeftDrawable(_title, resId);
    }

    public void setLoadingVis(boolean vis) {
        // Unlike ControlContainer, showing the spinner here leaves the switch visible.
        ViewUtils.setVisible(_loading, vis);
    }

    public void setStartTime(Date date) {
        if (date == null) {
            return;
        }

        _startCtn.setTime(date);
        _startShow.setTime(date);
    }

    public void setSwitchChecked(boolean checked) {
        setSwitchVis(true);
        // Shows the switch and sets it without calling the listener, but leaves the spinner as it
        // is; callers hide it with setLoadingVis(false).
        _switch.setCheckedImmediatelyNoEvent(checked);
    }

    public void setSwitchClicked(CompoundButton.OnCheckedChangeListener listener) {
        _switch.setOnCheckedChangeListener(listener);
    }

    public void setSwitchVis(boolean vis) {
        ViewUtils.setVisible(_switch, vis);
    }

    public void setTitle(int resId) {
        _title.setText(resId);
    }

    public Date getEndTime() {
        // Null when the editor's text does not parse as "MM/dd/yyyy HH:mm", as
        // TimeSettingContainer.getTime returns.
        return _endCtn.getTime();
    }

    public Date getStartTime() {
        return _startCtn.getTime();
    }
}
