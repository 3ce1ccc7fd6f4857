package com.quasario.consumer.maintools;

/**
 * This class is called to EncodeURL and decode string which are passed by url
 *
 */
public class DecodingModifiers {

    /**
     * This function is called to encode special character if present any before sending it to API call
     * @param url is the passed string to encode
     * @return The encoded string
     */
    public static String EncodeURL(String url) {


        // A null url throws at this contains call.
        if(url.contains("%")) {
            url = url.replace("%", "%25");
        }

        if(url.contains("$")) {
            url = url.replace("$", "%24");
        }

        if(url.contains("&")) {
            url = url.replace("&", "%26");
        }

        if(url.contains("+")) {
            url = url.replace("+", "%2B");
        }

        if(url.contains(",")) {
            url = url.replace(",", "%2C");
        }

        if(url.contains(";")) {
            url = url.replace(";", "%3B");
        }

        if(url.contains("=")) {
            url = url.replace("=", "%3D");
        }

        if(url.contains("@")) {
            url = url.replace("@", "%40");
        }

        if(url.contains(" ")) {
            url = url.replace(" ", "%20");
        }

        if(url.contains("#")) {
            url = url.replace("#", "%23");
        }

        if(url.contains("{")) {
            url = url.replace("{", "%7B");
        }

        if(url.contains("}")) {
            url = url.replace("}", "%7D");
        }

        if(url.contains("^")) {
            url = url.replace("^", "%5E");
        }

        if(url.contains("~")) {
            url = url.replace("~", "%7E");
        }

        if(url.contains("[")) {
            url = url.replace("[", "%5B");
        }

        if(url.contains("]")) {
            url = url.replace("]", "%5D");
        }

        if(url.contains("`")) {
            url = url.replace("`", "%60");
        }
        return url;
    }

    /**
     * This function is used to decode response string received from API call
     * @param replaceme is the string to decode
     * @return decoded string
     */
    public static String DecodeResponse(String replaceme)
    {
        String responseTostore = replaceme;

        try {
            // Each replace swaps every occurrence, so the order of these lines decides the result.
            responseTostore = responseTostore.replace("%23", "#");    //For Escape Hash Symbol(#)
            responseTostore = responseTostore.replace("'", "%60");                          //Single Quote(') Can't do anything here.
            responseTostore = responseTostore.replace("%24", "$");                          //Escape USD Symbol($)
            responseTostore = responseTostore.replace("%26", "&");                          //Escape Ampersand(&)
            responseTostore = responseTostore.replace("%2B", "+");                          //Escape Plus(+)
            responseTostore = responseTostore.replace("%2C", ",");                          //Escape Comma(,)
            responseTostore = responseTostore.replace("%3D", "=");                          //Escape Equal(=)
            responseTostore = responseTostore.replace("%3B", ";");                          //Escape Semicolon(;)
            responseTostore = responseTostore.replace("%40", "@");                          //Escape At(@)
            responseTostore = responseTostore.replace("%23", "#");                          //Escape Hash Symbol(#)
            responseTostore = responseTostore.replace("%7B", "{");                          //Escape left brace char({)
            responseTostore = responseTostore.replace("%7D", "}");                          //Escape right brace char(})
            responseTostore = responseTostore.replace("%5E", "^");                          //Escape caret char(^)
            responseTostore = responseTostore.replace("%7E", "~");                          //Escape Tilde char(~)
            responseTostore = responseTostore.replace("%5B", "[");                          //Escape left square bracket([)
            responseTostore = responseTostore.replace("%5D", "]");                          //Escape right square bracket])
            responseTostore = responseTostore.replace("%60", "`");                          //Escape Backtick(`)
            // %25 is decoded last so that an escaped percent sign stays literal, e.g. "%2523"
            // becomes "%23" rather than "#".
            responseTostore = responseTostore.replace("%25", "%");                          //Escape % Char

        }catch (NullPointerException nullPointerException)
        {
            // A null input throws at the first replace; the catch returns that null unchanged.
            return replaceme;
        } catch (Exception exception)
        {
            // Any other failure returns the input as received.
            return replaceme;
        }
        return responseTostore;
    }
}
