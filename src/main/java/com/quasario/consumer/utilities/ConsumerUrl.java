/*
 * Builds the backend command URLs once, when the class is loaded. The server value is split into
 * its scheme and its host at the first "//". Almost every endpoint is then scheme, "//", host,
 * "/main/newapi/" and a command name; a few use "/main/tabletapplication/" or "/main/consumer/"
 * instead. The four informational page URLs are fixed and ignore the server setting.
 */
package com.quasario.consumer.utilities;

/**
 * The ConsumerUrl class defines url set for serving particular functionality
 * <p>
 * This is a name for url set class.
 * </p>
 *
 */
public final class ConsumerUrl {
    /**
     * Declared final without an initializer, so each of these constants must be assigned exactly
     * once in the static block below, or compilation fails.
     */
    public static final String BROWSE_URL;

    public static final String BROWSEDETAILS_URL;

    public static final String ERRORREPORTCMD_URL;

    public static final String PURCHASEPROGRAM_URL;

    public static final String PPNSCOMMAND_URL;

    public static final String LOGOUT_URL;

    public static final String DELETEPROGRAM_URL;

    public static final String UPDATEPROGRAM_URL;

    public static final String PROFILE_URL;

    public static final String CHANGEPASSWORD_URL;

    public static final String FORGOTPASSWORD_URL;

    public static final String SIGNIN_URL;

    public static final String SIGNUP_URL;

    public static final String VERIFYPHONENO_URL;

    public static final String REDEEMVOUCHER_URL;

    public static final String REDEEM_HANNSLEY_VOUCHER_URL;

    public static final String MERCHANT_URL;

    public static final String HISTORYLOG_URL;

    public static final String AUTOSYNC_URL;

    public static final String GIFTPROGRAM_URL;

    public static final String INBOXLISTDETAILS_URL;

    public static final String INBOXLIST_URL;

    public static final String SERVERSENDPNS_URL;

    public static final String STOREDCARDBALANCE_URL;

    public static final String MEMBERCARDPOINTS_URL;

    public static final String TRANSACTIONFEEDBACK_URL;

    public static final String TRANSACTIONFBPOSTSTATUS_URL;

    public static final String SRORECEIPTUPLOAD_URL;

    public static final String SRORECEIPTHISTORY_URL;

    public static final String POKETIT_URL;

    public static final String UPLOADPROFILEPHOTO_URL;

    public static final String AboutUsURL;

    public static final String UserGuideURL;

    public static final String PrivacyURL;

    public static final String TermsAndConditionURL;

    /**
     * The backend's scheme and host, from the system property quasario.server (read once), so a
     * run can point the app at another server, e.g. -Dquasario.server=http://127.0.0.1:8080.
     */
    private static final String SERVER = System.getProperty("quasario.server", "https://brands.walletco.example");

    private static final String HTTP_NAME = SERVER.substring(0, SERVER.indexOf("//"));

    private static final String SUB_DOMAIN_NAME = SERVER.substring(SERVER.indexOf("//") + 2);

    /**
     * The first path segment, shared by every endpoint built below.
     */
    private static final String SERVER_HEADER = "main";

    /**
     * The second path segment for most endpoints; the redeem, history and error-report URLs
     * replace it.
     */
    private static final String SERVER_SUB_HEADER = "newapi";

    static {

        BROWSE_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/BrowseProgramsCmd";

        BROWSEDETAILS_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/ViewProgramDetailsCmd";

        MERCHANT_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/CMAlistOutletProgramsCmd";

        PURCHASEPROGRAM_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/onlinePayment";

        INBOXLIST_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/InboxListCmd";

        INBOXLISTDETAILS_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/InboxListDetailsCmdVersion1";

        PPNSCOMMAND_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/PPNCmdVersion1";

        LOGOUT_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/ConsumerLogoutCmd";

        DELETEPROGRAM_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/CMAPurgeProgramCmd";

        UPDATEPROGRAM_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/CardUpdateCmd";

        AUTOSYNC_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/CMAWalletSyncNewLayoutVersion1";

        PROFILE_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/ConsumerProfileCmd";

        UPLOADPROFILEPHOTO_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/ConsumerPhotoCmd";

        CHANGEPASSWORD_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/ConsumerChangePasswordCmd";

        FORGOTPASSWORD_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/ForgotPasswordCmd";

        SIGNIN_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/ConsumerLoginCmd";

        SIGNUP_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/ConsumerSignUpCmd";

        VERIFYPHONENO_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/PhoneNumberVerificationCmd";

        // Uses "tabletapplication" in place of SERVER_SUB_HEADER, so its path is
        // "/main/tabletapplication/RedeemVoucherThroughCMACmd".
        REDEEMVOUCHER_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/tabletapplication"
                + "/RedeemVoucherThroughCMACmd";

        // Shares the tabletapplication path with REDEEMVOUCHER_URL and differs only in the command
        // name.
        REDEEM_HANNSLEY_VOUCHER_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/tabletapplication"
                + "/RedeemVoucherThroughCMACmdHennsley";

        GIFTPROGRAM_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/GiftProgramCmd";

        SERVERSENDPNS_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER + "/serverSendPNSCmd";

        // Built from SERVER_HEADER and a literal "/consumer" segment, with no SERVER_SUB_HEADER.
        HISTORYLOG_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/consumer/CMAHistoryLogCmd";

        // Follows the same "/main/consumer/" layout as HISTORYLOG_URL.
        ERRORREPORTCMD_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/consumer/ErrorReportCmd";

        STOREDCARDBALANCE_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/StoreCardBalancePointsCmd";

        MEMBERCARDPOINTS_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/MemberCardPointsVisitsCmdVersion2";

        TRANSACTIONFEEDBACK_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/TransactionFeedbackCmd";

        TRANSACTIONFBPOSTSTATUS_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/TransactionFBPostStatusCmd";

        SRORECEIPTUPLOAD_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/SROUploadScanningReceiptCmd";

        SRORECEIPTHISTORY_URL = HTTP_NAME + "//" + getSubDomainName() + "/"
                + SERVER_HEADER + "/" + SERVER_SUB_HEADER
                + "/SROReceiptHistoryCmd";

        POKETIT_URL = HTTP_NAME + "//" + getSubDomainName() + "/" + SERVER_HEADER
                + "/" + SERVER_SUB_HEADER + "/PoketItCmdVersion1";

        // These four page addresses are literals, so a different server property doesn't change
        // them.
        AboutUsURL = "http://walletco.example/about-walletco/";

        UserGuideURL = "http://walletco.example/user-guide/";

        PrivacyURL = "http://walletco.example/walletco-privacy-policy/";

        TermsAndConditionURL = "http://walletco.example/walletco-terms-and-conditions/";
    }

    /**
     * The private constructor blocks instantiation; every member is static.
     */
    private ConsumerUrl() {
    }

    /**
     * Returns the host part cut from the server value, which every endpoint above uses between the
     * scheme and "/main".
     */
    public static String getSubDomainName() {
        return SUB_DOMAIN_NAME;

    }

}
