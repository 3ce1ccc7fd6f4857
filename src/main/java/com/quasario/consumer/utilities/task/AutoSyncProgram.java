/*
 * Sends a form-encoded POST describing the device, the consumer and one program to each URL passed
 * to execute, and turns the XML reply into a Program on a background thread. The result goes to a
 * Callback on the main thread. doInBackground builds the body from the constructor's fields and
 * shared CommonUtil values, then hands the reply text to getProgram. getProgram walks each info
 * element and, depending on programType, collects its p1..p25 or p1..p23 children for
 * cardValidation or voucherValidation. Those methods check a status flag in the first value and,
 * when it reads True, split the rest into merchant, program, tier and outlet data for a Program. A
 * null result at any step ends as an onError call.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * String parameters are the URLs to post to, progress is unused, and the result is the parsed
 * Program or null.
 */
public class AutoSyncProgram extends AsyncTask<String, Void, Program> {

    /**
     * May be null, in which case onPostExecute drops the result.
     */
    private Callback callback;
    /**
     * Sent as program_type and also selects the parsing layout: "rm" or "rs" use the 25-value card
     * layout, "rv" the 23-value voucher layout, and any other value yields no Program.
     */
    private String programType;
    /**
     * Numeric form from StringUtil.getProgramType, computed once in the constructor and passed
     * into every Program built here.
     */
    private int programTypeInt = 0;
    private String programId;
    private String merchantId;
    private String voucherNo;
    private String databaseId;
    /**
     * Only sent in the request; the Program takes its country index from the reply, because a
     * local of the same name shadows this field in both validation methods.
     */
    private String countryIndex;

    /**
     * Every String here is URL-encoded into the body, so a null one makes URLEncoder.encode throw
     * and that link is skipped with only a log entry.
     */
    public AutoSyncProgram(String programType, String programId, String merchantId, String voucherNo, String databaseId, String countryIndex, Callback callback){
        this.callback = callback;
        this.programType = programType;
        this.programId = programId;
        this.merchantId = merchantId;
        this.voucherNo = voucherNo;
        this.databaseId = databaseId;
        this.countryIndex = countryIndex;
        this.programTypeInt = StringUtil.getProgramType(programType);
    }

    @Override
    protected Program doInBackground(String... strings) {
        // Used for both URL-encoding the keys and values and for the writer, so the body bytes
        // match their percent-encoding.
        String charset = "UTF-8";
        // Declared outside the loop. A link that fails before getProgram keeps the previous link's
        // result, while one whose reply parses to null overwrites it. With links A then B, if A
        // yields a Program and B times out, A's Program is returned; if B answers with an unusable
        // reply, null is returned.
        Program program = null;
        for (String link: strings) {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                URL url = new URL(link);
                // Each pair is key=value joined by '&'. device_type, consumer_application_type,
                // consumer_language_id and action are fixed constants; the other values come from
                // CommonUtil or this task's fields.
                String query = URLEncoder.encode("device_type", charset) + "=" + URLEncoder.encode(String.valueOf(2), charset);
                query += "&" + URLEncoder.encode("software_version", charset) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, charset);
                query += "&" + URLEncoder.encode("os_version", charset) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, charset);
                query += "&" + URLEncoder.encode("device_model", charset) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, charset);
                query += "&" + URLEncoder.encode("device_imei", charset) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, charset);
                query += "&" + URLEncoder.encode("time_zone", charset) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, charset);
                query += "&" + URLEncoder.encode("consumer_application_type", charset) + "=" + URLEncoder.encode(String.valueOf(1), charset);
                query += "&" + URLEncoder.encode("consumer_language_id", charset) + "=" + URLEncoder.encode(String.valueOf(1), charset);
                query += "&" + URLEncoder.encode("action", charset) + "=" + URLEncoder.encode("88", charset);
                // String.valueOf lets these shared CommonUtil values be of any type before
                // encoding.
                query += "&" + URLEncoder.encode("consumer_id", charset) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), charset);
                query += "&" + URLEncoder.encode("device_token_id", charset) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), charset);
                // The per-task values set in the constructor follow the shared device and consumer
                // values.
                query += "&" + URLEncoder.encode("program_type", charset) + "=" + URLEncoder.encode(programType, charset);
                query += "&" + URLEncoder.encode("program_id", charset) + "=" + URLEncoder.encode(programId, charset);
                query += "&" + URLEncoder.encode("merchant_id", charset) + "=" + URLEncoder.encode(merchantId, charset);
                query += "&" + URLEncoder.encode("voucher_no", charset) + "=" + URLEncoder.encode(voucherNo, charset);
                query += "&" + URLEncoder.encode("database_id", charset) + "=" + URLEncoder.encode(databaseId, charset);
                query += "&" + URLEncoder.encode("country_index", charset) + "=" + URLEncoder.encode(countryIndex, charset);
                conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 3000 ms and the read timeout comes from CommonUtil; either
                // one expiring throws and lands in the catch below.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // Must be set before getOutputStream, or the connection refuses to give a writable
                // body stream.
                conn.setDoOutput(true);
                // The whole body has to be written and the writer closed before getInputStream,
                // which sends the request and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                // For an HTTP error status, getInputStream throws IOException, so error replies go
                // to the catch rather than the parser. The reader decodes with the platform
                // default charset.
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line terminators, so a multi-line XML reply is joined into one
                // string with no newlines.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String result = null;
                // An empty body leaves result null, which getProgram turns into a null Program.
                if (sb.length() > 0)
                    result = sb.toString();
                Timber.d(result);
                program = getProgram(result);
                os.close();
                conn.connect();
            } catch (Exception e){
                // A failure for one link is only logged; the loop goes on with the next link.
                Timber.e(e.getMessage());
            } finally {
                // Runs on success and failure alike. conn is still null when the URL itself fails
                // to parse, hence the check.
                ConnectionUtil.closeQuietly(br);
                if (conn != null)
                    conn.disconnect();
            }
        }
        // Null when no links were passed or none produced a Program.
        return program;
    }

    @Override
    protected void onPostExecute(Program program) {
        // Runs on the main thread after doInBackground, so callbacks can touch the UI directly.
        super.onPostExecute(program);
        if (callback != null) {
            if (program != null) {
                callback.onSuccess(program);
            } else {
                // The message is fixed, so the actual cause of a failure is visible only in the
                // log.
                callback.onError("Something went wrong...");
            }
        }
    }

    public interface Callback {
        void onSuccess(Program program);
        void onError(String message);
    }

    /**
     * Returns null for a null reply, for a reply with no usable info element, or for an unknown
     * programType. Otherwise it returns the Program built from the last info element processed.
     */
    private Program getProgram(String response) {

        Program program = null;

        if (response != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(response);
                // If getDomElement gives back a null Document, this call throws and the catch
                // below returns null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    Element methodElement;
                    NodeList nl = doc.getElementsByTagName("info");
                    // The list is cleared for each info element, so indices 0 to 24 (or 0 to 22
                    // for vouchers) hold the current element's values.
                    ArrayList<String> responses = new ArrayList<>();

                    // program is overwritten on every pass, so with several info elements the last
                    // one decides the result, even when it yields null.
                    for (int i = 0; i < nl.getLength(); i++) {
                        methodElement = (Element) nl.item(i);
                        responses.clear();
                        // Both card types share one layout. The list order must match the p-number
                        // order, because cardValidation reads the values by index.
                        if (programType.equals("rm") || programType.equals("rs")) {
                            responses.add(parser.getValue(methodElement, "p1"));
                            responses.add(parser.getValue(methodElement, "p2"));
                            responses.add(parser.getValue(methodElement, "p3"));
                            responses.add(parser.getValue(methodElement, "p4"));
                            responses.add(parser.getValue(methodElement, "p5"));
                            responses.add(parser.getValue(methodElement, "p6"));
                            responses.add(parser.getValue(methodElement, "p7"));
                            responses.add(parser.getValue(methodElement, "p8"));
                            responses.add(parser.getValue(methodElement, "p9"));
                            responses.add(parser.getValue(methodElement, "p10"));
                            responses.add(parser.getValue(methodElement, "p11"));
                            responses.add(parser.getValue(methodElement, "p12"));
                            responses.add(parser.getValue(methodElement, "p13"));
                            responses.add(parser.getValue(methodElement, "p14"));
                            responses.add(parser.getValue(methodElement, "p15"));
                            responses.add(parser.getValue(methodElement, "p16"));
                            responses.add(parser.getValue(methodElement, "p17"));
                            responses.add(parser.getValue(methodElement, "p18"));
                            responses.add(parser.getValue(methodElement, "p19"));
                            responses.add(parser.getValue(methodElement, "p20"));
                            responses.add(parser.getValue(methodElement, "p21"));
                            responses.add(parser.getValue(methodElement, "p22"));
                            responses.add(parser.getValue(methodElement, "p23"));
                            responses.add(parser.getValue(methodElement, "p24"));
                            responses.add(parser.getValue(methodElement, "p25"));
                            program = cardValidation(responses);

                        } else if (programType.equals("rv")) {
                            responses.add(parser.getValue(methodElement, "p1"));
                            responses.add(parser.getValue(methodElement, "p2"));
                            responses.add(parser.getValue(methodElement, "p3"));
                            responses.add(parser.getValue(methodElement, "p4"));
                            responses.add(parser.getValue(methodElement, "p5"));
                            responses.add(parser.getValue(methodElement, "p6"));
                            responses.add(parser.getValue(methodElement, "p7"));
                            responses.add(parser.getValue(methodElement, "p8"));
                            responses.add(parser.getValue(methodElement, "p9"));
                            responses.add(parser.getValue(methodElement, "p10"));
                            responses.add(parser.getValue(methodElement, "p11"));
                            responses.add(parser.getValue(methodElement, "p12"));
                            responses.add(parser.getValue(methodElement, "p13"));
                            responses.add(parser.getValue(methodElement, "p14"));
                            responses.add(parser.getValue(methodElement, "p15"));
                            responses.add(parser.getValue(methodElement, "p16"));
                            responses.add(parser.getValue(methodElement, "p17"));
                            responses.add(parser.getValue(methodElement, "p18"));
                            responses.add(parser.getValue(methodElement, "p19"));
                            responses.add(parser.getValue(methodElement, "p20"));
                            responses.add(parser.getValue(methodElement, "p21"));
                            responses.add(parser.getValue(methodElement, "p22"));
                            responses.add(parser.getValue(methodElement, "p23"));
                            program = voucherValidation(responses);
                        }
                    }
                }
                if (program != null) {
                    return program;
                }
            } catch (Exception e) {
                // Exceptions thrown by the validation methods, such as a missing index or a
                // non-numeric manual flag, are logged. The method then returns whatever an earlier
                // info element produced, or null.
                Timber.e(e.getMessage());
            }
            return program;
        }
        return program;
    }

    /**
     * Expects at least 25 raw values in p1..p25 order; a shorter list throws
     * IndexOutOfBoundsException, which getProgram catches. Each value is first passed through
     * splittingArrayPattern, and extractData then splits it into positional items. All item
     * indices below are fixed, so a value with fewer items than read also throws.
     */
    private Program cardValidation(ArrayList<String> responseList) {
        Program program = null;

        if (responseList != null && responseList.size() > 0) {
            String p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25;
            p1 = StringUtil.splittingArrayPattern(responseList.get(0));
            p2 = StringUtil.splittingArrayPattern(responseList.get(1));
            p3 = StringUtil.splittingArrayPattern(responseList.get(2));
            p4 = StringUtil.splittingArrayPattern(responseList.get(3));
            p5 = StringUtil.splittingArrayPattern(responseList.get(4));
            p6 = StringUtil.splittingArrayPattern(responseList.get(5));
            p7 = StringUtil.splittingArrayPattern(responseList.get(6));
            p8 = StringUtil.splittingArrayPattern(responseList.get(7));
            p9 = StringUtil.splittingArrayPattern(responseList.get(8));
            p10 = StringUtil.splittingArrayPattern(responseList.get(9));
            p11 = StringUtil.splittingArrayPattern(responseList.get(10));
            p12 = StringUtil.splittingArrayPattern(responseList.get(11));
            p13 = StringUtil.splittingArrayPattern(responseList.get(12));
            p14 = StringUtil.splittingArrayPattern(responseList.get(13));
            p15 = StringUtil.splittingArrayPattern(responseList.get(14));
            p16 = StringUtil.splittingArrayPattern(responseList.get(15));
            p17 = StringUtil.splittingArrayPattern(responseList.get(16));
            p18 = StringUtil.splittingArrayPattern(responseList.get(17));
            p19 = StringUtil.splittingArrayPattern(responseList.get(18));
            p20 = StringUtil.splittingArrayPattern(responseList.get(19));
            p21 = StringUtil.splittingArrayPattern(responseList.get(20));
            p22 = StringUtil.splittingArrayPattern(responseList.get(21));
            p23 = StringUtil.splittingArrayPattern(responseList.get(22));
            p24 = StringUtil.splittingArrayPattern(responseList.get(23));
            p25 = StringUtil.splittingArrayPattern(responseList.get(24));

            // The first item of p1 is a status flag; anything other than "True", compared without
            // case, makes this method return null.
            String status = StringUtil.extractData(p1).get(0);

            if (status.equalsIgnoreCase("True")) {

                String merchantName = "";
                String merchantID = "";
                String merchantEmail = "";
                String merchantWebsite = "";
                String merchantLogoURL = "";
                String displayLogoFlag = "";
                String merchantCategory = "";
                String merchantSubCategory = "";
                String programBackgroundImgURL = "";
                String programTextColor = "";
                String programID = "";
                String countryIndex = "";
                String sroSettings = "";
                String programExpiryDate = "";
                String programTitle = "";
                String displayTitleFlag = "";
                String programCategory = "";
                String programPoints = "";
                String upgradeRequirement = "";
                String tnc = "";
                String benefits = "";
                String memberId;
                String serialNo;
                String[] token;

                // p2 carries four merchant items, p3 two logo items, p4 two category items and p7
                // three program items, always read in that order.
                merchantName = StringUtil.extractData(p2).get(0);
                merchantID = StringUtil.extractData(p2).get(1);
                merchantEmail = StringUtil.extractData(p2).get(2);
                merchantWebsite = StringUtil.extractData(p2).get(3);
                merchantLogoURL = StringUtil.extractData(p3).get(0);
                displayLogoFlag = StringUtil.extractData(p3).get(1);
                merchantCategory = StringUtil.extractData(p4).get(0);
                merchantSubCategory = StringUtil.extractData(p4).get(1);
                programBackgroundImgURL = StringUtil.extractData(p5).get(0);
                programTextColor = StringUtil.extractData(p6).get(0);
                programID = StringUtil.extractData(p7).get(0);
                countryIndex = StringUtil.extractData(p7).get(1);
                sroSettings = StringUtil.extractData(p7).get(2);
                programExpiryDate = StringUtil.extractData(p8).get(0);
                programTitle = StringUtil.extractData(p9).get(0);
                displayTitleFlag = StringUtil.extractData(p9).get(1);
                // The first item of p10 holds a nested pair, which extractInnerData splits into
                // category and points.
                programCategory = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
                programPoints = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);

                upgradeRequirement = StringUtil.extractData(p11).get(0);
                // The last character of p12 and p13 is dropped before splittingPattern. An empty
                // value makes substring(0, -1) throw, which ends the whole parse.
                tnc = CommonUtil.splittingPattern(p12.substring(0, p12.length() - 1));
                benefits = CommonUtil.splittingPattern(p13.substring(0, p13.length() - 1));
                ArrayList<String> programTiers = StringUtil.extractData(p14);
                ArrayList<String> tierDescription = StringUtil.extractData(p15);
                ArrayList<String> tierID = new ArrayList<>();
                ArrayList<String> programTierID = new ArrayList<>();
                ArrayList<String> tierCountryCode = new ArrayList<>();
                String tierDetailResponse = StringUtil.extractData(p16).get(0);

                // "none", compared without case, means no tier details. Otherwise each p16 item is
                // a triple, and the three lists stay parallel by index.
                if (!tierDetailResponse.equalsIgnoreCase("none")) {

                    // extractData(p16) is recomputed at each step and returns the same list every
                    // time.
                    for (int i = 0; i < StringUtil.extractData(p16).size(); i++) {
                        tierID.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(0));
                        programTierID.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(1));
                        tierCountryCode.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(2));
                    }
                }
                String promptMessage = StringUtil.extractData(p17).get(0);
                ArrayList<String> outletList = StringUtil.extractData(p18);
                ArrayList<String> outletName = new ArrayList<String>();
                ArrayList<String> outletIDList = new ArrayList<String>();
                ArrayList<String> arrayDetailList;

                // Unlike the p16 check, this "none" test is case-sensitive. Each outlet item is a
                // name and id pair, so outletName and outletIDList stay aligned by index.
                if (!StringUtil.extractData(p18).get(0).equals("none")) {
                    for (int i = 0; i < outletList.size(); i++) {
                        arrayDetailList = StringUtil.extractInnerData(outletList.get(i));
                        outletName.add(arrayDetailList.get(0));
                        outletIDList.add(arrayDetailList.get(1));
                    }
                }

                ArrayList<String> outletLongLat = StringUtil.extractData(p19);
                ArrayList<String> outletLatitude = new ArrayList<String>();
                ArrayList<String> outletLongitude = new ArrayList<String>();
                ArrayList<String> arrayLongLatList;

                // Each p19 item is a latitude and longitude pair, split in that order.
                if (!StringUtil.extractData(p19).get(0).equals("none")) {

                    for (int i = 0; i < outletLongLat.size(); i++) {
                        arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));
                        outletLatitude.add(arrayLongLatList.get(0));
                        outletLongitude.add(arrayLongLatList.get(1));
                    }
                }

                ArrayList<String> outletContact = StringUtil.extractData(p20);
                ArrayList<String> outletAddress = StringUtil.extractData(p21);
                ArrayList<String> outletBuiding = StringUtil.extractData(p22);
                ArrayList<String> outletOpHours = StringUtil.extractData(p23);
                // The first p24 item splits on ':'. For example, "M12:S34" gives memberId "M12"
                // and serialNo "S34", a value with no colon leaves both empty, and parts after the
                // second are ignored.
                if (StringUtil.extractData(p24).get(0).split(":").length > 1) {
                    token = StringUtil.extractData(p24).get(0).split(":");
                    memberId = token[0];
                    serialNo = token[1];
                } else {
                    memberId = "";
                    serialNo = "";
                }
                ArrayList<String> bundleFormat = StringUtil.extractData(p25);
                // The download date is taken from the raw first value, not from the processed p1.
                String dlDate = CommonUtil.getServerTime(responseList.get(0));

                // The consumer id comes from CommonUtil, and the country index is the one parsed
                // from p7, not the field. The trailing true, false, false and "0" arguments are
                // the same for every card built here.
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, merchantID, merchantEmail, merchantWebsite, merchantLogoURL, displayLogoFlag, merchantCategory, merchantSubCategory, programBackgroundImgURL, programTextColor, programID, programTypeInt, countryIndex, sroSettings, programExpiryDate, programTitle, displayTitleFlag, programCategory,  programPoints, upgradeRequirement, tnc, benefits, programTiers, tierDescription, tierID, programTierID, tierCountryCode, promptMessage, outletIDList, outletName, outletLatitude, outletLongitude, outletContact, outletAddress, outletBuiding, outletOpHours, memberId, bundleFormat, true, false, dlDate, false, "0");
                // The serial number is applied after construction, because the constructor slot
                // here receives memberId.
                program.setSerialNumber(serialNo);
                program.setRewardsArrayStringData(p14, p15, p16);// Raw String Data for Reward Settings set in Program Object
                program.setOutletArrayStringData(p18, p19, p20, p21, p22, p23); // Raw String Data for Outlet set in Program Object
            }
        }
        return program;
    }

    /**
     * Expects at least 23 raw values in p1..p23 order and follows cardValidation's rules for p1 to
     * p10: the same status check and the same fixed item positions. After that the layout differs:
     * single-item terms, benefits, description and prompt, then outlet data in p15 to p20, a
     * serial number, a bundle format and a manual flag.
     */
    private Program voucherValidation(ArrayList<String> responseList) {

        String p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23;
        Program program = null;

        if (responseList != null && responseList.size() > 0) {
            p1 = StringUtil.splittingArrayPattern(responseList.get(0));
            p2 = StringUtil.splittingArrayPattern(responseList.get(1));
            p3 = StringUtil.splittingArrayPattern(responseList.get(2));
            p4 = StringUtil.splittingArrayPattern(responseList.get(3));
            p5 = StringUtil.splittingArrayPattern(responseList.get(4));
            p6 = StringUtil.splittingArrayPattern(responseList.get(5));
            p7 = StringUtil.splittingArrayPattern(responseList.get(6));
            p8 = StringUtil.splittingArrayPattern(responseList.get(7));
            p9 = StringUtil.splittingArrayPattern(responseList.get(8));
            p10 = StringUtil.splittingArrayPattern(responseList.get(9));
            p11 = StringUtil.splittingArrayPattern(responseList.get(10));
            p12 = StringUtil.splittingArrayPattern(responseList.get(11));
            p13 = StringUtil.splittingArrayPattern(responseList.get(12));
            p14 = StringUtil.splittingArrayPattern(responseList.get(13));
            p15 = StringUtil.splittingArrayPattern(responseList.get(14));
            p16 = StringUtil.splittingArrayPattern(responseList.get(15));
            p17 = StringUtil.splittingArrayPattern(responseList.get(16));
            p18 = StringUtil.splittingArrayPattern(responseList.get(17));
            p19 = StringUtil.splittingArrayPattern(responseList.get(18));
            p20 = StringUtil.splittingArrayPattern(responseList.get(19));
            p21 = StringUtil.splittingArrayPattern(responseList.get(20));
            p22 = StringUtil.splittingArrayPattern(responseList.get(21));
            p23 = StringUtil.splittingArrayPattern(responseList.get(22));

            String status = StringUtil.extractData(p1).get(0);

            if (status.equalsIgnoreCase("True")) {
                String merchantName = "";
                String merchantID = "";
                String merchantEmail = "";
                String merchantWebsite = "";
                String merchantLogoURL = "";
                String displayLogoFlag = "";
                String merchantCategory = "";
                String merchantSubCategory = "";
                String programBackgroundImgURL = "";
                String programTextColor = "";
                String programID = "";
                String countryIndex = "";
                String sroSettings = "";
                String programExpiryDate = "";
                String programTitle = "";
                String displayTitleFlag = "";
                String programCategory = "";
                String programPoints = "";
                String tnc = "";
                String benefits = "";
                String description = "";
                String promptMessage;
                int manualFlag = 0;

                merchantName = StringUtil.extractData(p2).get(0);
                merchantID = StringUtil.extractData(p2).get(1);
                merchantEmail = StringUtil.extractData(p2).get(2);
                merchantWebsite = StringUtil.extractData(p2).get(3);
                merchantLogoURL = StringUtil.extractData(p3).get(0);
                displayLogoFlag = StringUtil.extractData(p3).get(1);
                merchantCategory = StringUtil.extractData(p4).get(0);
                merchantSubCategory = StringUtil.extractData(p4).get(1);
                programBackgroundImgURL = StringUtil.extractData(p5).get(0);
                programTextColor = StringUtil.extractData(p6).get(0);
                programID = StringUtil.extractData(p7).get(0);
                countryIndex = StringUtil.extractData(p7).get(1);
                sroSettings = StringUtil.extractData(p7).get(2);
                programExpiryDate = StringUtil.extractData(p8).get(0);
                programTitle = StringUtil.extractData(p9).get(0);
                displayTitleFlag = StringUtil.extractData(p9).get(1);
                programCategory = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
                programPoints = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);
                // Unlike the card layout, terms and benefits here are just the first extracted
                // item, with no trailing-character trim or splittingPattern.
                tnc = StringUtil.extractData(p11).get(0);
                benefits = StringUtil.extractData(p12).get(0);
                description = StringUtil.extractData(p13).get(0);
                promptMessage = StringUtil.extractData(p14).get(0);

                ArrayList<String> outletList = StringUtil.extractData(p15);
                ArrayList<String> outletName = new ArrayList<>();
                ArrayList<String> outletIDList = new ArrayList<>();
                ArrayList<String> arrayDetailList;

                // As in cardValidation, a case-sensitive "none" means no outlets; otherwise each
                // item is a name and id pair kept aligned by index.
                if (!StringUtil.extractData(p15).get(0).equals("none")) {
                    for (int i = 0; i < outletList.size(); i++) {
                        arrayDetailList = StringUtil.extractInnerData(outletList.get(i));
                        outletName.add(arrayDetailList.get(0));
                        outletIDList.add(arrayDetailList.get(1));

                    }
                }

                ArrayList<String> outletLongLat = StringUtil.extractData(p16);
                ArrayList<String> outletLatitude = new ArrayList<>();
                ArrayList<String> outletLongitude = new ArrayList<>();
                ArrayList<String> arrayLongLatList;

                if (!StringUtil.extractData(p16).get(0).equals("none")) {

                    for (int i = 0; i < outletLongLat.size(); i++) {
                        arrayLongLatList = StringUtil.extractInnerData(outletLongLat.get(i));
                        outletLatitude.add(arrayLongLatList.get(0));
                        outletLongitude.add(arrayLongLatList.get(1));
                    }
                }

                ArrayList<String> outletContact = StringUtil.extractData(p17);
                ArrayList<String> outletAddress = StringUtil.extractData(p18);
                ArrayList<String> outletBuiding = StringUtil.extractData(p19);
                ArrayList<String> outletOpHours = StringUtil.extractData(p20);
                // The serial number goes into the constructor slot where cardValidation passes
                // memberId.
                String serialNumber = StringUtil.extractData(p21).get(0);
                ArrayList<String> bundleFormat = StringUtil.extractData(p22);
                String dlDate = CommonUtil.getServerTime(responseList.get(0));
                // manualFlag stays 0 when checkEmptyNullNone accepts the first p23 item. Otherwise
                // it is parsed as an int, and a non-numeric value throws NumberFormatException, so
                // this element yields no Program.
                if (!StringUtil.checkEmptyNullNone(StringUtil.extractData(p23).get(0)))
                    manualFlag = Integer.parseInt(StringUtil.extractData(p23).get(0));

                // Built with the same fixed trailing arguments as the card case and with the
                // country index parsed from p7.
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, merchantID, merchantEmail, merchantWebsite, merchantLogoURL, displayLogoFlag, merchantCategory, merchantSubCategory, programBackgroundImgURL, programTextColor, programID, programTypeInt, countryIndex, sroSettings, programExpiryDate, programTitle, displayTitleFlag, programCategory,  programPoints, tnc, benefits, description, promptMessage, outletIDList, outletName, outletLatitude, outletLongitude, outletContact, outletAddress, outletBuiding, outletOpHours, serialNumber, bundleFormat, true, false, dlDate, false, "0");
                program.setOutletArrayStringData(p15, p16, p17, p18, p19, p20); // Raw String Data for Outlet set in Program Object
                // The manual flag is set after construction.
                program.setManual(manualFlag);
                return program;
            }
        }
        return program;
    }
}
