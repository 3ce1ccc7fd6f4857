/*
 * Stores one reward or tier as a SugarRecord row: a point value, a description, and either an
 * expiry or tier identifiers. The no-argument constructor sets only point and description, to "",
 * and leaves every other field null. Each of the other two constructors fills one of the two field
 * groups and leaves the other null.
 */
package com.quasario.consumer.utilities.object;

import com.orm.SugarRecord;

public class Rewards extends SugarRecord  {

    private String rewardsPoint, rewardsDesc, rewardsExpiry;
    private String tierID, programTierID, tierCountryCode;

    public Rewards(){
        this.rewardsPoint = "";
        this.rewardsDesc = "";

    }

    /**
     * Fills the expiry and leaves tierID, programTierID and tierCountryCode null.
     */
    public Rewards (String rewardsPoint, String rewardsDesc, String rewardsExpiry){

        this.rewardsPoint = rewardsPoint;
        this.rewardsDesc = rewardsDesc;
        this.rewardsExpiry = rewardsExpiry;

    }

    /**
     * This is the form Program's reward constructor uses. It passes the tier value as rewardsPoint
     * and leaves rewardsExpiry null.
     */
    public Rewards (String rewardsPoint, String rewardsDesc, String tierID, String programTierID, String tierCountryCode ){

        this.rewardsPoint = rewardsPoint;
        this.rewardsDesc = rewardsDesc;
        this.tierID = tierID;
        this.programTierID = programTierID;
        this.tierCountryCode = tierCountryCode;

    }

    public String getRewardsPoint(){
        return this.rewardsPoint;
    }

    public String getRewardsDesc(){
        return this.rewardsDesc;
    }


    public String getProgramTierID(){
        return this.programTierID;
    }

    public String getTierCountryCode(){
        return this.tierCountryCode;
    }

    public String getTierID(){
        return this.tierID;
    }

    public String getRewardsExpiry() {
        return this.rewardsExpiry;
    }

    public void setTierID(String tierID) {
        this.tierID = tierID;
    }

    public void setProgramTierID(String programTierID){
        this.programTierID = programTierID;
    }

    public void setTierCountryCode(String tierCountryCode){
        this.tierCountryCode = tierCountryCode;
    }

    public void setRewardsPoint(String rewardsPoint){
        this.rewardsPoint = rewardsPoint;
    }

    public void setRewardsDesc(String rewardsDesc){
        this.rewardsDesc = rewardsDesc;
    }

    public void setRewardsExpiry(String rewardsExpiry){
        this.rewardsExpiry = rewardsExpiry;
    }

}
