package com.quasario.consumer.maintools;

public class ConditionalCheckUtils {
    /**
     * Checks if the String passed in parameter value is null or blank.
     */
    public static boolean isNullOrBlank(String valueObj) {
        // trim strips every character up to and including space, so whitespace-only strings count
        // as blank.
        return valueObj == null
                || valueObj.trim().equals("");
    }

    public static int ParseAsInteger(String intString) {
        int parsedvalue = 0;
        try {
            // Surrounding spaces are allowed. Non-numeric or out-of-range text yields 0, the same
            // as "0"; a null argument throws.
            parsedvalue = Integer.parseInt(intString.trim());
        } catch (NumberFormatException nfe) {
        }
        return parsedvalue;
    }
}
