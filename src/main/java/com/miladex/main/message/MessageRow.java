/*
 * Displays one message as a list row: the constructor inflates the row layout into this frame and
 * binds its four child views, then bindMessage fills them with the sender name, the formatted
 * time, the alert text and a type icon. The adapter builds a new row for each position and calls
 * bindMessage once on it.
 */
package com.miladex.main.message;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cybrook.trackview.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import messaging.AlertFormatter;

import app.navigation.TimeFormatter;

import com.miladex.base.TrackViewApp;
import com.miladex.login.NicknameUtils;
import com.miladex.model.Message;

import java.util.Date;

public class MessageRow extends FrameLayout {
    @BindView(R.id.text_l1) public TextView textL1;
    @BindView(R.id.text_r1) public TextView textR1;
    @BindView(R.id.text_bottom) public TextView textBottom;
    @BindView(R.id.icon) public ImageView icon;

    // Icon per message type, indexed by the type value
    public final static int[] alertIconIds = new int[] {
        R.drawable.ic_alert_alarm,
        R.drawable.ic_alert_power,
        R.drawable.ic_alert_power,
        R.drawable.ic_alert_unlocked,
        R.drawable.ic_alert_move,
        R.drawable.ic_alert_charger_plugged,
        R.drawable.ic_alert_charger_unplugged,
        R.drawable.ic_alert_motion,
        R.drawable.ic_alert_sound,
        R.drawable.ic_alert_humanface,
        R.drawable.ic_alert_alarm,
        R.drawable.ic_alert_dog,
        R.drawable.ic_alert_glass,
        R.drawable.ic_alert_humanvoice,
        R.drawable.ic_alert_login,
        R.drawable.ic_alert_offline,
        R.drawable.ic_alert_pin,
        R.drawable.ic_alert_pin,
        R.drawable.ic_alert_others,
        R.drawable.ic_alert_placealert,
        R.drawable.ic_alert_placealert
    };

    /**
     * While false, the bottom line holds only the formatted alert, without the message's raw text.
     */
    private static boolean showMessageText = false;

    public static String getNickTemp() {
        return TrackViewApp.getStringRes(R.string.nick_alert);
    }

    public MessageRow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.list_row_message, this);
        // Binding must follow the inflate, since the views it looks up are the ones just added to
        // this frame.
        ButterKnife.bind(this);
    }

    /**
     * m must be non-null; the time is parsed from the stored string, then reformatted for display.
     */
    public void bindMessage(Message m) {
        String nick = m.getNickname();
        // The store keeps the sender's dname; like the device filter, the row shows its name.
        textL1.setText(NicknameUtils.stripLastChar(nick));

        Date date = TimeFormatter.parse(m.getTime());
        textR1.setText(TimeFormatter.formatDate(date));

        String alertText = AlertFormatter.format(m.getType(), m.getText());

        if (showMessageText && !TextUtils.isEmpty(m.getText())) {
            alertText += ": " + m.getText();
        }

        textBottom.setText(alertText);

        // Types outside the table fall back to the generic icon: type 4 gives ic_alert_move, while
        // -1 or 21, one past the last of the 21 entries, gives ic_alert_others.
        if (m.getType() >= 0 && m.getType() < alertIconIds.length) {
            icon.setImageResource(alertIconIds[m.getType()]);
        } else {
            icon.setImageResource(R.drawable.ic_alert_others);
        }
    }

}
