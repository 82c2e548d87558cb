// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, not served):
// a push message with its sender and data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** Every entry that is not one of the message's own fields. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Only "from" and "google." keys are left out here. Firebase also drops "gcm." keys,
            // "collapse_key" and "message_type".
            if (key.equals("from") || key.startsWith("google."))
                continue;
            Object v = bundle.get(key);
            if (v instanceof String)
                data.put(key, (String) v);
        }
        return data;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> e : data.entrySet())
                bundle.putString(e.getKey(), e.getValue());
            return this;
        }

        public Builder setMessageId(String id) {
            bundle.putString("google.message_id", id);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
