/*
 * A bar for multi-selection with a count label, a divider and delete, cancel and upload buttons.
 * Each button click becomes a SelectionEvent posted on the shared EventBus. The event carries the
 * bar that posted it, so each listening fragment can ignore the others' bars. Fragments set the
 * count and the visibility of the upload button and divider through the setters.
 */
package com.miladex.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miladex.base.DeviceFeatures;

import events.EventBus;

import app.navigation.ViewUtils;

public class MultiSelectionBar extends LinearLayout {
    public MultiSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Maps the clicked id to an action; an id outside the three cases keeps the default 0, which
     * equals ACTION_CANCEL. The upload button yields 2.
     */
    @OnClick({R.id.delete, R.id.cancel, R.id.upload})
    public void onButtonClicked(View v) {
        int action = 0;
        switch (v.getId()) {
            case R.id.cancel:
                action = SelectionEvent.ACTION_CANCEL;
                break;

            case R.id.delete:
                action = SelectionEvent.ACTION_DELETE;
                break;

            case R.id.upload:
                action = SelectionEvent.ACTION_UPLOAD;
                break;
        }
        EventBus.post(new SelectionEvent(action));
    }

    @BindView(R.id.count_tv)
    TextView _countTv;

    @BindView(R.id.vertical_bar)
    TextView _verticalBar;

    @BindView(R.id.upload)
    ImageView _uploadBt;

    /**
     * Non-static, so each event records the enclosing bar in bar without the caller passing it.
     */
    public class SelectionEvent {
        public static final int ACTION_CANCEL = 0;
        public static final int ACTION_DELETE = 1;
        public static final int ACTION_UPLOAD = 2;

        public int action;
        public MultiSelectionBar bar;

        public SelectionEvent(int action) {
            this.action = action;
            this.bar = MultiSelectionBar.this;
        }
    }

    /**
     * Inflates into this view before binding so the ids exist; the upload button starts visible
     * only on supported devices, until setUploadBtVis overrides it.
     */
    protected void initView() {
        inflate(getContext(), R.layout.view_multiselection_bar, this);
        ButterKnife.bind(this);
        ViewUtils.setVisible(_uploadBt, DeviceFeatures.isSupportedDevice());
    }

    public void setCount(int count) {
        _countTv.setText(Integer.toString(count));
    }

    public void setUploadBtVis(boolean visible) {
        ViewUtils.setVisible(_uploadBt, visible);
    }

    public void setVerticalBarVis(boolean visible) {
        ViewUtils.setVisible(_verticalBar, visible);
    }
}
