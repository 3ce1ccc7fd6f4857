/*
 * Fetches the details of one program and merchant: posts the device fields plus the program
 * identifiers held by the task to urls[0], parses the "info" reply into a BrowseProgram, and
 * reports it through a Callback on the main thread. Data flows doInBackground →
 * getBrowseProgramDetails → CheckValidation → onPostExecute. The identifiers given to the
 * constructor both go into the request and are copied into the result, while the name, price and
 * currency fields skip the request and are only passed into the BrowseProgram. Any failure on the
 * way ends in a null result and onError.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.BrowseProgram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Each instance carries all request and display parameters in its fields, set once by the
 * constructor.
 */
public class BrowseMerchantDetailsAsyncTask extends AsyncTask<String, Void, BrowseProgram> {

    /**
     * Invoked by onPostExecute on the main thread; exactly one method is called per run when the
     * callback is non-null.
     */
    public interface Callback {
        void onSuccess(BrowseProgram browseProgram);

        void onError(String msg);
    }

    /**
     * May be null, in which case the parsed result is dropped.
     */
    private final Callback callback;
    /**
     * countryindex, programID, merchantID, programRewardsID and programType are sent as form
     * fields and also reused in the built BrowseProgram.
     */
    private int countryindex;
    private String programID;
    private String merchantID;
    private String programRewardsID;
    private int programType;

    /**
     * Never sent to the server; passed unchanged into the BrowseProgram constructor.
     */
    private String programName,
            originalPrice,
            currentPrice,
            currency;

    /**
     * programID, merchantID and programRewardsID are URL-encoded in doInBackground, and
     * URLEncoder.encode throws on null, so a null here makes the run end in onError.
     */
    public BrowseMerchantDetailsAsyncTask(int countryindex, String programID, String merchantID, String programRewardsID, int programType, String programName, String originalPrice, String currentPrice, String currency, Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.programRewardsID = programRewardsID;
        this.programType = programType;
        this.programName = programName;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.currency = currency;
        this.callback = callback;
    }

    @Override
    protected BrowseProgram doInBackground(String... urls) {
        BrowseProgram browseProgram = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {

            String conntype = "UTF-8";
            URL url = new URL(urls[0]);

            // Starts with the same device fields as AutoSyncTask and then adds the
            // request-specific country_index, program_id, merchant_id, welcome_birthday_ids and
            // program_type; each key and value is encoded separately so they cannot break the
            // "&"-joined pairs.
            String data = URLEncoder.encode("device_type", conntype) + "="
                    + URLEncoder.encode(String.valueOf(2), conntype);
            data += "&" + URLEncoder.encode("software_version", conntype) + "="
                    + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            data += "&" + URLEncoder.encode("os_version", conntype) + "="
                    + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            data += "&" + URLEncoder.encode("device_model", conntype) + "="
                    + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            data += "&" + URLEncoder.encode("device_imei", conntype) + "="
                    + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            data += "&" + URLEncoder.encode("time_zone", conntype) + "="
                    + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "="
                    + URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "="
                    + URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("country_index", conntype) + "="
                    + URLEncoder.encode(String.valueOf(countryindex), conntype);
            data += "&" + URLEncoder.encode("program_id", conntype) + "="
                    + URLEncoder.encode(programID, conntype);
            data += "&" + URLEncoder.encode("merchant_id", conntype) + "="
                    + URLEncoder.encode(merchantID, conntype);
            // The server key welcome_birthday_ids carries the programRewardsID value.
            data += "&" + URLEncoder.encode("welcome_birthday_ids", conntype) + "="
                    + URLEncoder.encode(programRewardsID, conntype);
            data += "&" + URLEncoder.encode("program_type", conntype) + "="
                    + URLEncoder.encode(String.valueOf(programType), conntype);

            Timber.d(data);

            conn = (HttpURLConnection) url.openConnection();
            // Fixed 3000 ms connect timeout; the read timeout comes from CommonUtil.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Open connection for sending data
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            // The body must be written and closed before getInputStream, which sends the request
            // and blocks for the response.
            writer.close();
            // Get the server response

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // readLine strips line terminators, so the XML arrives as one concatenated string.
            StringBuilder result = new StringBuilder();
            String line;
            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                result.append(line);
            }
            String asyncTaskResult = result.toString();
            Timber.d(asyncTaskResult);
            // Parsing runs inside the same try, so XML or index errors also fall into the catch
            // and leave browseProgram null.
            browseProgram = getBrowseProgramDetails(asyncTaskResult);
            // close os
            os.close();
            conn.connect();
        } catch (Exception e) {
            Timber.e("doInBackground: %s", e.getMessage());
        } finally {
            // The reader is declared outside the try so it can be closed here even when reading
            // fails partway; it is still null if the failure came before getInputStream.
            ConnectionUtil.closeQuietly(reader);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return browseProgram;
    }


    @Override
    protected void onPostExecute(BrowseProgram browseProgram) {
        if (callback == null) return;
        if (browseProgram != null) {
            callback.onSuccess(browseProgram);
        } else {
            callback.onError("Something went wrong...");
        }
    }

    /**
     * Parses the reply and, for each "info" element, collects children p1 to p20 in order into a
     * fresh list for CheckValidation; each element overwrites the previous result, so only the
     * last one is returned, and none gives null.
     */
    private BrowseProgram getBrowseProgramDetails(String result) {
        BrowseProgram browseProgram = null;
        try {
            if (result != null) {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // A null document from getDomElement makes this call throw, and the catch returns
                // the current browseProgram.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responselist = new ArrayList<>();
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));
                        responselist.add(parser.getValue(e, "p3"));
                        responselist.add(parser.getValue(e, "p4"));
                        responselist.add(parser.getValue(e, "p5"));
                        responselist.add(parser.getValue(e, "p6"));
                        responselist.add(parser.getValue(e, "p7"));
                        responselist.add(parser.getValue(e, "p8"));
                        responselist.add(parser.getValue(e, "p9"));
                        responselist.add(parser.getValue(e, "p10"));
                        responselist.add(parser.getValue(e, "p11"));
                        responselist.add(parser.getValue(e, "p12"));
                        responselist.add(parser.getValue(e, "p13"));
                        responselist.add(parser.getValue(e, "p14"));
                        responselist.add(parser.getValue(e, "p15"));
                        responselist.add(parser.getValue(e, "p16"));
                        responselist.add(parser.getValue(e, "p17"));
                        responselist.add(parser.getValue(e, "p18"));
                        responselist.add(parser.getValue(e, "p19"));
                        responselist.add(parser.getValue(e, "p20"));
                        browseProgram = CheckValidation(responselist);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e("getBrowseProgramDetails: %s", e.getMessage());
        }
        return browseProgram;
    }

    /**
     * Maps the twenty values to BrowseProgram fields by position, so index i must come from child
     * p(i+1). p1, p2, p4, p5 and p14 to p19 keep only the first element that extractData returns.
     * p3, p6 to p13 and p20 stay as whole lists. Any index error in the helpers throws out to
     * getBrowseProgramDetails, which logs it and returns null.
     */
    private BrowseProgram CheckValidation(ArrayList<String> list) {
        BrowseProgram browseProgram = null;
        if (list != null && list.size() > 0) {
            String p1 = StringUtil.splittingArrayPattern(list.get(0));
            String p2 = StringUtil.splittingArrayPattern(list.get(1));
            String p3 = StringUtil.splittingArrayPattern(list.get(2));
            String p4 = StringUtil.splittingArrayPattern(list.get(3));
            String p5 = StringUtil.splittingArrayPattern(list.get(4));
            String p6 = StringUtil.splittingArrayPattern(list.get(5));
            String p7 = StringUtil.splittingArrayPattern(list.get(6));
            String p8 = StringUtil.splittingArrayPattern(list.get(7));
            String p9 = StringUtil.splittingArrayPattern(list.get(8));
            String p10 = StringUtil.splittingArrayPattern(list.get(9));
            String p11 = StringUtil.splittingArrayPattern(list.get(10));
            String p12 = StringUtil.splittingArrayPattern(list.get(11));
            String p13 = StringUtil.splittingArrayPattern(list.get(12));
            String p14 = StringUtil.splittingArrayPattern(list.get(13));
            String p15 = StringUtil.splittingArrayPattern(list.get(14));
            String p16 = StringUtil.splittingArrayPattern(list.get(15));
            String p17 = StringUtil.splittingArrayPattern(list.get(16));
            String p18 = StringUtil.splittingArrayPattern(list.get(17));
            String p19 = StringUtil.splittingArrayPattern(list.get(18));
            String p20 = StringUtil.splittingArrayPattern(list.get(19));

            // The reward and coordinate lists stay null unless the matching reply field holds real
            // data, so BrowseProgram may receive null for them.
            ArrayList<String> rewardsPointList = null, rewardsDescList = null, rewardsExpiryList = null;
            ArrayList<String> outletLatitude = null, outletLongitude = null;
            ArrayList<String> arrayRewardList, arrayLongLatList;

            String expiryDetails = StringUtil.extractData(p1).get(0),
                    benefits = StringUtil.extractData(p2).get(0),
                    tnc = StringUtil.extractData(p4).get(0),
                    merchantinfo = StringUtil.extractData(p5).get(0),
                    merchantLogoURL = StringUtil.extractData(p14).get(0),
                    merchantName = StringUtil.extractData(p15).get(0),
                    merchantSubCategory = StringUtil.extractData(p16).get(0),
                    merchantRating = StringUtil.extractData(p17).get(0),
                    merchantEmail = StringUtil.extractData(p18).get(0),
                    merchantWebsite = StringUtil.extractData(p19).get(0);

            ArrayList<String> rewards = StringUtil.extractData(p3),
                    outletID = StringUtil.extractData(p6),
                    outletName = StringUtil.extractData(p7),
                    outletBuiding = StringUtil.extractData(p8),
                    outletAddress = StringUtil.extractData(p9),
                    outletLongLat = StringUtil.extractData(p10),
                    outletOpHours = StringUtil.extractData(p11),
                    outletContact = StringUtil.extractData(p12);

            ArrayList<String> programImageURLs = StringUtil.extractData(p13),
                    merchantGalleryURLs = StringUtil.extractData(p20);

            // A first entry of "none" in p3 means no rewards, and the three reward lists are then
            // passed as null.
            if (!StringUtil.extractData(p3).get(0).equals("none")) {
                rewardsPointList = new ArrayList<>();
                rewardsDescList = new ArrayList<>();
                rewardsExpiryList = new ArrayList<>();

                // Each reward entry is split into three parts: index 0 is points, 1 is
                // description, 2 is expiry. For two entries each list ends with two items, and
                // item i describes reward i.
                for (int i = 0; i < rewards.size(); i++) {
                    arrayRewardList = StringUtil.extractInnerData(rewards.get(i));

                    rewardsPointList.add(arrayRewardList.get(0));
                    rewardsDescList.add(arrayRewardList.get(1));
                    rewardsExpiryList.add(arrayRewardList.get(2));
                }
            }

            // The "none" sentinel works the same way for p10: no coordinates leaves outletLatitude
            // and outletLongitude null.
            if (!StringUtil.extractData(p10).get(0).equals("none")) {

                outletLatitude = new ArrayList<>();
                outletLongitude = new ArrayList<>();

                // Each entry splits into latitude at index 0 and longitude at index 1, so for
                // three outlets both lists get three items aligned with outletID.
                for (int i = 0; i < outletLongLat.size(); i++) {
                    arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));

                    outletLatitude.add(arrayLongLatList.get(0));
                    outletLongitude.add(arrayLongLatList.get(1));
                }
            }

            // A "none" rating becomes "0", so BrowseProgram always gets a digit string instead of
            // the sentinel.
            if (merchantRating.equals("none")) {
                merchantRating = "0";
            }

            // programID, merchantID, programType and the name, price and currency come from the
            // task's fields, not the reply. Longitude is passed before latitude, so the argument
            // order must match the BrowseProgram constructor.
            browseProgram = new BrowseProgram(programID, merchantID, programType, expiryDetails, benefits, rewardsPointList, rewardsDescList, rewardsExpiryList,
                    tnc, merchantinfo, outletID, outletName, outletBuiding, outletAddress, outletLongitude, outletLatitude, outletOpHours,
                    outletContact, programImageURLs, programName, originalPrice, currentPrice, currency, merchantLogoURL, merchantName,
                    merchantSubCategory, merchantRating, merchantEmail, merchantWebsite, merchantGalleryURLs);
        }
        return browseProgram;
    }
}
