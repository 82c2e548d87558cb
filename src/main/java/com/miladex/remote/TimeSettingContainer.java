/*
 * Shows a titled date and time as text in "MM/dd/yyyy HH:mm" and lets the user change it. A tap on
 * the time text opens a dialog holding a DateTimePicker, and each change in the picker is written
 * straight back to the text. That text is the only store of the time, and getTime parses it again
 * on every call.
 */
package com.miladex.remote;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import app.cybrook.trackview.R;

import com.miladex.view.DateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import dialogs.AlertDialogBuilder;
import app.navigation.DialogFactory;
import app.navigation.Logger;

public class TimeSettingContainer extends LinearLayout {
    /**
     * One formatter shared by every instance and by getTime and setTime; SimpleDateFormat is not
     * thread-safe, so it must only be used from the UI thread. It uses the default time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    @BindView(R.id.title) TextView _title;
    @BindView(R.id.time) TextView _timeTv;

    public TimeSettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.bg_corner_sm);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_time_setting, this, true);
        ButterKnife.bind(this);

        _timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        final AlertDialogBuilder builder = DialogFactory.create(getContext());
        // The positive button only closes the dialog, because the listener has already written
        // each change, so cancelling keeps the picked time as well.
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        DateTimePicker picker = new DateTimePicker(getContext());
        picker.setDateTimeListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(Date d) {
                setTime(d);
            }
        });
        // Starts the picker at the shown time; text that does not parse, such as an empty field,
        // leaves the picker's date unset by this call.
        try {
            picker.setDate(dateFormat.parse(_timeTv.getText().toString()));
        } catch (ParseException ex) { }

        builder.setCustomView(picker);
        builder.setCancelable(true);
        builder.show();
    }

    public void setTitle(int resId) {
        _title.setText(resId);
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setTime(Date date) {
        String dateStr = dateFormat.format(date);
        _timeTv.setText(dateStr);
    }

    public void setTime(String date) {
        // Stored as given with no check; a string not in the pattern makes a later getTime return
        // null.
        _timeTv.setText(date);
    }

    public Date getTime() {
        try {
            return dateFormat.parse(_timeTv.getText().toString());
        } catch (ParseException ex) {
            Logger.error("TimeSettingContainer getTime error");
            return null;
        }
    }
}
