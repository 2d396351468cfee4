package com.elrarix.yufei.util;

import java.math.BigDecimal;

public class DoubleTrans {

    // A money amount with two decimals, rounded half up: 15.799999999 gives "15.80", 3 gives "3.00".
    public static String trans(double d) {
        return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // Whether the version is newer than the installed one, comparing the parts as numbers: 1.10 is newer than 1.9.
    public static boolean newer(String version, String installed) {
        String[] parts = version.split("\\."), installedParts = installed.split("\\.");
        for (int i = 0; i < parts.length || i < installedParts.length; i++) {
            long part = i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D", "")) : 0;
            long installedPart = i < installedParts.length ? Long.parseLong("0" + installedParts[i].replaceAll("\\D", "")) : 0;
            if (part != installedPart) {
                return part > installedPart;
            }
        }
        return false;
    }
}
