/*
 * Date helpers that build a new SimpleDateFormat in the default locale on each call. They convert
 * between Date and the strings the app shows or sends: "dd-MM-yyyy" for the server, short forms
 * with a two-digit year, and a month-name form.
 */
package com.quasario.consumer.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This MyDateUtil class use for date format and other features.
 * <p>
 * This is a constant date format and other features class.
 * </p>
 */

public class MyDateUtil {

    /**
     * This method getCurrentDateFormat uses for date format.
     *
     * @return getCurrentDateFormat i.e returns Date format
     */
    public static String getCurrentDateFormat() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(
                new Date());
    }

    public static Date getTodayDate() throws ParseException {

        // Formatting and then parsing the current time drops the hours, minutes and seconds, so
        // the result is midnight of today in the default time zone.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return sdf.parse(sdf.format(new Date()));
    }

    public static Date getParseDate(String date) throws ParseException {

        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls over
        // into the next month instead of failing.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return sdf.parse(date);
    }

    public static DateFormat getFormat() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    }

    public static String convertToDDMMYYFormat(Date date) {
        return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date);
    }

    public static String convertToDDMMYYYYFormat(Date date) {
        // The output uses dashes and a two-digit year, for example day 5 of month 3 gives "05-03-"
        // followed by the last two year digits.
        return new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).format(date);
    }

    public static String convertToDDMMYYYYForServer(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
    }

    private static String convertToFormattedDate(Date date) {
        return new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault()).format(date);
    }

    public static String convertToCurrentFormat(String string) {

        String result = null;
        // The input is read as "dd-MM-yy" and written back as "MMM-dd-yyyy". With "yy", the parser
        // places the year in the window from 80 years before to 20 years after the time the format
        // was created.
        DateFormat formatter = new SimpleDateFormat("dd-MM-yy", Locale.getDefault());
        // A null or empty input skips parsing and returns null.
        if (string != null && !string.isEmpty()) {
            try {
                result = convertToFormattedDate(formatter.parse(string));
            } catch (ParseException e) {
                // Text that can't be parsed also yields null, so callers get a single null for
                // every bad input.
                result = null;
                ThrowableExtension.printStackTrace(e);
            }
        }

        return result;
    }

    public static String getCurrentTimeStamp() {
        // "HH" gives the 24-hour hour, and "a" still appends the AM or PM marker.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm a", Locale.getDefault())
                .format(new Date());
    }

}
