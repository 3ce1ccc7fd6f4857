/*
 * Stores one program held by a consumer as a SugarRecord row: merchant details, display flags and
 * colours, title, points, expiry, terms, plus lists of outlets and rewards. The two constructors
 * take parallel string lists and combine index i of each list into one ParticipatingOutlet or
 * Rewards. Outlet and reward data can also be stored as strings through setOutletArrayStringData
 * and setRewardsArrayStringData. When getOutletList or getRewardsList finds its list empty, it
 * rebuilds that list from those strings through CommonUtil. So the strings must be set before the
 * first get on an object whose lists were not filled by a constructor.
 */
package com.quasario.consumer.utilities.object;

import android.graphics.Bitmap;

import com.orm.SugarRecord;
import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.BrowseMerchantImageAsyncTask;

import java.util.ArrayList;

import timber.log.Timber;

public class Program extends SugarRecord {

    private static final String TAG = "Program";
    /**
     * Only serialNumber has an initializer. After the no-argument constructor, or the reward
     * constructor that never assigns it, it reads as "" while the other strings stay null.
     */
    private String consumerID, merchantName, merchantID,
            merchantEmail, merchantWebsite, merchantLogoURL,
            displayLogoFlag, merchantCategory, merchantSubCategory,
            programBackgroundImgURL, programTextColor, programID, countryIndex,
            sroSettings, programExpiryDate, programTitle, displayTitleFlag,
            programPoints, upgradeRequirement, tnc, benefits, promptMessage,
            voucherDescription, serialNumber = "", downloadDate, newsVoucherFlag, memberID;

    /**
     * programCategory is set to 0 here and replaced with a parsed int by both constructors. No
     * constructor assigns manual, so it stays 0 until setManual is called.
     */
    private int programType, programCategory = 0, availablestatus, manual;
    /**
     * An empty list is the signal for getRewardsList to rebuild from the tier strings. Leaving it
     * empty is therefore meaningful, not just a blank default.
     */
    private ArrayList<Rewards> rewardsList = new ArrayList<>();
    /**
     * Works the same way as rewardsList: while this list is empty, getOutletList refills it from
     * the outlet strings.
     */
    private ArrayList<ParticipatingOutlet> outletList = new ArrayList<>();
    //list data kept as strings, parsed on demand by the getters
    private String programTiersString, tierDescriptionString, tierIDString;
    /**
     * These strings are passed unchanged to CommonUtil.getOutletArrayStringData. That method
     * decides how they are split into outlets.
     */
    private String outletString, outletLongLatString, outletContactString, outletAddressString, outletBuidingString, outletOpHoursString;
    private boolean newFlag, voucherStripe, paidflag;
    /**
     * There is no initializer, so this is null unless a constructor or setBundleFormat supplies a
     * list.
     */
    private ArrayList<String> bundleFormat;

    public Program() {

    }

    //Constructor without upgrade requirement and rewards
    public Program(String consumerID, String merchantName, String merchantID,
                   String merchantEmail, String merchantWebsite, String merchantLogoURL,
                   String displayLogoFlag, String merchantCategory, String merchantSubCategory,
                   String programBackgroundImgURL, String programTextColor, String programID, int programType,
                   String countryIndex, String sroSettings, String programExpiryDate,
                   String programTitle, String displayTitleFlag, String programCategory,
                   String programPoints, String tnc, String benefits, String voucherDescription,
                   String promptMessage, ArrayList<String> outletID, ArrayList<String> outletName, ArrayList<String> latitude, ArrayList<String> longitude, ArrayList<String> outletContact, ArrayList<String> outletAddress, ArrayList<String> buildingName, ArrayList<String> outletOpHours, String serialNumber,
                   ArrayList<String> bundleFormat, boolean newFlag, boolean voucherStripe, String downloadDate, boolean paidflag, String newsVoucherFlag) {

        // This constructor sets voucherDescription and serialNumber. It leaves upgradeRequirement
        // and memberID null, and leaves rewardsList empty so that it can later be rebuilt from
        // strings.
        this.consumerID = consumerID;
        this.merchantName = merchantName;
        this.merchantID = merchantID;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        this.merchantLogoURL = merchantLogoURL;
        this.displayLogoFlag = displayLogoFlag;
        this.merchantCategory = merchantCategory;
        this.merchantSubCategory = merchantSubCategory;
        this.programBackgroundImgURL = programBackgroundImgURL;
        this.programTextColor = programTextColor;
        this.programID = programID;
        this.programType = programType;
        this.countryIndex = countryIndex;
        this.sroSettings = sroSettings;
        this.programExpiryDate = programExpiryDate;
        this.programTitle = programTitle;
        this.displayTitleFlag = displayTitleFlag;
        // Throws NumberFormatException if the category is not a plain integer, or is null. For
        // example, "3" becomes 3, while "" or "abc" aborts construction.
        this.programCategory = Integer.parseInt(programCategory);
        this.programPoints = programPoints;
        this.tnc = tnc;
        this.benefits = benefits;
        this.voucherDescription = voucherDescription;
        this.promptMessage = promptMessage;
        // Always replaced with a fresh empty list. If outletID is null, the list stays empty, and
        // getOutletList later tries to rebuild it from the outlet strings.
        this.outletList = new ArrayList<>();
        if (outletID != null) {
            // The eight lists are parallel, and each must hold at least outletID.size() items, or
            // get(i) throws. For example, with three IDs, index 1 of every list makes the second
            // outlet.
            for (int i = 0; i < outletID.size(); i++) {
                // Longitude is parsed and passed before latitude to match ParticipatingOutlet's
                // parameter order. A value such as "103.8" becomes 103.8, and a non-numeric string
                // throws NumberFormatException.
                this.outletList.add(new ParticipatingOutlet(outletID.get(i), outletName.get(i), buildingName.get(i),
                        outletAddress.get(i), Double.parseDouble(longitude.get(i)), Double.parseDouble(latitude.get(i)), outletOpHours.get(i), outletContact.get(i)));
            }

        }
        // A null argument here replaces the "" default with null.
        this.serialNumber = serialNumber;
        this.bundleFormat = bundleFormat;
        this.newFlag = newFlag;
        this.voucherStripe = voucherStripe;
        // Both constructors start at 0. After that, only setAvailablestatus changes it.
        this.availablestatus = 0;
        this.downloadDate = downloadDate;
        this.paidflag = paidflag;
        this.newsVoucherFlag = newsVoucherFlag;
    }

    //Constructor with upgrade requirement and rewards
    public Program(String consumerID, String merchantName, String merchantID,
                   String merchantEmail, String merchantWebsite, String merchantLogoURL,
                   String displayLogoFlag, String merchantCategory, String merchantSubCategory,
                   String programBackgroundImgURL, String programTextColor, String programID, int programType,
                   String countryIndex, String sroSettings, String programExpiryDate,
                   String programTitle, String displayTitleFlag, String programCategory,
                   String programPoints, String upgradeRequirement, String tnc, String benefits,
                   ArrayList<String> programTiers, ArrayList<String> tierDescription, ArrayList<String> tierID,
                   ArrayList<String> programTierIDs, ArrayList<String> tierCountryCode, String promptMessage, ArrayList<String> outletID, ArrayList<String> outletName, ArrayList<String> latitude, ArrayList<String> longitude, ArrayList<String> outletContact, ArrayList<String> outletAddress, ArrayList<String> buildingName, ArrayList<String> outletOpHours,
                   String memberID, ArrayList<String> bundleFormat, boolean newFlag, boolean voucherStripe, String downloadDate, boolean paidflag, String newsVoucherFlag) {

        // Unlike the first constructor, this one sets upgradeRequirement and memberID and can fill
        // rewardsList. It leaves voucherDescription null and serialNumber at "".
        this.consumerID = consumerID;
        this.merchantName = merchantName;
        this.merchantID = merchantID;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        this.merchantLogoURL = merchantLogoURL;
        this.displayLogoFlag = displayLogoFlag;
        this.merchantCategory = merchantCategory;
        this.merchantSubCategory = merchantSubCategory;
        this.programBackgroundImgURL = programBackgroundImgURL;
        this.programTextColor = programTextColor;
        this.programID = programID;
        this.programType = programType;
        this.countryIndex = countryIndex;
        this.sroSettings = sroSettings;
        this.programExpiryDate = programExpiryDate;
        this.programTitle = programTitle;
        this.displayTitleFlag = displayTitleFlag;
        this.programCategory = Integer.parseInt(programCategory);
        this.programPoints = programPoints;
        this.upgradeRequirement = upgradeRequirement;
        this.tnc = tnc;
        this.benefits = benefits;
        this.promptMessage = promptMessage;

        // The list is replaced only when outletID is non-null. Otherwise the empty list from the
        // field initializer stays, which has the same effect as in the first constructor.
        if (outletID != null) {
            this.outletList = new ArrayList<>();
            for (int i = 0; i < outletID.size(); i++) {
                this.outletList.add(new ParticipatingOutlet(outletID.get(i), outletName.get(i), buildingName.get(i),
                        outletAddress.get(i), Double.parseDouble(longitude.get(i)), Double.parseDouble(latitude.get(i)), outletOpHours.get(i), outletContact.get(i)));
            }
        }
        // programTiers must not be null, or isEmpty throws. A first element of "none" means no
        // tiers: ["none"] leaves rewardsList empty, while ["100","250"] builds two Rewards.
        if (!(programTiers.isEmpty()) && !(programTiers.get(0).equals("none"))) {
            this.rewardsList = new ArrayList<>();
            // The five tier lists are parallel. Each must have at least programTiers.size() items,
            // and entry x of every list goes into the x-th Rewards.
            for (int x = 0; x < programTiers.size(); x++) {
                // Uses the five-argument Rewards constructor. The tier value becomes rewardsPoint,
                // the description becomes rewardsDesc, and expiry stays null.
                rewardsList.add(new Rewards(programTiers.get(x), tierDescription.get(x), tierID.get(x), programTierIDs.get(x), tierCountryCode.get(x)));
            }
        }
        this.memberID = memberID;
        this.bundleFormat = bundleFormat;
        this.newFlag = newFlag;
        this.voucherStripe = voucherStripe;
        this.availablestatus = 0;
        this.downloadDate = downloadDate;
        this.paidflag = paidflag;
        this.newsVoucherFlag = newsVoucherFlag;
    }

    public String getConsumerID() {
        return this.consumerID;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public String getMerchantID() {
        return this.merchantID;
    }

    public String getMerchantEmail() {
        return this.merchantEmail;
    }

    public String getMerchantWebsite() {
        return this.merchantWebsite;
    }

    public String getMerchantLogoURL() {
        return this.merchantLogoURL;
    }

    public String getDisplayLogoFlag() {
        return this.displayLogoFlag;
    }

    public String getMerchantCategory() {
        return this.merchantCategory;
    }

    public String getMerchantSubCategory() {
        return this.merchantSubCategory;
    }

    public String getProgramBackgroundImgURL() {
        return this.programBackgroundImgURL;
    }

    public String getProgramTextColor() {
        return this.programTextColor;
    }

    public String getProgramID() {
        return this.programID;
    }

    public boolean getNewFlag() {
        return this.newFlag;
    }

    public boolean getPaidFlag() {
        return this.paidflag;
    }

    public boolean getVoucherStripe() {
        return this.voucherStripe;
    }

    public int getProgramType() {
        return this.programType;
    }

    public String getCountryIndex() {
        return this.countryIndex;
    }

    public String getSroSettings() {
        return this.sroSettings;
    }

    public String getProgramExpiryDate() {
        return this.programExpiryDate;
    }

    public String getProgramTitle() {
        return this.programTitle;
    }

    public String getDisplayTitleFlag() {
        return this.displayTitleFlag;
    }

    /**
     * Returns the category as the int parsed at construction, or as set through
     * setProgramCategory.
     */
    public int getProgramCategory() {
        return this.programCategory;
    }

    public String getProgramPoints() {
        return this.programPoints;
    }

    public String getUpgradeRequirement() {
        return this.upgradeRequirement;
    }

    public String getTnc() {
        return this.tnc;
    }

    public String getBenefits() {
        return this.benefits;
    }

    public String getPromptMessage() {
        return this.promptMessage;
    }

    public String getMemberID() {
        return this.memberID;
    }

    public ArrayList<String> getBundleFormat() {
        return this.bundleFormat;
    }

    public String getVoucherDescription() {
        return this.voucherDescription;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }


    /**
     * Returns null if there is no network or if the download throws. get() blocks the calling
     * thread until the AsyncTask finishes, so a call from the main thread freezes it for the whole
     * download.
     */
    public Bitmap loadImage(String url) {

        Bitmap bm = null;
        // When offline, no task is started and null is returned straight away.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            BrowseMerchantImageAsyncTask taskImageDownload = new BrowseMerchantImageAsyncTask();
            taskImageDownload.execute(url);
            try {
                // Waits for the task's result. Interruption or a failure inside the task ends up
                // in the catch, which logs the message and leaves bm null.
                bm = taskImageDownload.get();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }

        }
        return bm;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public void setBundleFormat(ArrayList<String> bundleFormat) {
        this.bundleFormat = bundleFormat;
    }

    public void setConsumerID(String consumerID) {
        this.consumerID = consumerID;
    }

    public void setCountryIndex(String countryIndex) {
        this.countryIndex = countryIndex;
    }

    public void setDisplayLogoFlag(String displayLogoFlag) {
        this.displayLogoFlag = displayLogoFlag;
    }

    public void setDisplayTitleFlag(String displayTitleFlag) {
        this.displayTitleFlag = displayTitleFlag;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public void setMerchantEmail(String merchantEmail) {
        this.merchantEmail = merchantEmail;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setMerchantLogoURL(String merchantLogoURL) {
        this.merchantLogoURL = merchantLogoURL;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantSubCategory(String merchantSubCategory) {
        this.merchantSubCategory = merchantSubCategory;
    }

    public void setMerchantWebsite(String merchantWebsite) {
        this.merchantWebsite = merchantWebsite;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public void setPaidflag(boolean paidflag) {
        this.paidflag = paidflag;
    }

    /**
     * Passing an empty list makes the next getOutletList rebuild from the stored strings. Passing
     * null makes it return null and skip the rebuild.
     */
    public void setOutletList(ArrayList<ParticipatingOutlet> outletList) {
        this.outletList = outletList;
    }

    public void setProgramBackgroundImgURL(String programBackgroundImgURL) {
        this.programBackgroundImgURL = programBackgroundImgURL;
    }

    public void setProgramCategory(int programCategory) {
        this.programCategory = programCategory;
    }

    public void setProgramExpiryDate(String programExpiryDate) {
        this.programExpiryDate = programExpiryDate;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public void setProgramPoints(String programPoints) {
        this.programPoints = programPoints;
    }

    public void setProgramTextColor(String programTextColor) {
        this.programTextColor = programTextColor;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public void setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSroSettings(String sroSettings) {
        this.sroSettings = sroSettings;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setUpgradeRequirement(String upgradeRequirement) {
        this.upgradeRequirement = upgradeRequirement;
    }

    public void setVoucherDescription(String voucherDescription) {
        this.voucherDescription = voucherDescription;
    }

    public void setVoucherStripe(boolean voucherStripe) {
        this.voucherStripe = voucherStripe;
    }

    /**
     * Both constructors set this to 0 first. It is changed only here.
     */
    public void setAvailablestatus(int availablestatus) {
        this.availablestatus = availablestatus;
    }

    public int getAvailablestatus() {
        return this.availablestatus;
    }

    /**
     * The rebuild happens only while the list is non-null and empty. If CommonUtil returns an
     * empty list, every later call tries again. If it returns null, later calls return null
     * without retrying.
     */
    public ArrayList<Rewards> getRewardsList() {

        // The stored strings are read only at this point, so they must be set through
        // setRewardsArrayStringData before the first call on a program whose reward list is empty.
        if (this.rewardsList != null && this.rewardsList.isEmpty()) {//rebuild list of rewards from the stored strings

            this.rewardsList = CommonUtil.getRewardsArrayStringData(programTiersString, tierDescriptionString, tierIDString);

        }

        return rewardsList;
    }

    /**
     * Works like getRewardsList. An empty list is replaced by whatever CommonUtil builds from the
     * six outlet strings, and a null list is returned as is.
     */
    public ArrayList<ParticipatingOutlet> getOutletList() {

        if (this.outletList != null && this.outletList.isEmpty()) {//rebuild list of outlets from the stored strings

            this.outletList = CommonUtil.getOutletArrayStringData(outletString, outletLongLatString, outletContactString, outletAddressString, outletBuidingString, outletOpHoursString);

        }
        return outletList;
    }

    /**
     * Only stores the strings and does not touch rewardsList. If that list already has entries,
     * getRewardsList ignores these strings.
     */
    public void setRewardsArrayStringData(String programTiersString, String tierDescriptionString, String tierIDString) {

        this.programTiersString = programTiersString;
        this.tierDescriptionString = tierDescriptionString;
        this.tierIDString = tierIDString;

    }

    /**
     * Only stores the strings. They take effect only if outletList is empty when getOutletList is
     * next called.
     */
    public void setOutletArrayStringData(String outletString, String outletLongLatString, String outletContactString, String outletAddressString, String outletBuidingString, String outletOpHoursString) {

        this.outletString = outletString;
        this.outletLongLatString = outletLongLatString;
        this.outletContactString = outletContactString;
        this.outletAddressString = outletAddressString;
        this.outletBuidingString = outletBuidingString;
        this.outletOpHoursString = outletOpHoursString;
    }

    public String getNewsVoucherFlag() {
        return this.newsVoucherFlag;
    }

    public void setNewsVoucherFlag(String newsVoucherFlag) {
        this.newsVoucherFlag = newsVoucherFlag;
    }

    /**
     * No constructor assigns this value, so it reads 0 until setManual is called.
     */
    public int getManual() {
        return this.manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }

}
