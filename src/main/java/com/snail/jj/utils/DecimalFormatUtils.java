package com.snail.jj.utils;

import java.text.DecimalFormat;

public class DecimalFormatUtils {
    /**
     * Rounds to three decimals, half-even by default, so 1.23456 becomes 1.235.
     */
    public static double format(double val) {
        DecimalFormat df = new DecimalFormat("###.000");
        return Double.parseDouble(df.format(val));
    }
}
