/*
 * Combines a date picker and a 24-hour time picker, both seeded from a Calendar, and reports each
 * edit to a single listener as a java.util.Date. Each picker's change callback reads the other
 * picker's current value, so the reported Date carries both the date and the time. The calendar
 * holds the starting value; setDate loads a new value and re-seeds both pickers.
 */
package com.miladex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends LinearLayout {

    @BindView(R.id.date_picker)
    DatePicker _datePicker;
    @BindView(R.id.time_picker)
    TimePicker _timePicker;

    /**
     * Starts at the moment the view is created; only setDate changes it afterwards.
     */
    private Calendar calendar = Calendar.getInstance();
    private OnDateTimeChangedListener dateTimeListener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    private void init() {
        inflate(getContext(), R.layout.layout_date_time_picker, this);
        ButterKnife.bind(this);
        initDatePicker();
        initTimePicker();
    }

    private void initDatePicker() {
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        // DatePicker.init sets the value and replaces the listener, so the repeat call from
        // setDate does not stack listeners.
        _datePicker.init(y, m, d, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (dateTimeListener != null) {
                    // The deprecated Date constructor takes years since 1900 and a zero-based
                    // month, which matches DatePicker's month numbering. Year Y therefore becomes
                    // Y - 1900, and the result is in local time.
                    dateTimeListener.onDateTimeChanged(new Date(
                            year - 1900, monthOfYear, dayOfMonth,
                            _timePicker.getCurrentHour(), _timePicker.getCurrentMinute()
                    ));
                }
            }
        });
    }

    private void initTimePicker() {
        int hr = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        _timePicker.setIs24HourView(true);
        _timePicker.setCurrentHour(hr);
        _timePicker.setCurrentMinute(min);
        _timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (dateTimeListener != null) {
                    dateTimeListener.onDateTimeChanged(new Date(
                            _datePicker.getYear() - 1900, _datePicker.getMonth(), _datePicker.getDayOfMonth(),
                            hourOfDay, minute
                    ));
                }
            }
        });
    }

    /**
     * A null date throws from Calendar.setTime. Otherwise both initializers re-run so the pickers
     * show the new value.
     */
    public void setDate(Date date) {
        calendar.setTime(date);
        initDatePicker();
        initTimePicker();
    }

    public void setDateTimeListener(OnDateTimeChangedListener listener) {
        this.dateTimeListener = listener;
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init inflates the layout and binds the picker fields before seeding them; the fields
        // stay null until it runs.
        init();
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(Date date);
    }
}
