package com.elrarix.yufei.util;

import java.math.BigDecimal;

public class DoubleTrans {

    // A money amount with two decimals, rounded half up: 15.799999999 gives "15.80", 3 gives "3.00".
    public static String trans(double d) {
        return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // Whether the version is newer than the installed one, comparing the parts as numbers: 1.10 is newer than 1.9.
    public static boolean newer(String version, String installed) {
        String[] a = version.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < a.length || i < b.length; i++) {
            long x = i < a.length ? Long.parseLong("0" + a[i].replaceAll("\\D", "")) : 0;
            long y = i < b.length ? Long.parseLong("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
