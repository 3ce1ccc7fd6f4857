/*
 * Snapshot of a consumer account: fields are set only by constructors and read through getters,
 * with no setters. The two long constructors carry login and device-token data plus profile
 * fields, differing only in whether a login mode is given. The six-argument constructor carries
 * only profile details and is the only one that sets a date of birth.
 */
package com.quasario.consumer.utilities.object;

public class Consumer {
    private String consumerEmail;
    private String consumerPassword;
    /**
     * Set only by the fifteen-argument constructor; the others leave it 0.
     */
    private int loginMode;
    private String deviceToken;
    private String status;
    private String userID;
    private String fullname;
    private String deviceTokenID;
    private String promptMessage;
    private int walletProgramAvailability;
    private String pnsStringForceToLogout;
    private String gender;
    private String profileImageURL;
    private String mobileNo;
    private int verifiedFlag;
    /**
     * Filled only by the six-argument constructor, so getDateOfBirth returns null for objects
     * built any other way.
     */
    private String dateOfBirth;

    public Consumer() {
    }

    /**
     * displayname is stored as fullname; every argument is stored as given, without checks.
     */
    public Consumer(String email, String password, int mode, String deviceToken, String status, String userID, String displayname, String deviceTokenID, String promptMessage, int walletProgramAvailability, String pnsStringForceToLogout, String gender, String profileImageURL, String mobileNo, int verifiedFlag) {
        this.consumerEmail = email;
        this.consumerPassword = password;
        this.loginMode = mode;
        this.deviceToken = deviceToken;
        this.status = status;
        this.userID = userID;
        this.fullname = displayname;
        this.deviceTokenID = deviceTokenID;
        this.promptMessage = promptMessage;
        this.walletProgramAvailability = walletProgramAvailability;
        this.pnsStringForceToLogout = pnsStringForceToLogout;
        this.gender = gender;
        this.profileImageURL = profileImageURL;
        this.mobileNo = mobileNo;
        this.verifiedFlag = verifiedFlag;
    }

    /**
     * Sets only status, name, gender, birth date, email and mobile number; password, tokens, user
     * ID and the int fields stay null or 0.
     */
    public Consumer(String status, String fullname, String gender, String birth_date, String email, String mobile_no) {
        this.status = status;
        this.fullname = fullname;
        this.gender = gender;
        this.dateOfBirth = birth_date;
        this.consumerEmail = email;
        this.mobileNo = mobile_no;

    }

    /**
     * Same as the fifteen-argument form without mode, so loginMode keeps its default 0; callers
     * cannot tell this apart from an explicit mode of 0.
     */
    public Consumer(String email, String password, String deviceToken, String status, String userID, String displayname, String deviceTokenID, String promptMessage, int walletProgramAvailability, String pnsStringForceToLogout, String gender, String profileImageURL, String mobileNo, int verifiedFlag) {
        this.consumerEmail = email;
        this.consumerPassword = password;
        this.deviceToken = deviceToken;
        this.status = status;
        this.userID = userID;
        this.fullname = displayname;
        this.deviceTokenID = deviceTokenID;
        this.promptMessage = promptMessage;
        this.walletProgramAvailability = walletProgramAvailability;
        this.pnsStringForceToLogout = pnsStringForceToLogout;
        this.gender = gender;
        this.profileImageURL = profileImageURL;
        this.mobileNo = mobileNo;
        this.verifiedFlag = verifiedFlag;
    }

    public String getConsumerEmail() {
        return consumerEmail;
    }

    /**
     * Returns the password string exactly as it was passed in.
     */
    public String getConsumerPassword() {
        return consumerPassword;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getStatus() {
        return status;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Holds the displayname argument from the long constructors or fullname from the short one.
     */
    public String getFullname() {
        return fullname;
    }

    public String getDeviceTokenID() {
        return deviceTokenID;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public int getWalletProgramAvailability() {
        return walletProgramAvailability;
    }

    public String getPnsStringForceToLogout() {
        return pnsStringForceToLogout;
    }

    public String getGender() {
        return gender;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public int getVerifiedFlag() {
        return verifiedFlag;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
