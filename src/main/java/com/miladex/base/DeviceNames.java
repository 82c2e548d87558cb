package com.miladex.base;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.miladex.login.NicknameUtils;

import app.cybrook.trackview.R;
import app.navigation.DialogFactory;
import dialogs.AlertDialogBuilder;
import events.EventBus;

/**
 * Device names. A device's dname is its name plus one operating-system code character; the name
 * shown is the dname without that character.
 */
public class DeviceNames {

    /** A device's name changed. */
    public static class UserUpdateEvent {
        public final String jid;

        public UserUpdateEvent(String jid) {
            this.jid = jid;
        }
    }

    /** This device's name. */
    public static String getDeviceName() {
        return NicknameUtils.stripLastChar(VieApplication.getSelfDname());
    }

    /** The name of the account's device with this jid. */
    public static String getDisplayName(String jid) {
        String dname = AppSession.getInstance().getDname(jid);
        if (dname == null || dname.isEmpty())
            return "";
        return NicknameUtils.stripLastChar(dname);
    }

    /** Lets the user rename this device; the session signs in again under the new name. */
    public static void showEditDialog(Context context) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        input.setText(getDeviceName());
        AlertDialogBuilder builder = DialogFactory.create(context);
        builder.setTitle(R.string.edit_device_name);
        builder.setCustomView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rename(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** Keeps the operating-system code; an empty name changes nothing. */
    static void rename(String name) {
        String newName = name == null ? "" : name.trim();
        if (newName.isEmpty() || newName.equals(getDeviceName()))
            return;
        String dname = VieApplication.getSelfDname();
        AppPrefs.setLastNickname(newName + dname.charAt(dname.length() - 1));
        VieApplication app = VieApplication.get();
        String jid = app.getSelfJid();
        EventBus.post(new UserUpdateEvent(jid));
        if (app.isLoggedIn()) {
            app.clearLogin();
            app.login("NameChanged");
        }
    }
}
