/*
 * Sends a form-encoded POST of device and consumer fields to each URL given to execute and
 * returns, as one string, the reply read last. Callers then pass that string to
 * getAutosyncResult77 or getAutosyncResult88. Those methods find the "info" elements through
 * XmlParser and use StringUtil's splitting and extraction helpers to turn their p-fields into
 * nested string lists or a Program. The seven-argument constructor stores the program fields that
 * the action-88 request and the 88 parser both read. The programDetails field is shared by the 88
 * parser and both builders, and it keeps its value between calls on one instance.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.Program;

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

public class AutosyncAsyncTask extends AsyncTask<String, Void, String>
{
    /**
     * Set by both builders and returned by getAutosyncResult88. It starts as null and is only
     * replaced when a builder runs, so a parse that builds nothing returns the value left by an
     * earlier call on this instance.
     */
    private Program programDetails = null;
    /**
     * Sent as the "action" form field. The value 88 also adds the six program fields to the
     * request body.
     */
    private int action;
    /**
     * Only the seven-argument constructor sets these. With the one-argument constructor they stay
     * null, so an action-88 request throws NullPointerException when it encodes programID, and
     * getAutosyncResult88 throws when it calls programType.equals. The catch blocks log both
     * exceptions.
     */
    private String programType, programID, merchantID, voucherNo, databaseID, countryindex;
    /**
     * Computed once from programType in the constructor and passed to every Program built. With
     * the one-argument constructor it keeps the int default of zero.
     */
    private int programTypeInt;

    /**
     * Use this for requests that carry only the common device and consumer fields.
     */
    public AutosyncAsyncTask(int action){ this.action = action;
    }

    /**
     * Stores the strings as given and derives programTypeInt from programType, so every Program
     * built later gets the same type number.
     */
    public AutosyncAsyncTask(int action, String programType, String programID, String merchantID, String voucherNo, String databaseID, String countryindex){
        this.action = action;
        this.programType = programType;
        this.programID = programID;
        this.merchantID = merchantID;
        this.voucherNo = voucherNo;
        this.databaseID = databaseID;
        this.countryindex = countryindex;
        programTypeInt = StringUtil.getProgramType(programType);
    }

    /**
     * Handles the URLs in order: for each one it builds the body, writes it and reads the reply
     * into one string. An exception for one URL is logged and the loop goes on to the next. The
     * result comes from the last URL whose reply was read in full, so it is null when no URLs are
     * given or when every URL fails.
     */
    protected String doInBackground(String...url)
    {
        String autosyncresult = null;
        // Charset name for every URLEncoder.encode call, so non-ASCII values become UTF-8 percent
        // escapes. In this form encoding a space becomes "+" and "/" becomes "%2F".
        String conntype = "UTF-8";
        for(String linkurl:url)
        {
            HttpURLConnection conn = null;
            try
            {
                // A malformed URL string throws MalformedURLException here before any connection
                // exists, so conn is still null in the finally block.
                URL link = new URL(linkurl);
                // The body is name=value pairs joined by "&", with names and values encoded
                // separately, e.g. "device_type=2&software_version=...". The device type,
                // application type and language id are sent as the fixed numbers 2, 1 and 1.
                String data = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                data += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                data += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                data += "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                data += "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                data += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                data += "&" + URLEncoder.encode("action", conntype) + "=" + URLEncoder.encode(String.valueOf(action), conntype);
                data += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                data += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
                // programType goes through String.valueOf, so a null becomes the text "null". The
                // other five values are encoded directly, and a null among them throws
                // NullPointerException.
                if(action == 88){
                    data += "&" + URLEncoder.encode("program_type", conntype) + "=" + URLEncoder.encode(String.valueOf(programType), conntype);
                    data += "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);
                    data += "&" + URLEncoder.encode("merchant_id", conntype) + "=" + URLEncoder.encode(merchantID, conntype);
                    data += "&" + URLEncoder.encode("voucher_no", conntype) + "=" + URLEncoder.encode(voucherNo, conntype);
                    data += "&" + URLEncoder.encode("database_id", conntype) + "=" + URLEncoder.encode(databaseID, conntype);
                    data += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(countryindex, conntype);
                }
                Timber.d(data);

                conn = (HttpURLConnection) link.openConnection();
                // Connecting has a fixed 3000 ms limit, and reading uses CommonUtil's timeout. A
                // timeout throws, is logged, and gives no result for that URL.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // getOutputStream throws ProtocolException unless output is enabled first, so this
                // must come before the stream is requested.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();

                // The writer encodes as UTF-8, though the encoded body is plain ASCII. It is
                // flushed and closed so the whole body is sent before the reply is requested.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();

                // getInputStream sends the request and waits for the reply. It throws IOException
                // for HTTP status codes from 400 up, so an error reply goes to the catch block.
                // The reader decodes with the default charset, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine removes line terminators, so the lines are joined with no separator.
                // For example, the reply lines "<a>" and "</a>" become "<a></a>", which is the
                // single string the parsers later receive.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                reader.close();
                // Replaced for each URL that is read, so with several URLs the returned value
                // comes from the last one.
                autosyncresult = sb.toString();
                Timber.d(autosyncresult);
                os.close();
                conn.connect();
            } catch (Exception e){
                // Malformed URLs, null values to encode, timeouts and I/O errors all end up here.
                // autosyncresult keeps whatever an earlier URL produced.
                Timber.e(e.getMessage());
            } finally {
                // Releases the connection whether or not the exchange worked. conn is null only
                // when the failure came before openConnection.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return autosyncresult;
    }

    /**
     * Does nothing with the result. A caller needs the string some other way, such as
     * AsyncTask.get(), before passing it to a parser.
     */
    protected void onPostExecute(String result){}

    /**
     * Reads each "info" element's p1 to p7 into a list that is cleared for each element, so the
     * result comes from the last one. Returns null for a null result, a parse failure or no
     * "info" elements.
     */
    public ArrayList<ArrayList<String>> getAutosyncResult77 (String result){
        ArrayList<ArrayList<String>> autosyncresult77 = null;
        if(result != null){
            try {
                Document doc;
                XmlParser parser = XmlParser.getInstance();
                doc = parser.getDomElement(result);
                // The parsed document must have a non-blank string form before it is searched. An
                // exception anywhere in parsing is caught below, and null is returned.
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName("info");
                    // One list is reused and cleared for each element. CheckValidationFor77 only
                    // reads immutable strings out of it, so the lists it returns are not changed
                    // by later clears.
                    ArrayList<String> responselist = new ArrayList<>();
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        responselist.clear();
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));
                        responselist.add(parser.getValue(e, "p3"));
                        responselist.add(parser.getValue(e, "p4"));
                        responselist.add(parser.getValue(e, "p5"));
                        responselist.add(parser.getValue(e, "p6"));
                        responselist.add(parser.getValue(e, "p7"));
                        autosyncresult77 = CheckValidationFor77(responselist);
                    }
                }
            } catch (Exception e){
                Timber.e(e.getMessage());
            }
        }
        return autosyncresult77;
    }

    /**
     * Takes entries 0 to 6 in p1 to p7 order. It strips each one with splittingArrayPattern,
     * expands it into a list with extractData, and returns the seven lists in that same order. A
     * null or empty input gives null. getAutosyncResult77 always adds exactly seven entries, so
     * the index reads stay in range when called from there.
     */
    private ArrayList<ArrayList<String>> CheckValidationFor77(ArrayList<String> list)
    {
        ArrayList<ArrayList<String>> autosyncresult77 = null;
        if(list != null && list.size() > 0) {
            autosyncresult77 = new ArrayList<> ();
            String p1 = StringUtil.splittingArrayPattern (list.get (0));
            String p2 = StringUtil.splittingArrayPattern (list.get (1));
            String p3 = StringUtil.splittingArrayPattern (list.get (2));
            String p4 = StringUtil.splittingArrayPattern (list.get (3));
            String p5 = StringUtil.splittingArrayPattern (list.get (4));
            String p6 = StringUtil.splittingArrayPattern (list.get (5));
            String p7 = StringUtil.splittingArrayPattern (list.get (6));

            ArrayList<String> programID           = StringUtil.extractData (p1);
            ArrayList<String> merchantID        = StringUtil.extractData (p2);
            ArrayList<String> voucherNo         = StringUtil.extractData (p3);
            ArrayList<String> giftVoucherStripes = StringUtil.extractData (p4);
            ArrayList<String> databaseID        = StringUtil.extractData (p5);
            ArrayList<String> countryIndex     = StringUtil.extractData (p6);
            ArrayList<String> programType = StringUtil.extractData (p7);

            autosyncresult77.add (programID);
            autosyncresult77.add (merchantID);
            autosyncresult77.add (voucherNo);
            autosyncresult77.add (giftVoucherStripes);
            autosyncresult77.add (databaseID);
            autosyncresult77.add (countryIndex);
            autosyncresult77.add (programType);
        }
        return autosyncresult77;
    }

    /**
     * Takes the "info" elements in order. If programType is "rm" or "rs", it reads p1 to p25 and
     * uses CheckValidationForCard. If it is "rv", it reads p1 to p23 and uses
     * CheckValidationForVoucher. For any other type the list stays empty and nothing is built. The
     * return value is programDetails, so the last element built wins. A null result or no matching
     * element returns the field's previous value.
     */
    public Program getAutosyncResult88(String result){
        if(result != null){
            try {
                Document doc;
                XmlParser parser = XmlParser.getInstance();
                doc = parser.getDomElement(result);
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName("info");
                    ArrayList<String> responselist = new ArrayList<>();
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        responselist.clear();
                        // The match is exact and case-sensitive, so "RM" goes to neither branch. A
                        // null programType throws here, and the catch below returns programDetails
                        // unchanged.
                        if(programType.equals("rm") || programType.equals("rs")){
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
                            responselist.add(parser.getValue(e, "p21"));
                            responselist.add(parser.getValue(e, "p22"));
                            responselist.add(parser.getValue(e, "p23"));
                            responselist.add(parser.getValue(e, "p24"));
                            responselist.add(parser.getValue(e, "p25"));
                            // The builder assigns programDetails as well as returning it. A later
                            // element whose status is not "True" therefore turns an earlier
                            // success into null.
                            programDetails = CheckValidationForCard(responselist);
                        }
                        else if(programType.equals("rv")) {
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
                            responselist.add(parser.getValue(e, "p21"));
                            responselist.add(parser.getValue(e, "p22"));
                            responselist.add(parser.getValue(e, "p23"));
                            programDetails = CheckValidationForVoucher(responselist);
                        }
                    }
                }
            } catch (Exception e){
                Timber.e(e.getMessage());
            }
        }
        return programDetails;
    }

    /**
     * Needs at least 23 entries; a shorter list throws IndexOutOfBoundsException, which
     * getAutosyncResult88 catches. Each entry is stripped with splittingArrayPattern, and the
     * first item of p1 decides the result. p2 to p10 hold merchant, logo, category, style,
     * program-id, expiry, title and category/points data. p11 to p14 hold single texts, p15 to p20
     * hold outlet data, p21 holds the serial number, p22 the bundle list and p23 the manual flag.
     */
    private Program CheckValidationForVoucher(ArrayList<String> list){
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
        String p21 = StringUtil.splittingArrayPattern(list.get(20));
        String p22 = StringUtil.splittingArrayPattern(list.get(21));
        String p23 = StringUtil.splittingArrayPattern(list.get(22));

        String status = StringUtil.extractData(p1).get(0);
        // equalsIgnoreCase means "true" and "TRUE" pass as well. Any other status sets
        // programDetails to null.
        if(status.equalsIgnoreCase("True")) {
            String merchantName = StringUtil.extractData(p2).get(0);
            String merchantID = StringUtil.extractData(p2).get(1);
            String merchantEmail = StringUtil.extractData(p2).get(2);
            String merchantWebsite = StringUtil.extractData(p2).get(3);

            String merchantLogoURL = StringUtil.extractData(p3).get(0);
            String displayLogoFlag = StringUtil.extractData(p3).get(1);

            String merchantCategory = StringUtil.extractData(p4).get(0);
            String merchantSubCategory = StringUtil.extractData(p4).get(1);

            String programBackgroundImgURL = StringUtil.extractData(p5).get(0);

            String programTextColor = StringUtil.extractData(p6).get(0);

            String programID = StringUtil.extractData(p7).get(0);
            String countryIndex = StringUtil.extractData(p7).get(1);
            String sroSettings = StringUtil.extractData(p7).get(2);

            String programExpiryDate = StringUtil.extractData(p8).get(0);

            String programTitle = StringUtil.extractData(p9).get(0);
            String displayTitleFlag = StringUtil.extractData(p9).get(1);

            // The first item of p10 is split again by extractInnerData: index 0 is the category
            // and index 1 is the points.
            String programCategory = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
            String programPoints = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);

            String tnc = StringUtil.extractData(p11).get(0);

            String benefits = StringUtil.extractData(p12).get(0);

            String voucherDescription = StringUtil.extractData(p13).get(0);
            String promptMessage = StringUtil.extractData(p14).get(0);

            // Unless the first item is exactly "none" (a case-sensitive check), each item is split
            // by extractInnerData into a name at index 0 and an ID at index 1. This fills two
            // parallel lists in the same order. With "none", both lists stay empty.
            ArrayList<String> outletList = StringUtil.extractData(p15);
            ArrayList<String> outletName = new ArrayList<>();
            ArrayList<String> outletIDList = new ArrayList<>();
            if(!StringUtil.extractData(p15).get(0).equals("none")) {
                for (int i = 0; i < outletList.size(); i++) {
                    ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outletList.get(i));
                    outletName.add(arrayDetailList.get(0));
                    outletIDList.add(arrayDetailList.get(1));
                }
            }

            // Same pattern for p16: each item's index 0 goes to outletLatitude and index 1 to
            // outletLongitude, and "none" leaves both empty.
            ArrayList<String> outletLongLat = StringUtil.extractData(p16);
            ArrayList<String> outletLatitude = new ArrayList<>();
            ArrayList<String> outletLongitude = new ArrayList<>();
            if(!StringUtil.extractData(p16).get(0).equals("none")) {
                for (int i = 0; i < outletLongLat.size(); i++) {
                    ArrayList<String> arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));
                    outletLatitude.add(arrayLongLatList.get(0));
                    outletLongitude.add(arrayLongLatList.get(1));
                }
            }

            // p17 to p20 are kept as whole extracted lists, with no inner split and no "none"
            // check.
            ArrayList<String> outletContact = StringUtil.extractData(p17);
            ArrayList<String> outletAddress = StringUtil.extractData(p18);
            ArrayList<String> outletBuiding = StringUtil.extractData(p19);
            ArrayList<String> outletOpHours = StringUtil.extractData(p20);

            String serialNumber = StringUtil.extractData(p21).get(0);
            ArrayList<String> bundleFormat = StringUtil.extractData(p22);
            // getServerTime is given the first raw entry, list.get(0), from before
            // splittingArrayPattern was applied.
            String downloadDate = CommonUtil.getServerTime(list.get(0));
            int manualFlag = 0;
            // manualFlag stays 0 when p23's first item is empty, null or none by
            // checkEmptyNullNone. A value that is not numeric throws NumberFormatException, which
            // getAutosyncResult88 catches.
            if (!StringUtil.checkEmptyNullNone(StringUtil.extractData(p23).get(0))) {
                manualFlag = Integer.parseInt(StringUtil.extractData(p23).get(0));
            }
            // The arguments are matched by position. The consumer ID comes from CommonUtil and
            // programTypeInt from this task's constructor.
            programDetails = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, merchantID, merchantEmail, merchantWebsite, merchantLogoURL, displayLogoFlag, merchantCategory,
                    merchantSubCategory, programBackgroundImgURL, programTextColor, programID, programTypeInt, countryIndex, sroSettings, programExpiryDate, programTitle, displayTitleFlag,
                    programCategory, programPoints, tnc, benefits, voucherDescription, promptMessage, outletIDList, outletName, outletLatitude, outletLongitude, outletContact, outletAddress,
                    outletBuiding, outletOpHours, serialNumber, bundleFormat, true, false, downloadDate, false, "0");
            // Receives the stripped strings p15 to p20 themselves, in addition to the parsed lists
            // already passed to the constructor.
            programDetails.setOutletArrayStringData(p15, p16, p17, p18, p19, p20);
            programDetails.setManual(manualFlag);
        }
        else {
            programDetails = null;
        }
        return programDetails;
    }

    /**
     * Needs at least 25 entries. p1 to p10 are read as in CheckValidationForVoucher. After that,
     * p11 is the upgrade requirement, p12 and p13 are taken as whole texts, p14 to p16 hold tiers
     * and p17 is the prompt. p18 to p23 hold outlets, p24 holds member and serial, and p25 is the
     * bundle list.
     */
    private Program CheckValidationForCard(ArrayList<String> list)
    {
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
        String p21 = StringUtil.splittingArrayPattern(list.get(20));
        String p22 = StringUtil.splittingArrayPattern(list.get(21));
        String p23 = StringUtil.splittingArrayPattern(list.get(22));
        String p24 = StringUtil.splittingArrayPattern(list.get(23));
        String p25 = StringUtil.splittingArrayPattern(list.get(24));

        String status = StringUtil.extractData(p1).get(0);
        if(status.equalsIgnoreCase("True")) {
            String merchantName = StringUtil.extractData(p2).get(0);
            String merchantID = StringUtil.extractData(p2).get(1);
            String merchantEmail = StringUtil.extractData(p2).get(2);
            String merchantWebsite = StringUtil.extractData(p2).get(3);

            String merchantLogoURL = StringUtil.extractData(p3).get(0);
            String displayLogoFlag = StringUtil.extractData(p3).get(1);

            String merchantCategory = StringUtil.extractData(p4).get(0);
            String merchantSubCategory = StringUtil.extractData(p4).get(1);

            String programBackgroundImgURL = StringUtil.extractData(p5).get(0);

            String programTextColor = StringUtil.extractData(p6).get(0);

            String programID = StringUtil.extractData(p7).get(0);
            String countryIndex = StringUtil.extractData(p7).get(1);
            String sroSettings = StringUtil.extractData(p7).get(2);

            String programExpiryDate = StringUtil.extractData(p8).get(0);

            String programTitle = StringUtil.extractData(p9).get(0);
            String displayTitleFlag = StringUtil.extractData(p9).get(1);

            String programCategory = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
            String programPoints = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);

            String upgradeRequirement = StringUtil.extractData(p11).get(0);

            // The last character of each stripped string is dropped before splittingPattern, so
            // "abcX" becomes "abc". An empty stripped string makes substring(0, -1) throw
            // StringIndexOutOfBoundsException, which the caller catches.
            String tnc = CommonUtil.splittingPattern(p12.substring(0, p12.length() - 1));
            String benefits = CommonUtil.splittingPattern(p13.substring(0, p13.length() - 1));

            ArrayList<String> programTiers = StringUtil.extractData(p14);
            ArrayList<String> tierDescription = StringUtil.extractData(p15);
            ArrayList<String> tierID = new ArrayList<>();
            ArrayList<String> programTierID = new ArrayList<>();
            ArrayList<String> tierCountryCode = new ArrayList<>();
            // Unlike the outlet checks, this compares with "none" ignoring case. Otherwise each
            // p16 item is split by extractInnerData into a tier ID, a program-tier ID and a
            // country code, filling three parallel lists.
            if (!StringUtil.extractData(p16).get(0).equalsIgnoreCase("none")) {
                for (int i = 0; i < StringUtil.extractData(p16).size(); i++) {
                    tierID.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(0));
                    programTierID.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(1));
                    tierCountryCode.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(2));
                }
            }

            String promptMessage = StringUtil.extractData(p17).get(0);

            ArrayList<String> outletList = StringUtil.extractData(p18);
            ArrayList<String> outletName = new ArrayList<>();
            ArrayList<String> outletIDList = new ArrayList<>();
            // Outlet names and IDs come from p18, and coordinates from p19, with the same
            // case-sensitive "none" rule as the voucher builder.
            if(!StringUtil.extractData(p18).get(0).equals("none")) {
                for (int i = 0; i < outletList.size(); i++) {
                    ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outletList.get(i));
                    outletName.add(arrayDetailList.get(0));
                    outletIDList.add(arrayDetailList.get(1));
                }
            }

            ArrayList<String> outletLongLat = StringUtil.extractData(p19);
            ArrayList<String> outletLatitude = new ArrayList<>();
            ArrayList<String> outletLongitude = new ArrayList<>();
            if(!StringUtil.extractData(p19).get(0).equals("none")) {
                for (int i = 0; i < outletLongLat.size(); i++) {
                    ArrayList<String> arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));
                    outletLatitude.add(arrayLongLatList.get(0));
                    outletLongitude.add(arrayLongLatList.get(1));
                }
            }

            ArrayList<String> outletContact = StringUtil.extractData(p20);
            ArrayList<String> outletAddress = StringUtil.extractData(p21);
            ArrayList<String> outletBuiding = StringUtil.extractData(p22);
            ArrayList<String> outletOpHours = StringUtil.extractData(p23);

            // The first item of p24 is split on ":". With two or more parts, part 0 is memberId
            // and part 1 is serialNo, and any further parts are ignored. "M12:S34:x" gives "M12"
            // and "S34". Both "M12" and "M12:" give a single part, because split drops trailing
            // empty strings, so both values stay empty.
            String[] split = StringUtil.extractData(p24).get(0).split(":");
            String memberId = "";
            String serialNo = "";
            if (split.length > 1) {
                memberId = split[0];// get the first slice of the array
                serialNo = split[1];// get the second slice of the array
            }

            ArrayList<String> bundleFormat = StringUtil.extractData(p25);
            String downloadDate = CommonUtil.getServerTime(list.get(0));
            // memberId takes the constructor slot where the voucher builder passes its serial
            // number. serialNo is applied afterwards through setSerialNumber.
            programDetails = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, merchantID, merchantEmail, merchantWebsite, merchantLogoURL, displayLogoFlag, merchantCategory,
                    merchantSubCategory, programBackgroundImgURL, programTextColor, programID, programTypeInt, countryIndex, sroSettings, programExpiryDate, programTitle, displayTitleFlag,
                    programCategory, programPoints, upgradeRequirement, tnc, benefits, programTiers, tierDescription, tierID, programTierID, tierCountryCode, promptMessage, outletIDList,
                    outletName, outletLatitude, outletLongitude, outletContact, outletAddress, outletBuiding, outletOpHours, memberId, bundleFormat, true, false, downloadDate, false, "0");
            programDetails.setSerialNumber(serialNo);
            // These setters receive the stripped raw strings: p14 to p16 for tiers and p18 to p23
            // for outlets.
            programDetails.setRewardsArrayStringData(p14, p15, p16);
            programDetails.setOutletArrayStringData(p18, p19, p20, p21, p22, p23);
            // When the status is not "True", programDetails is set to null, as in the voucher
            // path.
            return programDetails;
        } else {
            programDetails = null;
            return programDetails;
        }
    }
}
