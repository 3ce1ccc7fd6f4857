/*
 * Constant keywords for server messages and JSON, gathered in a class with no instances. Some
 * values equal entries in ConstantUtil, and a change to one copy leaves the other unchanged.
 */
package com.quasario.consumer.util;

/**
 * This keyword util class use for server communication objects or json keywords.
 * <p>
 * This is a constant keywords util class.
 * </p>
 */

public final class KeywordUtil {
    public static final String KEY_BUNDLE = "bundle";

    public static final String KEY_PACKAGE = "package";

    public static final String KEY_MEMBER_POINT_TRANSACTION = "mpt";

    public static final String KEY_BUNDLE_PAID = "bundle_paid_programs";

    /**
     * These three hold the same code strings as ConstantUtil.MEMBER_CARD, STORE_CARD and VOUCHER.
     */
    public static final String KEY_CARD = "rm";

    public static final String KEY_STORE_CARD = "rs";

    public static final String KEY_VOUCHER = "rv";

    public static final String KEY_SCT = "sct";

    public static final String KEY_FORCE_UPDATE = "force_update";

    public static final String KEY_DATE_UPDATE = "program_date_update";

    public static final String KEY_LOG_EVENT = "logeventonly";

    public static final String KEY_FORCE_LOG_OUT = "forcelogout";

    public static final String KEY_GIFT_VOUCHER = "gv";

    public static final String KEY_BUNDLE_VOUCHER = "bundlevoucher";

    public static final String KEY_REMOVE_GIFT_VOUCHER = "rgv";

    public static final String KEY_REMOVE_GIFT_VOUCHER_STRIPES = "rgvstripes";

    public static final String KEY_REMOVE_VOUCHER = "vvr";

    /**
     * The two wallet-sync keys differ only by the "new" suffix, and each is a separate keyword.
     */
    public static final String KEY_WALLET_SYNC_NEW = "walletsyncnew";

    public static final String KEY_WALLET_SYNC = "walletsync";

    public static final String KEY_PUNCH = "punch";

    /**
     * The private constructor means the class can't be instantiated; it only carries constants.
     */
    private KeywordUtil() {
    }
}
