/*
 * Rounds a double to three decimals by formatting with US symbols, so parseDouble always reads a
 * dot.
 */
package com.snail.jj.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalFormatUtils {
    public static double format(double val) {
        DecimalFormat df = new DecimalFormat("###.000", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(df.format(val));
    }
}
