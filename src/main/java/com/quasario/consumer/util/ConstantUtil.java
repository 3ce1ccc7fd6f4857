/*
 * Shared string keys and program-type codes used across the consumer code. The card codes and
 * their numeric types form pairs that StringUtil.getProgramType maps from one to the other.
 * Several values match entries in KeywordUtil: "rm", "rs", "rv", "bundle", "package", "punch",
 * "program_date_update" and "walletsyncnew".
 */
package com.quasario.consumer.util;

public final class ConstantUtil {

    public static final String KEY_FEEDBACK_POINTS = "feedback_points";

    /**
     * Holds the same text as KEY_COUNTRY_INDEX, so both names read and write one entry.
     */
    public static final String KEY_CS_COUNTRY_INDEX = "country_index";

    public static final String KEY_MERCHANTID = "mi";

    public static final String KEY_AMOUNT_RENEWAL = "amount_spend_for_lifetime_rnew";

    public static final String KEY_OUTLET_ID = "ol";

    public static final String KEY_PROGRAM_ID = "pi";

    public static final String KEY_CONSUMERID = "cid";

    public static final String KEY_PACKAGE = "package";

    public static final String KEY_PNS_ID = "pns_id";

    public static final String KEY_COUNTRY_INDEX = "country_index";

    public static final String KEY_CARD1_HIDE_PID = "card1_hide_pid";

    public static final String KEY_VOUCHERTYPE2 = "voucher_type2";

    public static final String KEY_EXP_SOTWAREVERSION = "exp_sw";

    public static final String KEY_DOWNLOADRECEIPT = "download_receipt";

    public static final String KEY_CREDIT = "credit";

    public static final String KEY_POINTS = "points";

    public static final String KEY_PUNCH = "punch";

    public static final String KEY_NO_VISITS = "no_of_visits";

    /**
     * Unlike the other keys here, this value contains a colon.
     */
    public static final String KEY_TYPE = "1stepcard:type";

    public static final String KEY_NEW_BUNDLEPROGRAM = "bundle";

    public static final String KEY_SERIAL_NO = "serial";

    public static final String KEY_AMOUNT_FB_POINT = "fb_points";

    public static final String KEY_TRANSACTION_ID = "transaction_id";

    public static final String KEY_TIME_STAMP = "timestamp";

    public static final String KEY_PROGTAM_EXPIRY_UPDATE = "program_date_update";

    /**
     * Equal to KeywordUtil.KEY_WALLET_SYNC_NEW, not to KeywordUtil.KEY_WALLET_SYNC.
     */
    public static final String KEY_WALLET_SYNC = "walletsyncnew";

    /**
     * Each code string pairs with the int constant below it: "rm" with 1, "rs" with 2 and "rv"
     * with 3.
     */
    public static final String MEMBER_CARD = "rm";

    /**
     * getProgramType also returns this value for any code it does not recognise.
     */
    public static final int MEMBER_CARD_TYPE = 1;

    public static final String STORE_CARD = "rs";

    public static final int STORE_CARD_TYPE = 2;

    public static final String VOUCHER = "rv";

    public static final int VOUCHER_TYPE = 3;

    public static final String KEY_MESSAGE = "msg";

    public static final String KEY_NEW_BIRTHDAY_DOWNLOADCOUNTER = "counter";

    public static final String KEY_NEW_WELCOME_VOUCHER = "welcomevoucher";

    public static final String KEY_NEW_BIRTHDAY_VOUCHER = "birthdayvoucher";

    public static final String KEY_VOUCHERTYPE = "voucher_type";

    public static final String KEY_QUEUE = "queue";

    public static final String KEY_PNSID2 = "pnsId";

    public static final String DIRECTORY_NAME = "Walletco";
}
