/*
 * Holds an update-check response that Gson deserializes into public fields. It picks release notes
 * for the device language and passes the "relay" value from the nested config to CallCommand.
 * parse is the entry point and runs updateConfig on success, so callers get that side effect
 * without calling it themselves.
 */
package com.miladex.update;

import com.miladex.base.CallCommand;
import com.miladex.base.DeviceFeatures;
import com.miladex.base.TrackViewApp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.navigation.Logger;

public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public long size;
    public String url;
    public String md5;
    /**
     * If the JSON omits this field it stays true, because Gson builds the object through the
     * default constructor, which runs field initializers.
     */
    public boolean isIgnorable = true;
    public JsonObject updateContent;
    public int forceVersionCode;

    public JsonObject config;
    public static final String RELAY = "relay";

    public static UpdateInfo parse(String updateInfo) {
        // the response may carry the relay token, so only its size is logged
        Logger.info("update check -> " + (updateInfo == null ? 0 : updateInfo.length()) + " chars");
        // fromJson can yield null, which the next line guards; malformed JSON throws instead of
        // returning.
        UpdateInfo info = new Gson().fromJson(updateInfo, UpdateInfo.class);
        if (info != null) info.updateConfig();
        return info;
    }

    public String getUpdateContent() {
        if (updateContent == null) return "";
        // Lookup order is the device language tag, then "en", then the empty string. For example,
        // with tag "de" absent and "en" present, the English text is returned.
        String code = DeviceFeatures.getLanguageTag(TrackViewApp.getInstance());
        if (updateContent.has(code)) {
            return updateContent.get(code).getAsString();
        } else if (updateContent.has("en")) {
            // fall back to English
            return updateContent.get("en").getAsString();
        } else {
            return "";
        }
    }

    public void updateConfig() {
        if (config == null) return;
        if (config.has(RELAY)) {
            CallCommand.putString(config.get(RELAY).getAsString(), "vb_token");
        }
    }
}
