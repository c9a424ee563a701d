package com.lorbera.framework.utils;

import java.text.DecimalFormat;

public class PriceUtil {
    /** The price as the format writes it; null counts as 0. */
    public static String format(DecimalFormat format, Double price) {
        return format.format(price == null ? 0 : price);
    }
}
