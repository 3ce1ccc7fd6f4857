/*
 * Posts a form-encoded request of device, consumer and action-specific program fields to each
 * given URL on the AsyncTask background thread, and keeps the body of the last response that was
 * read in full. The two constructors fill different field sets: one for action 60 (a program ID
 * list and a download date list) and one for action 61 (a type code plus single program, merchant,
 * voucher and country values). doInBackground picks which extra fields to send from the action
 * value alone. getUpdateResult60 or getUpdateResult61 then parses the returned XML "info" elements
 * through XmlParser and passes their "p" values to private builders. getUpdateResult61 relies on
 * programType, which only the second constructor sets, to choose between a 25-value card layout
 * and a 22-value voucher layout.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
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
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class UpdateProgramAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Two-letter code sent as program_type and read by getUpdateResult61 to choose the response
     * layout. Only programTypeInt values 1, 2 and 3 set it; any other value leaves it null.
     */
    private String programType;
    /**
     * Sent as the "action" field and also selects the extra fields: 60 adds the ID and date lists,
     * 61 adds the single-program fields, and any other value sends only the common fields.
     */
    private int action;
    /**
     * Copied unchanged into every Program built from a response.
     */
    private int programTypeInt;
    private String programID;
    private String merchantID;
    private String voucherNo;
    private String countryindex;
    /**
     * Sent only when action is 60. It is URL-encoded as given, so the separator between IDs is
     * whatever the caller put in the string.
     */
    private String programIDList;
    private String downloadDateList;

    /**
     * Sets only the fields doInBackground reads for action 60. The single-program fields and
     * programType stay null.
     */
    public UpdateProgramAsyncTask(int iAction, String sProgramIDList, String sDownloadDateList) {
        this.action = iAction;
        this.programIDList = sProgramIDList;
        this.downloadDateList = sDownloadDateList;
    }

    /**
     * Maps programTypeInt to programType: 1 gives "rm", 2 gives "rs", 3 gives "rv". For example, 3
     * yields "rv", so getUpdateResult61 later reads 22 values and builds the result with
     * CheckValidationForVoucher.
     */
    public UpdateProgramAsyncTask(int iAction, int programTypeInt, String programID, String merchantID, String voucherNo, String countryindex) {
        this.action = iAction;
        this.programTypeInt = programTypeInt;
        this.programID = programID;
        this.merchantID = merchantID;
        this.voucherNo = voucherNo;
        this.countryindex = countryindex;
        if (programTypeInt == 1) {
            programType = "rm";
        } else if (programTypeInt == 2) {
            programType = "rs";
        } else if (programTypeInt == 3) {
            programType = "rv";
        }

    }

    @Override
    protected String doInBackground(String... params) {
        // Every URL is posted to; the last response is returned
        String result = null;
        for (String url : params) {
            URL finalURL;
            HttpURLConnection conn = null;
            OutputStream os = null;
            BufferedReader serverAnswer = null;
            try {
                finalURL = new URL(url);
                String data;
                // One charset name serves both the URLEncoder calls and the request writer, so the
                // encoded body and its bytes agree.
                String conntype = "UTF-8";
                // The body is key=value pairs joined by "&". Each key and value is percent-encoded
                // in UTF-8, so a space or "&" inside a value cannot split a pair. device_type is
                // sent as the fixed value 2.
                data = URLEncoder.encode("device_type", conntype) + "="
                        + URLEncoder.encode(String.valueOf(2), conntype);
                data += "&" + URLEncoder.encode("software_version", conntype) + "="
                        + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                data += "&" + URLEncoder.encode("os_version", conntype) + "="
                        + URLEncoder.encode(CommonUtil.ANDROID_VERSION,
                        conntype);
                data += "&" + URLEncoder.encode("device_model", conntype) + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                data += "&" + URLEncoder.encode("device_imei", conntype) + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                data += "&" + URLEncoder.encode("time_zone", conntype) + "="
                        + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                // The application type and the language ID are both sent as the fixed value 1,
                // whatever the device settings are.
                data += "&"
                        + URLEncoder.encode("consumer_application_type",
                        conntype)
                        + "="
                        + URLEncoder.encode(String.valueOf(1), conntype);
                data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "="
                        + URLEncoder.encode(String.valueOf(1), conntype);
                data += "&" + URLEncoder.encode("action", conntype) + "="
                        + URLEncoder.encode(String.valueOf(action), conntype);
                data += "&" + URLEncoder.encode("consumer_id", conntype) + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                data += "&" + URLEncoder.encode("device_token_id", conntype) + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);

                // Action 60 sends the two lists as single fields. The server, not this code, pairs
                // each ID with its download date.
                if (action == 60) {
                    data += "&" + URLEncoder.encode("program_id", conntype) + "="
                            + URLEncoder.encode(programIDList, conntype);
                    data += "&" + URLEncoder.encode("download_date", conntype) + "="
                            + URLEncoder.encode(downloadDateList, conntype);
                } else if (action == 61) {
                    // String.valueOf on a null programType produces the text "null" rather than
                    // throwing, so the request still goes out when the type code was not 1, 2 or
                    // 3.
                    data += "&" + URLEncoder.encode("program_type", conntype) + "="
                            + URLEncoder.encode(String.valueOf(programType), conntype);
                    // URLEncoder.encode throws on a null value, so these four fields must be set,
                    // as the second constructor does, before action 61 is sent.
                    data += "&" + URLEncoder.encode("program_id", conntype) + "="
                            + URLEncoder.encode(programID, conntype);
                    data += "&" + URLEncoder.encode("merchant_id", conntype) + "="
                            + URLEncoder.encode(merchantID, conntype);
                    data += "&" + URLEncoder.encode("voucher_no", conntype) + "="
                            + URLEncoder.encode(voucherNo, conntype);
                    data += "&" + URLEncoder.encode("country_index", conntype) + "="
                            + URLEncoder.encode(countryindex, conntype);
                }
                Timber.d(data);
                conn = (HttpURLConnection) finalURL.openConnection();
                // The connect wait is fixed at 3000 ms, while the read wait comes from CommonUtil.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream can be called to write the POST
                // body.
                conn.setDoOutput(true);

                // get the output stream from the connection you created
                os = conn.getOutputStream();
                // create a new buffered writer and define encoding and message
                // body character set
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // write the message you want to send
                writer.write(data);
                // Flushing and closing the writer before getInputStream sends the whole body
                // first. Closing the BufferedWriter also closes os through the OutputStreamWriter.
                writer.flush();
                writer.close();

                // For HTTP error statuses, HttpURLConnection.getInputStream throws, so control
                // goes to the catch and result keeps any earlier URL's body. The reader decodes
                // with the platform default charset because none is given.
                serverAnswer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb1 = new StringBuilder(); //Reading the result
                String line1;
                // readLine strips line terminators, so the response lines are joined with no
                // newline between them.
                while ((line1 = serverAnswer.readLine()) != null) {
                    sb1.append(line1); //Appending the result to string builder to create an XML string from it
                }
                result = sb1.toString();

                Timber.d(result);
                os.close();

                conn.connect();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            } finally {
                // Runs for every URL, after success or failure, so each iteration releases its
                // streams and connection before the next one opens.
                ConnectionUtil.closeQuietly(os);
                ConnectionUtil.closeQuietly(serverAnswer);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Returns null when result is null, when there is no "info" element, or when parsing throws.
     * Each "info" element replaces the list built so far, so with several elements only the last
     * one's p1 decides the return value.
     */
    public List<String> getUpdateResult60(String result) {
        List<String> informationLisFor60 = null;
        if (result != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        // Wraps the single p1 value in a list because CheckValidationFor60 reads
                        // its input by position.
                        ArrayList<String> responselist = new ArrayList<>();
                        responselist.add(parser.getValue(e, "p1"));
                        informationLisFor60 = CheckValidationFor60(responselist);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        return informationLisFor60;
    }

    /**
     * Passes the first entry through StringUtil.splittingArrayPattern and then
     * StringUtil.extractData. A null or empty list gives null instead.
     */
    private List<String> CheckValidationFor60(ArrayList<String> list) {
        List<String> informationList = null;

        if (list != null && list.size() > 0) {
            String p1 = StringUtil.splittingArrayPattern(list.get(0));
            Timber.d("p1: %s", p1);
            informationList = StringUtil.extractData(p1);
        }
        return informationList;
    }

    /**
     * Returns null when result is null, parsing throws, or programType is neither "rm", "rs" nor
     * "rv". As in getUpdateResult60, a later "info" element overwrites the Program built from an
     * earlier one.
     */
    public Program getUpdateResult61(String result) {
        Program program = null;
        if (result != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        ArrayList<String> responselist = new ArrayList<String>();
                        // Position matters: index i of responselist holds p(i+1), and the builders
                        // read fixed indexes. The card layout needs all 25 entries, because
                        // CheckValidationForCard reads up to index 24.
                        if (programType.equals("rm") || programType.equals("rs")) {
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
                            program = CheckValidationForCard(responselist);

                        } else if (programType.equals("rv")) {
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
                            program = CheckValidationForVoucher(responselist);

                        }
                    }
                }
            } catch (Exception e) {
                // A failure part way through keeps whatever program an earlier "info" element
                // produced. If none was produced, null is returned.
                Timber.d(e.getMessage());
            }

        }
        return program;
    }

    /**
     * Builds a card-type Program from the 25 positional values. Each raw value is first passed
     * through splittingArrayPattern. A Program is built only when the first field of p1 equals
     * "True" in any letter case; otherwise null is returned. A list shorter than 25 entries throws
     * IndexOutOfBoundsException, which the caller's catch absorbs.
     */
    private Program CheckValidationForCard(ArrayList<String> list) {
        Program program = null;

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
            String p21 = StringUtil.splittingArrayPattern(list.get(20));
            String p22 = StringUtil.splittingArrayPattern(list.get(21));
            String p23 = StringUtil.splittingArrayPattern(list.get(22));
            String p24 = StringUtil.splittingArrayPattern(list.get(23));
            String p25 = StringUtil.splittingArrayPattern(list.get(24));
            // These stay empty unless the first field of p24 contains a colon.
            String memberId = "";
            String serialNo = "";

            String status = StringUtil.extractData(p1).get(0);
            if (status.equalsIgnoreCase("True")) {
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
                // p10's first field is split once more with extractInnerData. Its position 0 is
                // taken as the category and position 1 as the points.
                String programCategory = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
                String programPoints = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);
                String upgradeRequirement = StringUtil.extractData(p11).get(0);

                // p12 and p13 lose their last character before CommonUtil.splittingPattern. An
                // empty value makes substring(0, -1) throw StringIndexOutOfBoundsException, so no
                // Program is built.
                String tnc = CommonUtil.splittingPattern(p12.substring(0, p12.length() - 1));

                String benefits = CommonUtil.splittingPattern(p13.substring(0, p13.length() - 1));

                ArrayList<String> programTiers = StringUtil.extractData(p14);
                ArrayList<String> tierDescription = StringUtil.extractData(p15);

                ArrayList<String> tierID = new ArrayList<>();
                ArrayList<String> programTierID = new ArrayList<>();
                ArrayList<String> tierCountryCode = new ArrayList<>();

                // A first field of "none" in p16 (any case) leaves the three tier lists empty.
                // Otherwise each entry is split with extractInnerData into tier ID, program tier
                // ID and country code, and the three lists stay aligned by index.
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

                // Unlike the p16 check, this "none" match is case-sensitive. Each outlet entry
                // splits into name at position 0 and ID at position 1, so outletName and
                // outletIDList share indexes.
                if (!StringUtil.extractData(p18).get(0).equals("none")) {
                    for (int i = 0; i < outletList.size(); i++) {
                        ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outletList.get(i));
                        outletName.add(arrayDetailList.get(0));
                        outletIDList.add(arrayDetailList.get(1));
                    }
                }

                ArrayList<String> outletLongLat = StringUtil.extractData(p19);
                ArrayList<String> outletLatitude = new ArrayList<>();
                ArrayList<String> outletLongitude = new ArrayList<>();

                // Each coordinate entry gives latitude at position 0 and longitude at position 1.
                // The two lists line up with the outlet lists only if the server sends p18 and p19
                // in the same order.
                if (!StringUtil.extractData(p19).get(0).equals("none")) {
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

                // Example: a first field of "M12:S34" gives memberId "M12" and serialNo "S34".
                // "M12" with no colon leaves both empty, and "A:B:C" keeps only "A" and "B".
                String[] arrayId = StringUtil.extractData(p24).get(0).split(":");
                if (arrayId.length > 1) {
                    memberId = arrayId[0];
                    serialNo = arrayId[1];
                }

                ArrayList<String> bundleFormat = StringUtil.extractData(p25);
                // The download date is taken from the raw, unsplit first entry (list.get(0)), not
                // from the processed p1.
                String downloadDate = CommonUtil.getServerTime(list.get(0));

                // The member ID goes into the constructor, but the serial number is set
                // afterwards. The four trailing literal values are fixed for every Program built
                // here.
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, merchantID, merchantEmail,
                        merchantWebsite, merchantLogoURL, displayLogoFlag, merchantCategory, merchantSubCategory,
                        programBackgroundImgURL, programTextColor, programID, programTypeInt, countryIndex, sroSettings,
                        programExpiryDate, programTitle, displayTitleFlag, programCategory, programPoints, upgradeRequirement,
                        tnc, benefits, programTiers, tierDescription, tierID, programTierID, tierCountryCode, promptMessage,
                        outletIDList, outletName, outletLatitude, outletLongitude, outletContact, outletAddress,
                        outletBuiding, outletOpHours, memberId, bundleFormat, true, false, downloadDate,
                        false, "0");
                program.setSerialNumber(serialNo);
                // The raw tier strings (p14 to p16) and outlet strings (p18 to p23) are also
                // stored on the Program, next to the parsed lists.
                program.setRewardsArrayStringData(p14, p15, p16);
                program.setOutletArrayStringData(p18, p19, p20, p21, p22, p23);
            }
        }

        return program;
    }

    /**
     * Builds a voucher-type Program from 22 positional values, with the same status rule as the
     * card builder. Compared with the card layout, it has no tier data and no upgrade requirement,
     * reads tnc and benefits as plain first fields, and adds a voucher description. Its outlet
     * data sits at p15 to p20.
     */
    private Program CheckValidationForVoucher(ArrayList<String> list) {
        Program program = null;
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
            String p21 = StringUtil.splittingArrayPattern(list.get(20));
            String p22 = StringUtil.splittingArrayPattern(list.get(21));

            String status = StringUtil.extractData(p1).get(0);

            if (status.equalsIgnoreCase("True")) {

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
                String tnc = StringUtil.extractData(p11).get(0);
                String benefits = StringUtil.extractData(p12).get(0);
                String voucherDescription = StringUtil.extractData(p13).get(0);
                String promptMessage = StringUtil.extractData(p14).get(0);
                ArrayList<String> outletList = StringUtil.extractData(p15);
                ArrayList<String> outletName = new ArrayList<String>();
                ArrayList<String> outletIDList = new ArrayList<String>();

                // Case-sensitive "none" check. Otherwise, outlet name and ID come from positions 0
                // and 1 of each entry and stay index-aligned.
                if (!StringUtil.extractData(p15).get(0).equals("none")) {
                    for (int i = 0; i < outletList.size(); i++) {
                        ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outletList.get(i));
                        outletName.add(arrayDetailList.get(0));
                        outletIDList.add(arrayDetailList.get(1));
                    }
                }

                ArrayList<String> outletLongLat = StringUtil.extractData(p16);
                ArrayList<String> outletLatitude = new ArrayList<String>();
                ArrayList<String> outletLongitude = new ArrayList<String>();

                // Latitude and longitude come from positions 0 and 1 of each p16 entry.
                if (!StringUtil.extractData(p16).get(0).equals("none")) {
                    for (int i = 0; i < outletLongLat.size(); i++) {
                        ArrayList<String> arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));
                        outletLatitude.add(arrayLongLatList.get(0));
                        outletLongitude.add(arrayLongLatList.get(1));
                    }
                }

                ArrayList<String> outletContact = StringUtil.extractData(p17);
                ArrayList<String> outletAddress = StringUtil.extractData(p18);
                ArrayList<String> outletBuiding = StringUtil.extractData(p19);
                ArrayList<String> outletOpHours = StringUtil.extractData(p20);
                // The serial number is p21's first field taken whole, with no member ID split as
                // in the card layout.
                String serialNumber = StringUtil.extractData(p21).get(0);
                ArrayList<String> bundleFormat = StringUtil.extractData(p22);


                // As with cards, the download date comes from the raw first entry rather than from
                // p1.
                String downloadDate = CommonUtil.getServerTime(list.get(0));
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, merchantID, merchantEmail, merchantWebsite,
                        merchantLogoURL, displayLogoFlag, merchantCategory, merchantSubCategory, programBackgroundImgURL, programTextColor,
                        programID, programTypeInt, countryIndex, sroSettings, programExpiryDate, programTitle, displayTitleFlag,
                        programCategory, programPoints, tnc, benefits, voucherDescription, promptMessage, outletIDList, outletName,
                        outletLatitude, outletLongitude, outletContact, outletAddress, outletBuiding, outletOpHours,
                        serialNumber, bundleFormat, true, false, downloadDate, false, "0");

                // Only the raw outlet strings are stored here, because this layout carries no tier
                // data.
                program.setOutletArrayStringData(p15, p16, p17, p18, p19, p20);
            }
        }

        return program;

    }

}
