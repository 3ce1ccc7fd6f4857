/*
 * Holds one merchant's profile: its ID, logo URL, name, info text, sub-category, rating, email,
 * website, gallery image URLs and a list of reviews. The full constructor fills every field except
 * the reviews. The no-argument constructor leaves the strings null and the rating at zero. The
 * getters return the stored lists themselves, so any change made through them changes this object.
 */
package com.quasario.consumer.utilities.object;

import java.util.ArrayList;

public class Merchant {

    private String merchantID, merchantLogoURL, merchantName, merchantInfo, merchantSubCategory, merchantEmail, merchantWebsite;
    private float merchantRating;
    private ArrayList<String> merchantGalleryURLs = new ArrayList<>();
    /**
     * Starts empty, and there is no constructor or setter that replaces it, so reviews can only be
     * added through the list that getReviewList returns.
     */
    private ArrayList<Review> reviewList = new ArrayList<>();

    public Merchant() {

    }

    public Merchant(String merchantID, String merchantLogoURL, String merchantName, String merchantInfo, String merchantSubCategory, float merchantRating, String merchantEmail, String merchantWebsite, ArrayList<String> merchantGalleryURLs) {
        this.merchantID = merchantID;
        this.merchantLogoURL = merchantLogoURL;
        this.merchantName = merchantName;
        this.merchantInfo = merchantInfo;
        this.merchantSubCategory = merchantSubCategory;
        this.merchantRating = merchantRating;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        // The list passed in is stored as it is, not copied. A null argument replaces the empty
        // default with null.
        this.merchantGalleryURLs = merchantGalleryURLs;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantInfo() {
        return merchantInfo;
    }

    public String getMerchantLogoURL() {
        return merchantLogoURL;
    }

    public String getMerchantSubCategory() {
        return merchantSubCategory;
    }

    public float getMerchantRating() {
        return merchantRating;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public String getMerchantWebsite() {
        return merchantWebsite;
    }

    public ArrayList<String> getMerchantGalleryURLs() {
        return merchantGalleryURLs;
    }

    public ArrayList<Review> getReviewList() {
        return reviewList;
    }
}
