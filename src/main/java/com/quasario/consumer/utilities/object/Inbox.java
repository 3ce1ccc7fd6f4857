/*
 * Inbox message record with two constructors for two views of a message. The list form carries
 * merchant, title, date, read flag and parsed type, country and subtype numbers, while the detail
 * form carries the HTML URL, images, description and event, voucher and button statuses. Fields
 * the chosen constructor omits stay null, false or 0. Read status and the mail-voucher title, URL
 * and list can change through setters; the rest is read-only.
 */
package com.quasario.consumer.utilities.object;

import java.util.ArrayList;
import java.util.List;

public class Inbox {
    private String merchantID;
    private String merchantName;
    private String merchantLogoURL;
    private String messageTitle;
    private String messageId;
    private String messageSendDate;
    private boolean readStatus;
    private int messageType;
    private String validUntil;
    private int countryIndex;
    private int messageSubType;
    private String htmlURL;
    private ArrayList<String> messageImages;
    private String messageDescription;
    private String eventStatus;
    private String voucherStatusMessage;
    private String buttonStatus;

    /** Mail Vouchers */
    private List<String> mailVouchers;
    /**
     * Set only through setVoucherTitle; neither constructor touches the mail-voucher fields.
     */
    private String voucherTitle;
    private String voucherUrl;


    public Inbox(){

    }

    public Inbox(String merchantID, String merchantName, String merchantLogoURL, String messageTitle,
                 String id, String messageDate, String readStatus,
                 String messageType, String validUntil, String messageCountryIndex,
                 String messageSubType){
        this.merchantID = merchantID;
        this.merchantName = merchantName;
        this.merchantLogoURL = merchantLogoURL;
        this.messageTitle = messageTitle;
        this.messageId = id;
        this.messageSendDate = messageDate;
        // Only the exact text "1" marks the message read; "0", "true" or any other value gives
        // false, and a null readStatus throws NullPointerException.
        if (readStatus.equals("1"))
            this.readStatus = true;
        else
            this.readStatus = false;
        // Type, country index and subtype are parsed with Integer.parseInt, so each must be
        // decimal text: "2" becomes 2, while null or "" throws NumberFormatException and the
        // message is not built.
        this.messageType = Integer.parseInt(messageType);
        this.validUntil = validUntil;
        this.countryIndex = Integer.parseInt(messageCountryIndex);
        this.messageSubType = Integer.parseInt(messageSubType);
    }

    /**
     * The detail form leaves the merchant fields and validUntil null, readStatus false and the
     * three int fields 0.
     */
    public Inbox(String htmlURL, ArrayList<String> messageImages, String messageId,
                 String messageTitle, String messageDescription, String eventStatus,
                 String voucherStatusMessage, String buttonStatus, String messageDate){
        this.htmlURL = htmlURL;
        // The image list is kept by reference; getMessageImages returns that same list.
        this.messageImages = messageImages;
        this.messageId = messageId;
        this.messageTitle = messageTitle;
        this.messageDescription = messageDescription;
        this.eventStatus = eventStatus;
        this.voucherStatusMessage = voucherStatusMessage;
        this.buttonStatus = buttonStatus;
        this.messageSendDate = messageDate;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantLogoURL() {
        return merchantLogoURL;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageSendDate() {
        return messageSendDate;
    }

    public boolean getReadStatus() {
        return readStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public int getCountryIndex() {
        return countryIndex;
    }

    public int getMessageSubType() {
        return messageSubType;
    }

    public String getHtmlURL() {
        return htmlURL;
    }

    public ArrayList<String> getMessageImages() {
        return messageImages;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public String getVoucherStatusMessage() {
        return voucherStatusMessage;
    }

    public String getButtonStatus() {
        return buttonStatus;
    }

    /**
     * May return null, since no constructor sets the list and only setMailVouchers fills it.
     */
    public List<String> getMailVouchers() {
        return mailVouchers;
    }

    public void setMailVouchers(List<String> mailVouchers) {
        this.mailVouchers = mailVouchers;
    }

    /**
     * Lets callers mark a message read or unread after construction, the only way to change the
     * flag set by the list constructor.
     */
    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public String getVoucherTitle() {
        return voucherTitle;
    }

    public void setVoucherTitle(String voucherTitle) {
        this.voucherTitle = voucherTitle;
    }

    public String getVoucherUrl() {
        return voucherUrl;
    }

    public void setVoucherUrl(String voucherUrl) {
        this.voucherUrl = voucherUrl;
    }
}
