/*
 * Holds one program in two shapes. The long listing constructor fills summary fields such as
 * outlet, distance, prices and like counts, while the detail constructor turns parallel lists into
 * Rewards and ParticipatingOutlet objects and builds a Merchant from the merchant fields. Fields
 * the chosen constructor does not set stay null, or keep the empty lists and blank Merchant made
 * at their declarations. Most state is read through getters; only the prices and the country index
 * can change afterward. loadImage fetches the banner image through BrowseMerchantImageAsyncTask
 * and waits for the result.
 */
package com.quasario.consumer.utilities.object;

import android.graphics.Bitmap;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.utilities.NetworkChecker;
import com.quasario.consumer.utilities.task.BrowseMerchantImageAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class BrowseProgram {

    private String programID;
    private int programType;
    private String programName;
    private String bannerImageURL;
    private String programRewards;
    private String outletID;
    private String outletName;
    private String distance;
    private String originalPrice;
    private String currentPrice;
    private String likeCount;
    private String likeStatus;
    private String programRewardsID;
    private String merchantID;
    private String merchantName;
    private String currency;
    private String programImageURL;
    private String countryIndex;

    private String expiryDetails;
    private String benefits;
    /**
     * Replaced with a fresh list by the detail constructor; the listing constructor leaves it
     * empty.
     */
    private ArrayList<Rewards> rewardsList = new ArrayList<Rewards>();
    private String tnc;
    private ArrayList<ParticipatingOutlet> outletList = new ArrayList<ParticipatingOutlet>();
    private ArrayList<String> programImageURLs = new ArrayList<String>();

    /**
     * A default blank Merchant, so getMerchantDetails is non-null even after the listing or no-arg
     * constructor.
     */
    private Merchant merchantDetails = new Merchant();

    public BrowseProgram() {
    }

    public BrowseProgram(String programID, int programType, String programName, String bannerImageURL, String programRewards, String pOutletID, String outletName, String distance, String originalPrice, String currentPrice, String likeCount, String likeStatus, String programRewardsID, String merchantID, String merchantName, String currency, String programImageURL,String countryIndex) {
        this.programID = programID;
        this.programType = programType;
        this.programName = programName;
        this.bannerImageURL = bannerImageURL;
        this.programRewards = programRewards;
        // programRewards must be non-null, since equals is called on it; the marker "none" is
        // stored as an empty string, so a program with no rewards returns "" from
        // getProgramRewards.
        if (programRewards.equals("none"))
            this.programRewards = "";

        this.outletID = pOutletID;
        this.outletName = outletName;
        this.distance = distance;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.likeCount = likeCount;
        this.likeStatus = likeStatus;
        this.programRewardsID = programRewardsID;
        this.merchantID = merchantID;
        this.merchantName = merchantName;
        this.currency = currency;
        this.programImageURL = programImageURL;
        this.countryIndex = countryIndex;
    }

    public BrowseProgram(String programID, String pMerchantID, int programType, String expiryDetails, String benefits, ArrayList<String> rewardsPoint, ArrayList<String> rewardsDesc, ArrayList<String> rewardsExpiry, String tnc, String merchantinfo, ArrayList<String> outletID, ArrayList<String> outletName, ArrayList<String> outletBuiding, ArrayList<String> outletAddress, ArrayList<String> outletLongitude, ArrayList<String> outletLatitude, ArrayList<String> outletOpHours, ArrayList<String> outletContact, ArrayList<String> programImageURLs, String programName, String programOriginalPrice, String programCurrentPrice, String currency, String merchantLogoURL, String merchantName, String merchantSubCategory, String merchantRating, String merchantEmail, String merchantWebsite, ArrayList<String> merchantGalleryURLs) {
        this.programID = programID;
        this.merchantID = pMerchantID;
        this.programType = programType;
        this.expiryDetails = expiryDetails;
        this.benefits = benefits;

        //Prepare rewards
        rewardsList = new ArrayList<Rewards>();
        // Rewards are built only when all three lists are present. The loop runs over
        // rewardsPoint, so rewardsDesc and rewardsExpiry need at least as many entries, or get
        // throws IndexOutOfBoundsException. With a null list, rewardsList stays empty.
        if (rewardsPoint != null && rewardsDesc != null && rewardsExpiry != null) {
            for (int i=0; i<rewardsPoint.size(); i++) {
                rewardsList.add(new Rewards(rewardsPoint.get(i), rewardsDesc.get(i), rewardsExpiry.get(i)));
            }
        }

        this.tnc = tnc;

        //Prepare outlets
        outletList = new ArrayList<ParticipatingOutlet>();
        // With no outlet IDs, the outlet list stays empty and the other outlet lists are not
        // touched.
        if (outletID != null && outletID.size() > 0) {
            //Pad operating hours with "none" when their count differs from the outlets
            if (outletID.size() != outletOpHours.size()) {
                List<String> dummies = new ArrayList<String>(Collections.nCopies(outletID.size(), "none"));
                outletOpHours.addAll(dummies);
            }

            for (int i=0; i<outletID.size(); i++) {
                Timber.d("operating hours: %s", outletOpHours.get(i));
                // Every other outlet list must hold at least outletID.size() entries, and each
                // longitude and latitude must parse as a double, or NumberFormatException ends
                // construction.
                outletList.add(new ParticipatingOutlet(outletID.get(i), outletName.get(i), outletBuiding.get(i), outletAddress.get(i), Double.parseDouble(outletLongitude.get(i)), Double.parseDouble(outletLatitude.get(i)), outletOpHours.get(i), outletContact.get(i)));
            }
        }

        // Stored by reference, so later changes to the caller's list show through the getter.
        this.programImageURLs = programImageURLs;

        this.programName = programName;
        this.originalPrice = programOriginalPrice;
        this.currentPrice = programCurrentPrice;
        this.currency = currency;

        // merchantRating must be a parseable number; null or non-numeric text throws, and no
        // object is created.
        merchantDetails = new Merchant(pMerchantID, merchantLogoURL, merchantName, merchantinfo, merchantSubCategory, Float.parseFloat(merchantRating), merchantEmail, merchantWebsite, merchantGalleryURLs);
    }

    public String getProgramID() {
        return programID;
    }

    public int getProgramType() {
        return programType;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBannerImageURL() {
        return bannerImageURL;
    }

    public String getProgramRewards() {
        return programRewards;
    }

    public String getOutletID() {
        return outletID;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getDistance() {
        return distance;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public String getProgramRewardsID() {
        return programRewardsID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public Bitmap loadImage()
    {
        // Without a connection, no task is started and null is returned.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager))
        {
            BrowseMerchantImageAsyncTask taskImageDownload = new BrowseMerchantImageAsyncTask();
            // execute starts the download in the background, and get then blocks the calling
            // thread until it finishes; any exception from the wait or the task is logged and null
            // is returned.
            taskImageDownload.execute(bannerImageURL);

            try {
                return taskImageDownload.get();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        return null;
    }

    public String getExpiryDetails() {
        return expiryDetails;
    }

    public String getBenefits() {
        return benefits;
    }

    /**
     * Returns the internal list itself, so callers that modify it change this program's rewards.
     */
    public ArrayList<Rewards> getRewardsList() {
        return rewardsList;
    }

    public String getTnc() {
        return tnc;
    }

    public ArrayList<ParticipatingOutlet> getOutletList() {return outletList;}

    public ArrayList<String> getProgramImageURLs() {
        return programImageURLs;
    }

    public Merchant getMerchantDetails() {
        return merchantDetails;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProgramImageURL() {
        return programImageURL;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(String countryIndex) {
        this.countryIndex = countryIndex;
    }
}
