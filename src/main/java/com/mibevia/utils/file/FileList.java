/*
 * Formats a byte count or a byte rate in decimal units for display.
 */
package com.mibevia.utils.file;

import java.text.DecimalFormat;

public class FileList {

    public static String getCannonSize(long size) {
        return getCannonSize(size, false);
    }

    /**
     * Units step by 1000, not 1024, and up to two decimals are kept with trailing zeros dropped.
     * So 1000 gives "1KB" and 1536000 gives "1.54MB", while 999999 gives "1000KB" because the unit
     * is chosen before rounding. isRate appends "/s".
     */
    public static String getCannonSize(long size, boolean isRate) {

        DecimalFormat df = new DecimalFormat(".##");

        long kb = 1000; // one thousand
        long mb = 1000 * kb; // one million
        long gb = 1000 * mb; // one billion
        long tb = 1000 * gb;

        String rateIdent = "";
        if (isRate)
            rateIdent = "/s";

        if (size < kb) {
            return size + "B" + rateIdent;
        } else if (size < mb) {
            return df.format((double) size / kb) + "KB" + rateIdent;
        } else if (size < gb) {
            return df.format((double) size / mb) + "MB" + rateIdent;
        } else if (size < tb) {
            return df.format((double) size / gb) + "GB" + rateIdent;
        } else {
            return df.format((double) size / tb) + "TB" + rateIdent;
        }
    }

}
