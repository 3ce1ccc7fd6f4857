/*
 * Sugar ORM record with the same five country fields as Country but mapped to its own table, built
 * from text and read through getters only.
 */
package com.quasario.consumer.utilities.object;

import com.orm.SugarRecord;

public class CountryQuasario extends SugarRecord {
    int countryid;
    String countryname;
    int countrycode;
    String countryshortcode;
    String countrycurencycode;
    public CountryQuasario() {
    }
    /**
     * Integer.parseInt turns the ID and code strings into ints, so "065" becomes 65, and null or
     * non-numeric text throws NumberFormatException.
     */
    public CountryQuasario(String pCountryId,String pCountryName, String pCountrycode, String pCountry_sortcode, String pCurrencycode) {
        this.countryid = Integer.parseInt(pCountryId);
        this.countryname = pCountryName;
        this.countrycode = Integer.parseInt(pCountrycode);
        this.countryshortcode = pCountry_sortcode;
        this.countrycurencycode = pCurrencycode;
    }
    public int getCountryId()
    {
        return countryid;
    }
    public String getCountryName()
    {
        return countryname;
    }
    public int getCountryCode()
    {
        return countrycode;
    }
    public String getCountryShortCode()
    {
        return countryshortcode;
    }
    public String getCountryCurrencyCode()
    {
        return countrycurencycode;
    }
}
