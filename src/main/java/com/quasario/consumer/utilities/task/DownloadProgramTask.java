/*
 * Sends a program download request as a form-encoded HTTP POST and turns the XML reply into a
 * Program on a background thread. doInBackground builds the body from the constructor fields plus
 * values read from CommonUtil, posts it to each URL passed to execute, and hands the reply text to
 * getBrowseProgramDetails. That method picks the card or voucher parser by programType, which
 * doInBackground rewrites from 4 to 3 before parsing, so the request step must come first.
 * onPostExecute then reports the Program, or a fixed error message when none was built, through
 * the Callback.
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
 * The download program related task to perform POST parameter call and
 * XML/Object parsing.
 */
public class DownloadProgramTask extends AsyncTask<String, Void, Program> {

    /**
     * Sent as country_index; the country index stored in the Program comes from the reply instead.
     */
    private int countryindex;
    private int upgradeCard;
    private String programID = "0";
    /**
     * Selects both the action_event value sent and the parser used on the reply: 1 and 2 use the
     * card parser, 3 the voucher parser, and 4 is rewritten to 3 in doInBackground; any other
     * value yields no Program.
     */
    private int programType;
    private String outletID = "0";
    private int joinMethod;
    /**
     * tierID, memberID and bundleID keep their "0" defaults under the shorter constructor, since
     * only the longer one assigns them; programID, outletID and pnsID are assigned by both.
     */
    private String tierID = "0";
    private String memberID = "0";
    private String bundleID = "0";
    private String pnsID = "0";
    /**
     * Has no default, unlike the other string ids; both constructors assign it, and it is sent as
     * download_id.
     */
    private String downloadID;
    /**
     * Passed through unchanged into every Program that either parser builds.
     */
    private boolean paidFlag;

    /**
     * Receives the result in onPostExecute; when null, the result is dropped.
     */
    private final Callback callback;

    /**
     * Full form, setting every request field, including the tier, member and bundle ids.
     */
    public DownloadProgramTask(int countryIndex, int upgradeCard, String programID, int programType, String outletID,
                               int joinMethod, String tierID, String memberID, String bundleID, String pnsID,
                               String downloadID, boolean paidFlag, Callback callback) {
        this.countryindex = countryIndex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.tierID = tierID;
        this.memberID = memberID;
        this.bundleID = bundleID;
        this.pnsID = pnsID;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.callback = callback;
    }


    /**
     * Shorter form; tier, member and bundle ids are then sent as "0". Here downloadID comes before
     * pnsID, the reverse of the longer constructor, so callers switching between them must swap
     * those two arguments.
     */
    public DownloadProgramTask(int countryIndex, int upgradeCard, String programID, int programType, String outletID,
                               int joinMethod, String downloadID, String pnsID, boolean paidFlag, Callback callback) {
        this.countryindex = countryIndex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.pnsID = pnsID;
        this.paidFlag = paidFlag;
        this.callback = callback;
    }

    /**
     * Runs on the AsyncTask worker thread; programType is the only field it changes.
     */
    @Override
    protected Program doInBackground(String... params) {
        String asyncTaskResult = null;
        Program program = null;
        // Charset name shared by every URLEncoder.encode call, so keys and values are
        // percent-encoded from their UTF-8 bytes.
        String conntype = "UTF-8";
        // Each string in params is a URL that gets the same POST body. The returned Program is the
        // result of the last parse that ran: a later URL failing before parsing leaves the earlier
        // value, while a later parse that builds nothing resets it to null.
        for (String link : params) {
            HttpURLConnection conn = null;
            BufferedReader rd = null;
            try {
                URL url = new URL(link);

                // The body is built as key=value pairs joined by "&", with each side encoded
                // separately so an "&" or "=" inside a value cannot split a pair; for example a
                // time zone of "GMT+8" goes out as time_zone=GMT%2B8.
                String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                postValues = postValues + "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postValues = postValues + "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postValues = postValues + "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postValues = postValues + "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postValues = postValues + "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                // consumer_application_type and consumer_language_id are fixed at 1, as
                // device_type is fixed at 2, whatever the fields hold.
                postValues = postValues + "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

                postValues = postValues + "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                // consumer_id and device_token_id are read from CommonUtil at request time, so
                // they must be set there before the task runs.
                postValues = postValues + "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(countryindex), conntype);
                postValues = postValues + "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);

                postValues = postValues + "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
                postValues = postValues + "&" + URLEncoder.encode("upgrade_card", conntype) + "=" + URLEncoder.encode(String.valueOf(upgradeCard), conntype);
                postValues = postValues + "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);

                // The field itself is rewritten, not a local copy, and that is what later sends
                // getBrowseProgramDetails down its voucher branch. With several URLs in params,
                // only the first pass sees 4; later passes send action_event=3.
                if (programType != 4) {
                    postValues = postValues + "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode(String.valueOf(programType), conntype);
                } else {
                    // type 4 is requested as "gv" and then parsed as a voucher
                    programType = 3;
                    postValues = postValues + "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode("gv", conntype);
                }

                postValues = postValues + "&" + URLEncoder.encode("outlet_id", conntype) + "=" + URLEncoder.encode(outletID, conntype);

                postValues = postValues + "&" + URLEncoder.encode("join_method", conntype) + "=" + URLEncoder.encode(String.valueOf(joinMethod), conntype);
                postValues = postValues + "&" + URLEncoder.encode("tier_id", conntype) + "=" + URLEncoder.encode(tierID, conntype);
                postValues = postValues + "&" + URLEncoder.encode("member_id", conntype) + "=" + URLEncoder.encode(memberID, conntype);

                postValues = postValues + "&" + URLEncoder.encode("bundle_id", conntype) + "=" + URLEncoder.encode(bundleID, conntype);

                postValues = postValues + "&" + URLEncoder.encode("pns_id", conntype) + "=" + URLEncoder.encode(pnsID, conntype);

                postValues = postValues + "&" + URLEncoder.encode("download_id", conntype) + "=" + URLEncoder.encode(downloadID, conntype);
                // The full encoded body is logged at debug level.
                Timber.d("quasario post: %s", postValues);

                // A new connection is opened for each URL and released in the finally block, so a
                // failure on one URL does not carry over to the next.
                conn = (HttpURLConnection) url.openConnection();
                // Connecting may take up to 3000 ms, and each read may then wait up to
                // CommonUtil.HTTPCONNWAIT_TIMEOUT milliseconds; exceeding either throws into the
                // catch below, leaving program unchanged for this URL.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT); //milliseconds

                conn.setRequestMethod("POST");
                // Without setDoOutput(true), getOutputStream throws; the body is written as UTF-8
                // to match the charset used for encoding.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                // Closing the writer finishes the request body before getInputStream is called for
                // the reply.
                writer.close();

                // getInputStream throws for HTTP error statuses of 400 and above, so such replies
                // never reach parsing. The reply is decoded with the platform default charset,
                // which on Android is UTF-8.
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine strips line breaks, so the lines are joined with no separator: a value
                // spread over lines "ab" and "cd" arrives as "abcd".
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                asyncTaskResult = result.toString();

                Timber.d("Result: %s", asyncTaskResult);
                // A parse failure is caught and logged inside getBrowseProgramDetails, which then
                // returns null rather than throwing here.
                program = getBrowseProgramDetails(asyncTaskResult);

                os.close();
                conn.connect();

            } catch (Exception e) {
                // Any failure for this URL, from encoding through reading, is logged by message
                // only, and the loop goes on to the next URL.
                Timber.e("doInBackground: %s", e.getMessage());
            } finally {
                // Runs on success and failure alike; rd is still null here when the failure came
                // before getInputStream.
                ConnectionUtil.closeQuietly(rd);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Null when params is empty, when every request failed before parsing, or when the most
        // recent parse built nothing.
        return program;
    }

    /**
     * Runs on the UI thread with doInBackground's result. A null Program is the only failure
     * signal, so the callback gets a fixed message and not the cause, which was only logged.
     */
    @Override
    protected void onPostExecute(Program program) {
        if (callback != null) {
            if (program != null)
                callback.onSuccess(program);
            else
                callback.onError("Something went wrong...");
        }

    }

    /**
     * Performs program object instantiation upon xml parsing.
     *
     * @param result xml string from the server.
     * @return {@link Program} object.
     */
    private Program getBrowseProgramDetails(String result) {
        // Starts null and is reassigned for each info element, so with several info elements the
        // last one decides the result, even if an earlier one built a valid Program.
        Program program = null;
        if (result != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();

                Document doc = xmlParser.getDomElement(result);
                // A null document makes this call throw, and the catch below then ends parsing.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    // Only elements named info are read; a reply without any yields null.
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // A fresh list per element, whose positions follow the tags in order:
                        // index 0 holds p1 and index 24 holds p25. The parsers' get(i) calls
                        // depend on this order.
                        ArrayList<String> responselist = new ArrayList<>();
                        // Types 1 and 2 collect the same 25 tags and share CheckValidationForCard;
                        // type 3 collects p1 to p23 for CheckValidationForVoucher. Any other type
                        // reads nothing and leaves program as it was.
                        if (programType == 1) {
                            responselist.add(xmlParser.getValue(e, "p1"));
                            responselist.add(xmlParser.getValue(e, "p2"));
                            responselist.add(xmlParser.getValue(e, "p3"));
                            responselist.add(xmlParser.getValue(e, "p4"));
                            responselist.add(xmlParser.getValue(e, "p5"));
                            responselist.add(xmlParser.getValue(e, "p6"));
                            responselist.add(xmlParser.getValue(e, "p7"));

                            responselist.add(xmlParser.getValue(e, "p8"));
                            responselist.add(xmlParser.getValue(e, "p9"));
                            responselist.add(xmlParser.getValue(e, "p10"));
                            responselist.add(xmlParser.getValue(e, "p11"));
                            responselist.add(xmlParser.getValue(e, "p12"));
                            responselist.add(xmlParser.getValue(e, "p13"));
                            responselist.add(xmlParser.getValue(e, "p14"));

                            responselist.add(xmlParser.getValue(e, "p15"));
                            responselist.add(xmlParser.getValue(e, "p16"));
                            responselist.add(xmlParser.getValue(e, "p17"));
                            responselist.add(xmlParser.getValue(e, "p18"));
                            responselist.add(xmlParser.getValue(e, "p19"));
                            responselist.add(xmlParser.getValue(e, "p20"));
                            responselist.add(xmlParser.getValue(e, "p21"));

                            responselist.add(xmlParser.getValue(e, "p22"));
                            responselist.add(xmlParser.getValue(e, "p23"));
                            responselist.add(xmlParser.getValue(e, "p24"));
                            responselist.add(xmlParser.getValue(e, "p25"));
                            program = CheckValidationForCard(responselist);
                        } else if (programType == 2) {
                            responselist.add(xmlParser.getValue(e, "p1"));
                            responselist.add(xmlParser.getValue(e, "p2"));
                            responselist.add(xmlParser.getValue(e, "p3"));
                            responselist.add(xmlParser.getValue(e, "p4"));
                            responselist.add(xmlParser.getValue(e, "p5"));
                            responselist.add(xmlParser.getValue(e, "p6"));

                            responselist.add(xmlParser.getValue(e, "p7"));
                            responselist.add(xmlParser.getValue(e, "p8"));
                            responselist.add(xmlParser.getValue(e, "p9"));
                            responselist.add(xmlParser.getValue(e, "p10"));

                            responselist.add(xmlParser.getValue(e, "p11"));
                            responselist.add(xmlParser.getValue(e, "p12"));
                            responselist.add(xmlParser.getValue(e, "p13"));
                            responselist.add(xmlParser.getValue(e, "p14"));
                            responselist.add(xmlParser.getValue(e, "p15"));
                            responselist.add(xmlParser.getValue(e, "p16"));
                            responselist.add(xmlParser.getValue(e, "p17"));
                            responselist.add(xmlParser.getValue(e, "p18"));
                            responselist.add(xmlParser.getValue(e, "p19"));
                            responselist.add(xmlParser.getValue(e, "p20"));
                            responselist.add(xmlParser.getValue(e, "p21"));
                            responselist.add(xmlParser.getValue(e, "p22"));

                            responselist.add(xmlParser.getValue(e, "p23"));
                            responselist.add(xmlParser.getValue(e, "p24"));
                            responselist.add(xmlParser.getValue(e, "p25"));
                            program = CheckValidationForCard(responselist);
                        } else if (programType == 3) {
                            responselist.add(xmlParser.getValue(e, "p1"));
                            responselist.add(xmlParser.getValue(e, "p2"));
                            responselist.add(xmlParser.getValue(e, "p3"));
                            responselist.add(xmlParser.getValue(e, "p4"));
                            responselist.add(xmlParser.getValue(e, "p5"));
                            responselist.add(xmlParser.getValue(e, "p6"));

                            responselist.add(xmlParser.getValue(e, "p7"));
                            responselist.add(xmlParser.getValue(e, "p8"));
                            responselist.add(xmlParser.getValue(e, "p9"));
                            responselist.add(xmlParser.getValue(e, "p10"));

                            responselist.add(xmlParser.getValue(e, "p11"));
                            responselist.add(xmlParser.getValue(e, "p12"));
                            responselist.add(xmlParser.getValue(e, "p13"));
                            responselist.add(xmlParser.getValue(e, "p14"));
                            responselist.add(xmlParser.getValue(e, "p15"));
                            responselist.add(xmlParser.getValue(e, "p16"));
                            responselist.add(xmlParser.getValue(e, "p17"));
                            responselist.add(xmlParser.getValue(e, "p18"));
                            responselist.add(xmlParser.getValue(e, "p19"));
                            responselist.add(xmlParser.getValue(e, "p20"));
                            responselist.add(xmlParser.getValue(e, "p21"));
                            responselist.add(xmlParser.getValue(e, "p22"));

                            responselist.add(xmlParser.getValue(e, "p23"));
                            program = CheckValidationForVoucher(responselist);
                        }

                    }
                }
            } catch (Exception e) {
                // Also catches failures from both parsers, since they run inside this try. An
                // out-of-range get, a failed substring or a failed Integer.parseInt ends the loop
                // here, and program keeps what earlier info elements set, or null.
                Timber.e("getBrowseProgramDetails: %s", e.getMessage());
            }
        }

        return program;
    }


    /**
     * Performs ArrayList to Program object instantiation with card validation criteria.
     *
     * @param responseList ArrayList string from xml parsing.
     * @return {@link Program} object.
     */
    private Program CheckValidationForCard(ArrayList<String> responseList) {
        // Stays null unless the first field reads "True" in any letter case, so a reply marked
        // otherwise yields no Program and no error.
        Program program = null;

        // Only emptiness is checked, but the reads below use indexes 0 to 24, so the list must
        // hold all 25 values, as getBrowseProgramDetails supplies.
        if (responseList != null && responseList.size() > 0) {

            String isValidate;
            String strProgramList;
            String strLogo;
            String strMerchantCategory;
            String strProgramBackgroundImgPath;
            String strProgramTextColor;
            String strCountryIndex;
            String strProgramExpiryDate;
            String strProgramTitle;
            String strProgramPoints;
            String strUpgradeRequirement;
            String strTermsAndConditions;
            String strBenifits;
            String strRewardsList;
            String tier_details;
            String tier_ids;
            String prompt_details;
            String outlet;
            String outletlonglat;
            String outletcontact;
            String outletaddress;
            String outletbuilding;
            String outlethours;
            String memberIdSerialNo;
            String bundle;

            // Each raw tag value goes through splittingArrayPattern first; extractData later
            // splits the result again, and the code below picks items by position in that list.
            isValidate = StringUtil.splittingArrayPattern(responseList.get(0));
            strProgramList = StringUtil.splittingArrayPattern(responseList.get(1));
            strLogo = StringUtil.splittingArrayPattern(responseList.get(2));
            strMerchantCategory = StringUtil.splittingArrayPattern(responseList.get(3));
            strProgramBackgroundImgPath = StringUtil.splittingArrayPattern(responseList.get(4));
            strProgramTextColor = StringUtil.splittingArrayPattern(responseList.get(5));
            strCountryIndex = StringUtil.splittingArrayPattern(responseList.get(6));
            strProgramExpiryDate = StringUtil.splittingArrayPattern(responseList.get(7));
            strProgramTitle = StringUtil.splittingArrayPattern(responseList.get(8));
            strProgramPoints = StringUtil.splittingArrayPattern(responseList.get(9));
            strUpgradeRequirement = StringUtil.splittingArrayPattern(responseList.get(10));
            strTermsAndConditions = StringUtil.splittingArrayPattern(responseList.get(11));
            strBenifits = StringUtil.splittingArrayPattern(responseList.get(12));
            strRewardsList = StringUtil.splittingArrayPattern(responseList.get(13));
            tier_details = StringUtil.splittingArrayPattern(responseList.get(14));
            tier_ids = StringUtil.splittingArrayPattern(responseList.get(15));
            prompt_details = StringUtil.splittingArrayPattern(responseList.get(16));
            outlet = StringUtil.splittingArrayPattern(responseList.get(17));
            outletlonglat = StringUtil.splittingArrayPattern(responseList.get(18));
            outletcontact = StringUtil.splittingArrayPattern(responseList.get(19));
            outletaddress = StringUtil.splittingArrayPattern(responseList.get(20));
            outletbuilding = StringUtil.splittingArrayPattern(responseList.get(21));
            outlethours = StringUtil.splittingArrayPattern(responseList.get(22));
            memberIdSerialNo = StringUtil.splittingArrayPattern(responseList.get(23));
            bundle = StringUtil.splittingArrayPattern(responseList.get(24));

            // Only the first item of the validation field is compared, ignoring case, so "TRUE"
            // and "true" both pass.
            String checkValidate = StringUtil.extractData(isValidate).get(0);

            if (checkValidate.equalsIgnoreCase("True")) {
                // Several values share one field and are picked by position. The program list
                // gives merchantName, id_number, email and strWebsiteURL at 0 to 3, and the logo
                // field gives the path and then the display flag.
                String merchantName = StringUtil.extractData(strProgramList).get(0);
                String id_number = StringUtil.extractData(strProgramList).get(1);
                String email = StringUtil.extractData(strProgramList).get(2);
                String strWebsiteURL = StringUtil.extractData(strProgramList).get(3);
                String strProgramLogoPath = StringUtil.extractData(strLogo).get(0);
                String displayLogoAlways = StringUtil.extractData(strLogo).get(1);
                String strMerchantCategory_header = StringUtil.extractData(strMerchantCategory).get(0);
                String strMerchantCategory_stripe = StringUtil.extractData(strMerchantCategory).get(1);
                String ProgramBackgroundImgPath = StringUtil.extractData(strProgramBackgroundImgPath).get(0);
                String ProgramTextColor = StringUtil.extractData(strProgramTextColor).get(0);
                // The reward program id and country index passed to Program come from the reply,
                // not from the programID and countryindex fields that were sent.
                String strRewardProgramID = StringUtil.extractData(strCountryIndex).get(0);
                String countryIndex = StringUtil.extractData(strCountryIndex).get(1);
                String sro_setting = StringUtil.extractData(strCountryIndex).get(2);
                String strProgramExpiryDate_main = StringUtil.extractData(strProgramExpiryDate).get(0);
                String strProgramTitle_main = StringUtil.extractData(strProgramTitle).get(0);

                String displayTitleAlways = StringUtil.extractData(strProgramTitle).get(1);
                // The points field nests one level deeper: extractInnerData splits its first item
                // again, giving the category at 0 and the points at 1.
                String strProgramCategory = StringUtil.extractInnerData(StringUtil.extractData(strProgramPoints).get(0)).get(0);
                String strProgramPoints_main = StringUtil.extractInnerData(StringUtil.extractData(strProgramPoints).get(0)).get(1);
                String strUpgradeRequirement_main = StringUtil.extractData(strUpgradeRequirement).get(0);

                // Unlike the voucher parser, terms and benefits are taken whole with their last
                // character cut off before CommonUtil.splittingPattern, so "abcd" becomes "abc".
                // An empty value makes substring throw, which ends parsing in
                // getBrowseProgramDetails.
                String strTermsAndConditions_main = CommonUtil.splittingPattern(strTermsAndConditions.substring(0, strTermsAndConditions.length() - 1));
                String BenifitsMain = CommonUtil.splittingPattern(strBenifits.substring(0, strBenifits.length() - 1));
                // tiers
                ArrayList<String> strTierTitle = StringUtil.extractData(strRewardsList);
                // Tier titles come from the rewards field and descriptions from tier_details, each
                // as its own list. The three lists filled below from tier_ids line up with each
                // other by index.
                ArrayList<String> strTierDescription = StringUtil.extractData(tier_details);
                ArrayList<String> strTierID = new ArrayList<>();
                ArrayList<String> strTierLevel = new ArrayList<>();
                ArrayList<String> strTierReward_country = new ArrayList<>();
                // The literal "none" as the first tier item, in any case, means no tiers and
                // leaves the id, level and country lists empty; the title and description lists
                // are kept either way.
                checkValidate = StringUtil.extractData(tier_ids).get(0);
                if (!checkValidate.equalsIgnoreCase("none")) {
                    // Each tier_ids item splits into id at 0, level at 1 and reward country at 2;
                    // extractData(tier_ids) is called again on each use, including for the loop
                    // bound.
                    for (int i = 0; i < StringUtil.extractData(tier_ids).size(); i++) {
                        strTierID.add(StringUtil.extractInnerData(StringUtil.extractData(tier_ids).get(i)).get(0));
                        strTierLevel.add(StringUtil.extractInnerData(StringUtil.extractData(tier_ids).get(i)).get(1));
                        strTierReward_country.add(StringUtil.extractInnerData(StringUtil.extractData(tier_ids).get(i)).get(2));
                    }
                }
                String promptDetailsStr;

                promptDetailsStr = StringUtil.extractData(prompt_details).get(0);
                ArrayList<String> outletDetailsList = StringUtil.extractData(outlet);
                ArrayList<String> outletNameList = new ArrayList<>();
                ArrayList<String> outletIDList = new ArrayList<>();

                // This check is case-sensitive, unlike the tier check, so only a lowercase "none"
                // means no outlets. Each outlet item splits into a name at 0 and an id at 1,
                // giving two lists that line up by index.
                checkValidate = StringUtil.extractData(outlet).get(0);
                if (!checkValidate.equals("none")) {
                    for (int i = 0; i < outletDetailsList.size(); i++) {
                        ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outletDetailsList.get(i));
                        outletNameList.add(arrayDetailList.get(0));
                        outletIDList.add(arrayDetailList.get(1));
                    }
                }

                ArrayList<String> outletLonglatList = StringUtil.extractData(outletlonglat);
                ArrayList<String> outletLatitudeList = new ArrayList<>();
                ArrayList<String> outletLongitudeList = new ArrayList<>();

                // Coordinates follow the same pattern, with latitude at 0 and longitude at 1 of
                // each item. The outlet and coordinate lists are never checked against each other
                // for length.
                checkValidate = StringUtil.extractData(outletlonglat).get(0);
                if (!checkValidate.equals("none")) {
                    for (int i = 0; i < outletLonglatList.size(); i++) {
                        ArrayList<String> arrayLongLatList = StringUtil.extractInnerData(outletLonglatList.get(i));
                        outletLatitudeList.add(arrayLongLatList.get(0));
                        outletLongitudeList.add(arrayLongLatList.get(1));
                    }
                }

                // Contact, address, building and hours lists go to Program as extracted, with no
                // "none" check.
                ArrayList<String> outletContactList = StringUtil.extractData(outletcontact);

                ArrayList<String> outletAddressList = StringUtil.extractData(outletaddress);

                ArrayList<String> outletBuildingList = StringUtil.extractData(outletbuilding);

                ArrayList<String> outletHoursList = StringUtil.extractData(outlethours);

                //memberIdSerialNo
                memberIdSerialNo = StringUtil.extractData(memberIdSerialNo).get(0);
                // The first member item is split on ":". For "A7:0042" the item number is "A7" and
                // the serial is "0042"; a value without a colon leaves both empty, and any parts
                // after a second colon are ignored.
                String[] memberIdSerialNoList = memberIdSerialNo.split(":");
                String mItemNumber = "";
                String mSerialNumber = "";
                if (memberIdSerialNoList.length > 1) {
                    mItemNumber = memberIdSerialNoList[0];
                    mSerialNumber = memberIdSerialNoList[1];
                }

                ArrayList<String> strProgramBundle_type = StringUtil.extractData(bundle);

                // Card programs are always created with new set, voucher stripe unset and news
                // voucher flag "0".
                boolean mIsNew = true;
                boolean mVoucherStripe = false;
                String mNewsVoucherFlag = "0";

                // The join date is derived from the raw first tag value, before
                // splittingArrayPattern, not from the split validation field.
                String join_date = CommonUtil.getServerTime(responseList.get(0));
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, id_number, email, strWebsiteURL,
                        strProgramLogoPath, displayLogoAlways, strMerchantCategory_header, strMerchantCategory_stripe,
                        ProgramBackgroundImgPath, ProgramTextColor, strRewardProgramID, programType, countryIndex, sro_setting,
                        strProgramExpiryDate_main, strProgramTitle_main, displayTitleAlways,
                        strProgramCategory, strProgramPoints_main, strUpgradeRequirement_main,
                        strTermsAndConditions_main, BenifitsMain, strTierTitle, strTierDescription, strTierID, strTierLevel,
                        strTierReward_country, promptDetailsStr, outletIDList, outletNameList, outletLatitudeList, outletLongitudeList,
                        outletContactList, outletAddressList, outletBuildingList, outletHoursList, mItemNumber, strProgramBundle_type,
                        mIsNew, mVoucherStripe, join_date, paidFlag, mNewsVoucherFlag);
                // The serial number is set after construction because the constructor slot that
                // takes the serial number in the voucher parser takes the item number here.
                program.setSerialNumber(mSerialNumber);

                // The raw tier and outlet strings are stored as well, alongside the lists derived
                // from them.
                program.setRewardsArrayStringData(strRewardsList, tier_details, tier_ids);
                program.setOutletArrayStringData(outlet, outletlonglat, outletcontact, outletaddress, outletbuilding, outlethours);
            }
        }

        return program;
    }

    /**
     * Performs ArrayList to Program object instantiation with Voucher validation criteria.
     *
     * @param responseList ArrayList string from xml parsing.
     * @return {@link Program} object.
     */
    private Program CheckValidationForVoucher(ArrayList<String> responseList) {
        String strValidate;
        String strProgramList;
        String strLogo;
        String strMerchantCategory;
        String strProgramBackgroundImgPath;
        String strProgramTextColor;
        String strCountryIndex;
        String strProgramExpiryDate;
        String strProgramTitle;
        String strProgramPoints;
        String strTermsAndConditions;
        String strBenifits;
        String voucher_desc;
        String prompt_details;
        String outlet;
        String outletlonglat;
        String outletcontact;
        String outletaddress;
        String outletbuilding;
        String outlethours;
        String voucher_serial_number;
        String voucher_bundle_type;
        String voucher_manual_redemption;

        // Unlike the card parser, a null or empty list returns null directly from the else branch;
        // the caller sees the same null either way.
        Program program = null;
        if (responseList != null && responseList.size() > 0) {
            // The layout differs from the card layout after index 9: there is no upgrade
            // requirement field, so terms and benefits sit at 10 and 11 and the voucher
            // description at 12. The list must hold 23 values, indexes 0 to 22.
            strValidate = StringUtil.splittingArrayPattern(responseList.get(0));
            strProgramList = StringUtil.splittingArrayPattern(responseList.get(1));
            strLogo = StringUtil.splittingArrayPattern(responseList.get(2));
            strMerchantCategory = StringUtil.splittingArrayPattern(responseList.get(3));
            strProgramBackgroundImgPath = StringUtil.splittingArrayPattern(responseList.get(4));
            strProgramTextColor = StringUtil.splittingArrayPattern(responseList.get(5));
            strCountryIndex = StringUtil.splittingArrayPattern(responseList.get(6));
            strProgramExpiryDate = StringUtil.splittingArrayPattern(responseList.get(7));
            strProgramTitle = StringUtil.splittingArrayPattern(responseList.get(8));
            strProgramPoints = StringUtil.splittingArrayPattern(responseList.get(9));
            strTermsAndConditions = StringUtil.splittingArrayPattern(responseList.get(10));
            strBenifits = StringUtil.splittingArrayPattern(responseList.get(11));
            voucher_desc = StringUtil.splittingArrayPattern(responseList.get(12));
            prompt_details = StringUtil.splittingArrayPattern(responseList.get(13));
            outlet = StringUtil.splittingArrayPattern(responseList.get(14));
            outletlonglat = StringUtil.splittingArrayPattern(responseList.get(15));
            outletcontact = StringUtil.splittingArrayPattern(responseList.get(16));
            outletaddress = StringUtil.splittingArrayPattern(responseList.get(17));
            outletbuilding = StringUtil.splittingArrayPattern(responseList.get(18));
            outlethours = StringUtil.splittingArrayPattern(responseList.get(19));
            voucher_serial_number = StringUtil.splittingArrayPattern(responseList.get(20));
            voucher_bundle_type = StringUtil.splittingArrayPattern(responseList.get(21));
            voucher_manual_redemption = StringUtil.splittingArrayPattern(responseList.get(22));

            // As for cards, only a first item equal to "True" in any case lets a Program be built.
            String checkValidate = StringUtil.extractData(strValidate).get(0);
            if (checkValidate.equalsIgnoreCase("True")) {
                String merchantName = StringUtil.extractData(strProgramList).get(0);
                String id_number = StringUtil.extractData(strProgramList).get(1);
                String email = StringUtil.extractData(strProgramList).get(2);
                String strWebsiteURL = StringUtil.extractData(strProgramList).get(3);
                String strProgramLogoPath = StringUtil.extractData(strLogo).get(0);
                String displayLogoAlways = StringUtil.extractData(strLogo).get(1);
                String strMerchantCategory_header = StringUtil.extractData(strMerchantCategory).get(0);
                String strMerchantCategory_stripe = StringUtil.extractData(strMerchantCategory).get(1);
                String ProgramBackgroundImgPath = StringUtil.extractData(strProgramBackgroundImgPath).get(0);
                String ProgramTextColor = StringUtil.extractData(strProgramTextColor).get(0);
                String strRewardProgramID = StringUtil.extractData(strCountryIndex).get(0);
                String countryIndex = StringUtil.extractData(strCountryIndex).get(1);
                String sro_setting = StringUtil.extractData(strCountryIndex).get(2); //sro-setting
                String strProgramExpiryDate_main = StringUtil.extractData(strProgramExpiryDate).get(0);
                String strProgramTitle_main = StringUtil.extractData(strProgramTitle).get(0);
                String displayTitleAlways = StringUtil.extractData(strProgramTitle).get(1);
                String strProgramCategory = StringUtil.extractInnerData(StringUtil.extractData(strProgramPoints).get(0)).get(0);
                String strProgramPoints_main = StringUtil.extractInnerData(StringUtil.extractData(strProgramPoints).get(0)).get(1);

                // Terms, benefits and description take only the first extracted item, with no
                // trimming of a last character as in the card parser.
                String strTermsAndConditions_main = StringUtil.extractData(strTermsAndConditions).get(0);
                String BenifitsMain = StringUtil.extractData(strBenifits).get(0);
                String voucher_desc_string = StringUtil.extractData(voucher_desc).get(0);
                String promptDetailsStr = StringUtil.extractData(prompt_details).get(0);
                ArrayList<String> outletDetailsList = StringUtil.extractData(outlet);
                ArrayList<String> outletNameList = new ArrayList<>();
                ArrayList<String> outletIDList = new ArrayList<>();

                // Outlet and coordinate lists are built exactly as in the card parser, with the
                // same case-sensitive "none" check.
                checkValidate = StringUtil.extractData(outlet).get(0);
                if (!checkValidate.equals("none")) {
                    for (int i = 0; i < outletDetailsList.size(); i++) {
                        ArrayList<String> arrayDetailList = StringUtil.extractInnerData(outletDetailsList.get(i));
                        outletNameList.add(arrayDetailList.get(0));
                        outletIDList.add(arrayDetailList.get(1));
                    }
                }

                ArrayList<String> outletLonglatList;

                outletLonglatList = StringUtil.extractData(outletlonglat);

                ArrayList<String> outletLatitudeList = new ArrayList<>();
                ArrayList<String> outletLongitudeList = new ArrayList<>();

                checkValidate = StringUtil.extractData(outletlonglat).get(0);
                if (!checkValidate.equals("none")) {
                    for (int i = 0; i < outletLonglatList.size(); i++) {
                        ArrayList<String> arrayLongLatList = StringUtil.extractInnerData(outletLonglatList.get(i));
                        outletLatitudeList.add(arrayLongLatList.get(0));
                        outletLongitudeList.add(arrayLongLatList.get(1));
                    }
                }

                ArrayList<String> outletContactList = StringUtil.extractData(outletcontact);

                ArrayList<String> outletAddressList = StringUtil.extractData(outletaddress);

                ArrayList<String> outletBuildingList = StringUtil.extractData(outletbuilding);

                ArrayList<String> outletHoursList = StringUtil.extractData(outlethours);

                String mSerialNumber;
                // The serial number is the whole first item of its field; it is not split on ":"
                // as it is for cards.
                mSerialNumber = StringUtil.extractData(voucher_serial_number).get(0);

                ArrayList<String> strProgramBundle_type = StringUtil.extractData(voucher_bundle_type);
                String join_date = CommonUtil.getServerTime(responseList.get(0));
                // Stays 0 when checkEmptyNullNone accepts the value. Otherwise the text must be a
                // whole number: "1" gives 1, while "1.0" makes parseInt throw and ends parsing in
                // getBrowseProgramDetails.
                int immediateRedeemValue = 0;

                if (!StringUtil.checkEmptyNullNone(StringUtil.extractData(voucher_manual_redemption).get(0))) {
                    String imRedeem = StringUtil.extractData(voucher_manual_redemption).get(0);
                    immediateRedeemValue = Integer.parseInt(imRedeem);
                }
                // Voucher programs always get new true, stripe false and flag "0", and no tier
                // data.
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), merchantName, id_number, email, strWebsiteURL,
                        strProgramLogoPath, displayLogoAlways, strMerchantCategory_header, strMerchantCategory_stripe,
                        ProgramBackgroundImgPath, ProgramTextColor, strRewardProgramID, programType, countryIndex, sro_setting,
                        strProgramExpiryDate_main, strProgramTitle_main, displayTitleAlways,
                        strProgramCategory, strProgramPoints_main, strTermsAndConditions_main,
                        BenifitsMain, voucher_desc_string,
                        promptDetailsStr, outletIDList, outletNameList, outletLatitudeList, outletLongitudeList,
                        outletContactList, outletAddressList, outletBuildingList, outletHoursList,
                        mSerialNumber, strProgramBundle_type,
                        true, false, join_date, paidFlag, "0");
                // Only the raw outlet strings are stored, since vouchers carry no tier strings;
                // setManual then takes the redemption number parsed above.
                program.setOutletArrayStringData(outlet, outletlonglat, outletcontact, outletaddress, outletbuilding, outlethours);
                program.setManual(immediateRedeemValue);
            }
        } else {
            return null;
        }

        return program;
    }

    /**
     * Result handler for the task. onPostExecute calls exactly one of its methods when the task
     * finishes, and neither when the task was created without a callback.
     */
    public interface Callback {
        /**
         * Gets the Program from the last parse that ran; not called when that result is null.
         */
        void onSuccess(Program program);

        /**
         * Gets only the fixed message; the cause was only logged.
         */
        void onError(String message);
    }

}
