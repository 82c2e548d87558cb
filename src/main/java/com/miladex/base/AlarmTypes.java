/*
 * Reads the alarm-type name arrays from the app's string resources. alarmTypeList is built once,
 * at class load, from the newer array, so TrackViewApp's resources must already be set.
 */
package com.miladex.base;

import app.cybrook.trackview.R;

import java.util.Arrays;
import java.util.List;

public class AlarmTypes {
    public static final List<String> alarmTypeList =
            Arrays.asList(AlarmTypes.getNewAlarmTypeNames());

    public final static String[] getAlarmTypeNames() {
        return TrackViewApp.getAppResources().getStringArray(R.array.alarmtype_array);
    }

    public final static String[] getNewAlarmTypeNames() {
        return TrackViewApp.getAppResources().getStringArray(R.array.new_alarm_type_array);
    }
}
