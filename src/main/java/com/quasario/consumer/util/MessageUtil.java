package com.quasario.consumer.util;

/**
 * This class MessageUtil builds messages shared with users.
 * <p>
 * This is a constant message to users class.
 * </p>
 */

public final class MessageUtil {
    /**
     * Private, so callers use only the static method.
     */
    private MessageUtil() {
    }

    /**
     * Builds a fixed three-line text joined by "\n", with no trailing newline.
     */
    public static String getShareMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Hey there,")
                .append("\n")
                .append("I am recommending you to use the below mobile card/voucher to enjoy rewards.")
                .append("\n")
                .append("Download from Google Play Store : https://goo.gl/sy6r1j")
                .append("\n")
                .append("Download from Apple App Store : http://apple.co/1VNtG1k");

        return sb.toString();
    }
}
