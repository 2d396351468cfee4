package com.elrarix.yufei.util;

import java.math.BigDecimal;

public class DoubleTrans {

    // A money amount with two decimals, rounded half up: 15.799999999 gives "15.80", 3 gives "3.00".
    public static String trans(double d) {
        return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
