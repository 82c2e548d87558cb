package com.miladex.login;

import com.miladex.base.VieApplication;

/**
 * A device's model name ends in one character for its operating system ("Pixel 7a": "a" for
 * Android); these helpers give the name shown to people.
 */
public class NicknameUtils {
    /** The name without its last character; null and "" come back unchanged. */
    public static String stripLastChar(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, name.length() - 1);
    }

    /** The character code of the name's last character (its operating-system code); 0 for none. */
    public static int getLastChar(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return name.charAt(name.length() - 1);
    }

    /** This device's own name in the account, without its operating-system character. */
    public static String getStrippedNickname() {
        return stripLastChar(VieApplication.getSelfDname());
    }
}
