/*
 * Records one outlet where a program applies: its ID, name, building, address, coordinates,
 * opening hours and contact. It extends SugarRecord, the Sugar ORM base class, so an instance can
 * be saved as a table row. The no-argument constructor sets every string to "" and both
 * coordinates to 0, so a default instance returns "" rather than null.
 */
package com.quasario.consumer.utilities.object;

import com.orm.SugarRecord;

public class ParticipatingOutlet extends SugarRecord {

    private String outletID, outletName, outletBuiding, outletAddress, outletOpHours, outletContact;
    private double outletLongitude, outletLatitude;

    public ParticipatingOutlet() {
        outletID = "";
        outletName = "";
        outletBuiding = "";
        outletAddress = "";
        outletLongitude = 0;
        outletLatitude = 0;
        outletOpHours = "";
        outletContact = "";
    }

    /**
     * Longitude comes before latitude here. Program follows this order when it builds outlets from
     * its parsed coordinate lists.
     */
    public ParticipatingOutlet(String outletID, String outletName, String outletBuiding, String outletAddress, double outletLongitude, double outletLatitude, String outletOpHours, String outletContact) {
        this.outletID = outletID;
        this.outletName = outletName;
        this.outletBuiding = outletBuiding;
        this.outletAddress = outletAddress;
        this.outletLongitude = outletLongitude;
        this.outletLatitude = outletLatitude;
        this.outletOpHours = outletOpHours;
        this.outletContact = outletContact;
    }

    public String getOutletID() {
        return outletID;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getOutletBuiding() {
        return outletBuiding;
    }

    public String getOutletAddress() {
        return outletAddress;
    }

    public double getOutletLongitude() {
        return outletLongitude;
    }

    public double getOutletLatitude() {
        return outletLatitude;
    }

    public String getOutletOpHours() {
        return outletOpHours;
    }

    public String getOutletContact() {
        return outletContact;
    }
}
