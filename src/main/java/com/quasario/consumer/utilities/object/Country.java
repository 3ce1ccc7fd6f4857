/*
 * Country record stored through Sugar ORM's SugarRecord, holding an int ID and code plus name,
 * short code and currency code; the fields are package-private and have getters only.
 */
package com.quasario.consumer.utilities.object;

import com.orm.SugarRecord;

public class Country extends SugarRecord {
    int countryid;
    String countryname;
    int countrycode;
    String countryshortcode;
    String countrycurencycode;

    /**
     * No-argument constructor, which Sugar ORM needs to rebuild records it loads.
     */
    public Country() {
    }

    /**
     * IDs and codes arrive as text and go through Integer.parseInt, which throws
     * NumberFormatException on null or non-numeric input and drops leading zeros, so "065" is
     * stored as 65.
     */
    public Country(String pCountryId, String pCountryName, String pCountrycode, String pCountry_sortcode, String pCurrencycode) {
        this.countryid = Integer.parseInt(pCountryId);
        this.countryname = pCountryName;
        this.countrycode = Integer.parseInt(pCountrycode);
        this.countryshortcode = pCountry_sortcode;
        this.countrycurencycode = pCurrencycode;
    }

    public Country(int countryid, String countryname, int countrycode, String countryshortcode, String countrycurencycode) {
        this.countryid = countryid;
        this.countryname = countryname;
        this.countrycode = countrycode;
        this.countryshortcode = countryshortcode;
        this.countrycurencycode = countrycurencycode;
    }

    public int getCountryId() {
        return countryid;
    }

    public String getCountryName() {
        return countryname;
    }

    public int getCountryCode() {
        return countrycode;
    }

    public String getCountryShortCode() {
        return countryshortcode;
    }

    public String getCountryCurrencyCode() {
        return countrycurencycode;
    }
}
