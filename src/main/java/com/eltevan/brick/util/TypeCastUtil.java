/*
 * Static helpers that turn nullable values into display text: suffixed strings, joined arrays,
 * currency and percent amounts, four-place net values, date-times and ints. Each helper handles
 * null itself, mostly with an empty string, though the money helpers give "0.00"; objToMoney sends
 * BigDecimal and numeric-String input through bigDecimal2Money, and the percent and net-value
 * helpers round through Money and then drop the first character of its text.
 */
package com.eltevan.brick.util;

import com.eltevan.brick.Money;
import com.eltevan.commons.IPublished;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TypeCastUtil implements IPublished {
    /**
     * Appends a fixed one-character suffix; null gives "" rather than the suffix alone.
     */
    public static String addGrade(String s) {
        return s == null ? "" : s + "级";
    }

    public static String addYear(String s) {
        return s == null ? "" : s + "年";
    }

    public static String array2String(String[] strings, String separator) {
        StringBuffer strbu = new StringBuffer("");
        if (strings == null || strings.length <= 0) {
            return "";
        }
        for (int i = 0; i < strings.length; i++) {
            strbu.append(separator).append(strings[i]);
        }
        // Every element gets the separator in front, so the first copy is cut off: {"a","b"} with ","
        // builds ",a,b" and returns "a,b". separator must not be null.
        return strbu.substring(separator.length());
    }

    /**
     * Null gives the plain text "0.00" without the currency format; any other value goes through
     * Money, and its amount is formatted with the Locale.CHINA currency format.
     */
    public static String bigDecimal2Money(BigDecimal b) {
        if (b == null) {
            return "0.00";
        }
        Money m = new Money(b);
        BigDecimal decimal = m.getAmount();
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return numberFormat.format(decimal);
    }

    public static String dateTimeToString(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is built on each call, so no formatter is shared between threads.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(date);
    }

    public static String decimal2Percent(BigDecimal value) {
        if (value == null) {
            return "";
        }
        // The value is scaled by 100 before Money gets scale 2 and ROUND_HALF_UP, so 0.125 is
        // passed in as 12.500; "%" is appended and the first character of Money's text removed.
        Money m = new Money(value.multiply(new BigDecimal("100")), 2, BigDecimal.ROUND_HALF_UP);
        String rt = m.toString() + "%";
        return rt.substring(1, rt.length());
    }

    public static String obj2NetValue(Object obj) {
        if (obj == null) {
            return "";
        }
        String rt = "";
        try {
            // Only BigDecimal and String are converted; any other type, and any String that
            // BigDecimal cannot parse, yields "".
            if (obj instanceof BigDecimal) {
                Money m = new Money((BigDecimal) obj, 4, BigDecimal.ROUND_HALF_UP);
                rt = m.toString();
                rt = rt.substring(1, rt.length());
            } else if (obj instanceof String) {
                Money m = new Money(new BigDecimal((String) obj), 4, BigDecimal.ROUND_HALF_UP);
                rt = m.toString();
                rt = rt.substring(1, rt.length());
            }
        } catch (Exception e) {
            rt = "";
        }
        return rt;
    }

    public static String objToMoney(Object obj) {
        if (obj == null) {
            return "0.00";
        }
        try {
            if (obj instanceof BigDecimal) {
                return bigDecimal2Money((BigDecimal) obj);
            } else {
                return (obj instanceof String) ? bigDecimal2Money(new BigDecimal((String) obj)) : "0.00";
            }
        } catch (Exception ex) {
            return "0.00";
        }
    }

    public static String objToString(Object obj) {
        return (obj == null) ? "" : obj.toString();
    }

    /**
     * Blank input, null included, gives 0; otherwise Integer.valueOf throws NumberFormatException
     * for non-digits or surrounding spaces such as " 5".
     */
    public static int string2int(String str) {
        if (StringUtils.isBlank(str)) {
            return 0;
        }
        return Integer.valueOf(str).intValue();
    }

    /**
     * Protected, so the class cannot be created directly but can still be subclassed.
     */
    protected TypeCastUtil() {
    }
}
