/*
 * Turns code strings into integers, either from the code's last character or from a fixed
 * letter-to-mode table.
 */
package com.miladex.base;

import com.miladex.login.NicknameUtils;

public class ModeCodes {
    public static int parseCodeToIndex(String cCode) {
        return NicknameUtils.getLastChar(cCode) / 16 - 2;
    }

    public static int modeFromCode(String cCode) {
        // Null and any code not listed fall back to 1, the same result as "a".
        if ("a".equals(cCode))
            return 1;
        else if ("i".equals(cCode))
            return 2;
        else if ("w".equals(cCode))
            return 4;
        else if ("m".equals(cCode))
            return 0;
        else
            return 1;
    }
}
