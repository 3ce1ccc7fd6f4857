/*
 * Splits the server's delimited strings into lists and maps. Fields end in "*", entries end in ";"
 * and keys are divided from values by ":". splittingArrayPattern cuts a message at a marker before
 * passing it to DecodingModifiers, and getProgramType maps card codes to the ConstantUtil type
 * numbers.
 */
package com.quasario.consumer.util;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.DecodingModifiers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * This StringUtil uses for string format.
 * <p>
 * This is a fixed string util class.
 * </p>
 */

public final class StringUtil {
    /**
     * A null argument throws NullPointerException from trim; use checkEmptyNullNone when null is
     * possible.
     */
    public static boolean checkEmptyAndNone(String string) {
        return ((string.trim().isEmpty() || string.trim().equalsIgnoreCase("none")));
    }

    /**
     * Whitespace-only text and "none" in any letter case count as empty, as does null.
     */
    public static boolean checkEmptyNullNone(String string) {
        return (string == null || (string.trim().isEmpty() || string.trim().equalsIgnoreCase("none")));
    }

    /**
     * This method extractData uses for string format.
     *
     * @param matchedData Extract data values
     * @return extractData i.e returns data format
     */
    public static ArrayList<String> extractData(String matchedData) {
        matchedData = CommonUtil.splittingPattern(matchedData);
        ArrayList<String> datas = new ArrayList<>();
        int lastIndex = 0;
        Pattern pattern = Pattern.compile("[*]");
        Matcher matcher = pattern.matcher(matchedData);
        // Only segments followed by "*" are collected, so trailing text without a star is dropped:
        // "a*b*c" gives ["a", "b"].
        while (matcher.find()) {
            String md = matchedData.substring(lastIndex, matcher.start());
            datas.add(md);
            lastIndex = matcher.end();
        }
        return datas;
    }

    public static ArrayList<String> extractInnerData(String matchedData) {

        ArrayList<String> arrayList = new ArrayList<>();

        // String.split drops trailing empty strings, so "a:b::" gives ["a", "b"].
        String[] splittingData = matchedData.split("[:]");

        Collections.addAll(arrayList, splittingData);

        return arrayList;

    }

    public static Map<String, String> getSplitMap(String result) {
        Map<String, String> mapResult = new HashMap<String, String>();
        List<String> list = getsplittingdetails(result);
        for (int i = 0; i < list.size(); i++) {
            String key = null, value = null, firstsplit = list.get(i);
            Pattern pattern = Pattern.compile(":");
            Matcher matcher = pattern.matcher(firstsplit);
            // With several colons the loop keeps the split at the last one: "k:v:w" gives key
            // "k:v" and value "w". An entry without a colon stores a null key and a null value.
            while (matcher.find()) {
                key = firstsplit.substring(0, matcher.start());
                Timber.d("key: %s", key);
                value = firstsplit.substring(matcher.end(),
                        firstsplit.length());
                Timber.d("value: %s", value);
            }
            // A repeated key overwrites the earlier value, because HashMap keeps one entry per
            // key.
            mapResult.put(key, value);
        }
        return mapResult;
    }

    private static List<String> getsplittingdetails(String testpattern) {
        List<String> alist = new ArrayList<String>();

        int lastIndex = 0;
        Pattern patterndetails = Pattern.compile("[;]");
        Matcher matcherdetails = patterndetails.matcher(testpattern);
        // As with extractData, text after the final ";" is not returned: "a:1;b:2" yields only
        // "a:1".
        while (matcherdetails.find()) {
            String md = testpattern.substring(lastIndex,
                    matcherdetails.start());
            alist.add(md);
            lastIndex = matcherdetails.end();
        }
        return alist;
    }

    public static String splittingArrayPattern(String testpattern) {

        Pattern pattern = Pattern.compile("[*][%][8][%][*]");

        String original = testpattern;
        Matcher matcher = pattern.matcher(original);

        // Each match rebuilds the string from the start of the original, so the cut lands at the
        // last "*%8%*". "x*%8%*y" becomes "x*", and with no match the input goes to the decoder
        // unchanged.
        while (matcher.find()) {

            testpattern = original.substring(0, matcher.start()) + "*";


        }

        String message = DecodingModifiers.DecodeResponse(testpattern);

        return message;
    }

    public static List<String> splitPnsDetail(String testpattern) {
        List<String> alist = new ArrayList<String>();

        int lastIndex = 0;
        Pattern pattern = Pattern.compile("[*]");
        // Appending "*" to the matched text gives the last segment a terminator. Its start equals
        // the length of testpattern, so the substring stays in range: "a*b" gives ["a", "b"] and
        // "" gives [""].
        Matcher matcher = pattern.matcher(testpattern + "*");
        while (matcher.find()) {
            String md = testpattern.substring(lastIndex, matcher.start());
            alist.add(md);
            lastIndex = matcher.end();
        }
        return alist;
    }

    public static int getProgramType(String configType) {

        int type;
        // A switch on a null String throws NullPointerException.
        switch (configType) {
            case ConstantUtil.MEMBER_CARD:
                type = ConstantUtil.MEMBER_CARD_TYPE;
                break;
            case ConstantUtil.STORE_CARD:
                type = ConstantUtil.STORE_CARD_TYPE;
                break;
            case ConstantUtil.VOUCHER:
                type = ConstantUtil.VOUCHER_TYPE;
                break;
            // An unknown code falls back to the member card type, 1.
            default:
                type = ConstantUtil.MEMBER_CARD_TYPE;
                break;
        }
        return type;
    }
}
