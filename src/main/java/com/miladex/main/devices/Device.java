/*
 * Holds one device's identity, online status, type and JSON info, and passes it between Android
 * components as a Parcelable. The status, type and info fields drive the checks other classes
 * call, such as isOnline, isPrimary, isSupported and hasVideo. writeToParcel and the private
 * Parcel constructor must keep the same field order, because the parcel is read back by position.
 */
package com.miladex.main.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.miladex.base.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import app.navigation.ErrorLogger;

public class Device  implements Parcelable {
    public String name;
    public String model;
    public int status = 0; // Online=0, Offline=1
    public String jid;
    public int flags;
    /**
     * Defaults to 1, so a new Device counts as primary until a type is assigned.
     */
    public int type = 1;
    public String deviceId = "";

    public JSONObject info = new JSONObject();

    public boolean isPrimary() {
        return type == 1;
    }

    public boolean isOnline() {
        return status == 0;
    }

    public boolean isSelf() {
        // True only when the stored last nickname equals model exactly; a missing nickname counts
        // as not self.
        String nickname = AppPrefs.getLastNickname();
        if (nickname == null) {
            return false;
        }
        return nickname.equals(model);
    }

    /** Whether the device sends video in a call; a device set to audio only ("audio_only" in its info) does not. */
    public boolean hasVideo() {
        return info == null || !info.optBoolean("audio_only", false);
    }

    public boolean isSupported() {
        // Types 0 and 4 are the only unsupported ones; every other value, including negative ones,
        // passes.
        if (type == 0 ||
                type == 4) {
            return false;
        }
        return true;
    }

    public void updateStatus(String status) {
        // Only the exact string "Offline" changes status; any other value, null included, leaves
        // status as it was.
        if ("Offline".equals(status)) {
            this.status = 1;
        }
    }

    public String toString() {
        return "Device: " + name + " " + model + " " + (status == 0 ? "Online" : "Offline") + " jid: " + jid + " deviceId: " + deviceId + "\n";
    }

    public Device() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(model);
        dest.writeInt(status);
        dest.writeString(jid);
        dest.writeInt(this.flags);
        dest.writeInt(type);
        // info travels as its JSON text and is parsed again on read.
        dest.writeString(info.toString());
        dest.writeString(deviceId);
    }

    public static final Parcelable.Creator<Device> CREATOR
            = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    private Device(Parcel in) {
        name = in.readString();
        model = in.readString();
        status = in.readInt();
        jid = in.readString();
        flags = in.readInt();
        type = in.readInt();
        // If parsing fails, info keeps the empty object from its field initializer, so hasVideo
        // still reports true.
        try {
            info = new JSONObject(in.readString());
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
        deviceId = in.readString();
    }
}
