/*
 * Sends a form-encoded POST for one receipt-history action to each URL given to execute and
 * returns the last response body read. The constructor used supplies the extra fields for the
 * request: a page number for action 1, a receipt ID for actions 2 to 4, and a receipt ID plus
 * report contents for action 5. The caller then passes the returned XML to getReceiptHistoryList
 * for action 1, or to getReceiptHistoryStatus for actions 2 to 5. Both methods read the numbered
 * child values of each "info" element in the order that the matching private converter expects.
 * The parsed results are kept in instance fields, so a parse that matches nothing returns whatever
 * those fields already hold.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.ReceiptHistory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class ReceiptHistoryAsyncTask extends AsyncTask<String, Void, String> {

    private String TAG = ReceiptHistoryAsyncTask.class.getSimpleName();
    private int EnableThisLog = 1;
    private String countryindex;
    private int actionEvent;
    private String merchantID;
    private String programID;
    private String memberID;
    /**
     * Sent as history_page only when actionEvent is 1; only the first constructor sets it, and
     * otherwise it keeps its default of 0.
     */
    private int historyPage;
    /**
     * Sent as receipt_id for actions 2 to 5; the first constructor leaves it null.
     */
    private String receiptID;
    /**
     * Sent as report_contents only for action 5; only the third constructor sets it.
     */
    private String reportContents;
    /**
     * Last response body read; it stays null until a request gets as far as reading its reply.
     */
    private String AsyncTaskResult;

    /**
     * Starts as an empty list, so getReceiptHistoryList returns an empty, non-null list when
     * nothing has been parsed; each matching info element replaces it rather than adding to it.
     */
    private ArrayList<ReceiptHistory> taskHistoryListResult = new ArrayList<>();
    /**
     * Same replace-on-match rule as the history list, filled by getReceiptHistoryStatus with one
     * converter's ordered values.
     */
    private ArrayList<String> taskResult = new ArrayList<>();

    /**
     * Listing constructor, paired with action 1; history_page carries pageNo, and receiptID and
     * reportContents stay null.
     */
    public ReceiptHistoryAsyncTask(String countryindex, int actionEvent, String merchantID, String programID,
                                   String memberID, int pageNo) {

        this.countryindex = countryindex;

        this.actionEvent = actionEvent;

        this.merchantID = merchantID;

        this.programID = programID;

        this.memberID = memberID;

        this.historyPage = pageNo;

    }

    /**
     * Single-receipt constructor for actions 2 to 4, which add receipt_id to the form.
     */
    public ReceiptHistoryAsyncTask(String countryindex, int actionEvent, String merchantID, String programID,
                                   String memberID, String receiptID) {

        this.countryindex = countryindex;

        this.actionEvent = actionEvent;

        this.merchantID = merchantID;

        this.programID = programID;

        this.memberID = memberID;

        this.receiptID = receiptID;

    }

    /**
     * Constructor for action 5, the only action that also sends report_contents.
     */
    public ReceiptHistoryAsyncTask(String countryindex, int actionEvent, String merchantID, String programID,
                                   String memberID, String receiptID, String reportContents) {

        this.countryindex = countryindex;

        this.actionEvent = actionEvent;

        this.merchantID = merchantID;

        this.programID = programID;

        this.memberID = memberID;

        this.receiptID = receiptID;

        this.reportContents = reportContents;

    }

    protected void onPreExecute() {

    }

    /**
     * Builds the same form body for every URL and posts it to each in turn; the loop keeps only
     * the most recent reply, so with two URLs the second body replaces the first.
     */
    protected String doInBackground(String... urls) {

        // Charset name used for every URLEncoder call, so each key and value is percent-encoded as
        // UTF-8 bytes, e.g. a space becomes "+".
        String conntype = "UTF-8";

        for (String link : urls) {

            HttpURLConnection conn = null;
            OutputStream os = null;
            BufferedReader reader = null;

            try {

                URL url = new URL(link);

                // The first block of fields is the same for every action: fixed numeric codes plus
                // device, version and consumer values read from CommonUtil at call time.
                String postValues =
                        URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(countryindex, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode(String.valueOf(actionEvent), conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("merchant_id", conntype) + "=" + URLEncoder.encode(merchantID, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);

                postValues = postValues +
                        "&" + URLEncoder.encode("member_id", conntype) + "=" + URLEncoder.encode(memberID, conntype);

                // Adds the fields that depend on the action; actions 2, 3 and 4 each add the same
                // single receipt_id, and any actionEvent outside 1 to 5 sends only the common
                // fields.
                if (actionEvent == 1) {

                    postValues = postValues +
                            "&" + URLEncoder.encode("history_page", conntype) + "=" + URLEncoder.encode(String.valueOf(historyPage), conntype);

                } else if (actionEvent == 2) {

                    postValues = postValues +
                            "&" + URLEncoder.encode("receipt_id", conntype) + "=" + URLEncoder.encode(receiptID, conntype);

                } else if (actionEvent == 3) {

                    postValues = postValues +
                            "&" + URLEncoder.encode("receipt_id", conntype) + "=" + URLEncoder.encode(receiptID, conntype);

                } else if (actionEvent == 4) {

                    postValues = postValues +
                            "&" + URLEncoder.encode("receipt_id", conntype) + "=" + URLEncoder.encode(receiptID, conntype);

                } else if (actionEvent == 5) {

                    postValues = postValues +
                            "&" + URLEncoder.encode("receipt_id", conntype) + "=" + URLEncoder.encode(receiptID, conntype);

                    postValues = postValues +
                            "&" + URLEncoder.encode("report_contents", conntype) + "=" + URLEncoder.encode(reportContents, conntype);
                }

                // Logs the full encoded body at debug level before it is sent.
                Timber.d(postValues);

                conn = (HttpURLConnection) url.openConnection();

                // Connect timeout is 3000 ms, or 3 seconds, while the read timeout comes from
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                conn.setConnectTimeout(3000);

                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);

                conn.setRequestMethod("POST");

                // Output must be enabled before getOutputStream, or the connection refuses to give
                // a stream for the request body.
                conn.setDoOutput(true);

                os = conn.getOutputStream();

                // Writes the already-encoded ASCII form text as UTF-8, matching the charset used
                // by URLEncoder.
                BufferedWriter writer =
                        new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(postValues);

                // Flushing and closing before getInputStream makes sure the whole body has been
                // sent before the reply is read.
                writer.flush();

                writer.close();

                // The reply is decoded with the platform default charset, since no charset is
                // given to InputStreamReader.
                reader =
                        new BufferedReader(new InputStreamReader((conn.getInputStream())));

                StringBuilder response = new StringBuilder();

                //To read the server response
                String line;

                // readLine strips line terminators, so a reply of "<a>\n</a>" is stored as
                // "<a></a>"; XML that is split across lines still parses, but newlines inside text
                // values are lost.
                while ((line = reader.readLine()) != null) {

                    response.append(line);
                }

                AsyncTaskResult = response.toString();

                Timber.d(AsyncTaskResult);

                os.close();

                conn.connect();

            } catch (MalformedURLException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                ConnectionUtil.closeQuietly(reader);

                ConnectionUtil.closeQuietly(os);

                if (conn != null) {

                    conn.disconnect();
                }
            }

        }
        // Null when no request read a reply; otherwise the body from the last URL that answered.
        return AsyncTaskResult;
    }

    protected void onPostExecute(String result) {



    }

    protected void onCancelled() {

        super.onCancelled();
    }

    /**
     * Turns an action-1 reply into ReceiptHistory rows. It returns the field list, so on a null
     * string, a parse error or any other actionEvent, it returns the previous value, which starts
     * out empty.
     */
    public ArrayList<ReceiptHistory> getReceiptHistoryList(String xmlString) {

        if (xmlString != null) {

            try {

                XmlParser xmlParser = XmlParser.getInstance();

                Document doc = xmlParser.getDomElement(xmlString);

                // If getDomElement yields null, calling toString throws a NullPointerException,
                // and the handler below catches it.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {

                    // Every element named "info" is handled, and values are read from it by the
                    // numbered child tags.
                    NodeList nl = doc.getElementsByTagName("info");

                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);

                        ArrayList<String> responselist = new ArrayList<>();

                        String xmlString_ = xmlParser.getValue(e, "info");

                        CommonUtil.splittingPattern(xmlString_);

                        if (actionEvent == 1) {

                            // The order of p1 to p6 is fixed: CheckValidationAction1 reads index 0
                            // as outlet name, then status, points, receipt date, receipt number
                            // and receipt ID.
                            responselist.add(xmlParser.getValue(e, "p1"));

                            responselist.add(xmlParser.getValue(e, "p2"));

                            responselist.add(xmlParser.getValue(e, "p3"));

                            responselist.add(xmlParser.getValue(e, "p4"));

                            responselist.add(xmlParser.getValue(e, "p5"));

                            responselist.add(xmlParser.getValue(e, "p6"));

                            // Replaces the field, so with several info elements only the rows from
                            // the last one are returned.
                            taskHistoryListResult = CheckValidationAction1(responselist);
                        }

                    }
                }

            } catch (NullPointerException e) {

                // Parse or conversion failures are logged and the loop stops; the list built
                // before the failure, if any, is returned.
                Timber.e(e, "Could not parse receipt history reply");

            } catch (Exception e) {

                Timber.e(e, "Could not parse receipt history reply");

            }

        }

        return taskHistoryListResult;
    }

    /**
     * Turns a reply for actions 2 to 5 into a flat list of strings. The action decides how many
     * numbered values are read (7, 5, 9 or 2) and which converter gives them their order; a null
     * string or an unmatched action returns the previous list.
     */
    public ArrayList<String> getReceiptHistoryStatus(String xmlString) {

        if (xmlString != null) {

            try {

                XmlParser xmlParser = XmlParser.getInstance();

                Document doc = xmlParser.getDomElement(xmlString);

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {

                    NodeList nl = doc.getElementsByTagName("info");

                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);

                        ArrayList<String> responselist = new ArrayList<>();

                        String xmlString_ = xmlParser.getValue(e, "info");

                        CommonUtil.splittingPattern(xmlString_);

                        // Each branch must read exactly as many tags as its converter indexes, or
                        // that converter throws IndexOutOfBoundsException, which is swallowed
                        // below.
                        if (actionEvent == 2) {

                            responselist.add(xmlParser.getValue(e, "p1"));

                            responselist.add(xmlParser.getValue(e, "p2"));

                            responselist.add(xmlParser.getValue(e, "p3"));

                            responselist.add(xmlParser.getValue(e, "p4"));

                            responselist.add(xmlParser.getValue(e, "p5"));

                            responselist.add(xmlParser.getValue(e, "p6"));

                            responselist.add(xmlParser.getValue(e, "p7"));

                            taskResult = CheckValidationAction2(responselist);

                        } else if (actionEvent == 3) {

                            responselist.add(xmlParser.getValue(e, "p1"));

                            responselist.add(xmlParser.getValue(e, "p2"));

                            responselist.add(xmlParser.getValue(e, "p3"));

                            responselist.add(xmlParser.getValue(e, "p4"));

                            responselist.add(xmlParser.getValue(e, "p5"));

                            taskResult = CheckValidationAction3(responselist);

                        } else if (actionEvent == 4) {

                            responselist.add(xmlParser.getValue(e, "p1"));

                            responselist.add(xmlParser.getValue(e, "p2"));

                            responselist.add(xmlParser.getValue(e, "p3"));

                            responselist.add(xmlParser.getValue(e, "p4"));

                            responselist.add(xmlParser.getValue(e, "p5"));

                            responselist.add(xmlParser.getValue(e, "p6"));

                            responselist.add(xmlParser.getValue(e, "p7"));

                            responselist.add(xmlParser.getValue(e, "p8"));

                            responselist.add(xmlParser.getValue(e, "p9"));

                            taskResult = CheckValidationAction4(responselist);

                        } else if (actionEvent == 5) {

                            responselist.add(xmlParser.getValue(e, "p1"));

                            responselist.add(xmlParser.getValue(e, "p2"));

                            taskResult = CheckValidationAction5(responselist);

                        }

                    }
                }

            } catch (NullPointerException e) {

            } catch (Exception e) {

            }

        }

        return taskResult;
    }

    /**
     * Treats each numbered value as a parallel column: each value is normalised with
     * splittingArrayPattern and turned into a list by extractData, and row i takes element i from
     * every list.
     */
    private ArrayList<ReceiptHistory> CheckValidationAction1(ArrayList<String> responselist) {

        ArrayList<ReceiptHistory> newList = new ArrayList<>();

        String p1 = StringUtil.splittingArrayPattern(responselist.get(0));

        String p2 = StringUtil.splittingArrayPattern(responselist.get(1));

        String p3 = StringUtil.splittingArrayPattern(responselist.get(2));

        String p4 = StringUtil.splittingArrayPattern(responselist.get(3));

        String p5 = StringUtil.splittingArrayPattern(responselist.get(4));

        String p6 = StringUtil.splittingArrayPattern(responselist.get(5));


        ArrayList<String> outletName = StringUtil.extractData(p1);

        ArrayList<String> status = StringUtil.extractData(p2);

        ArrayList<String> points = StringUtil.extractData(p3);

        ArrayList<String> receiptDate = StringUtil.extractData(p4);

        ArrayList<String> receiptNo = StringUtil.extractData(p5);

        ArrayList<String> receiptID = StringUtil.extractData(p6);


        // The outletName count sets the row count; if it is 3 and any other list has only 2
        // entries, reading index 2 throws, and the caller keeps its previous list.
        for (int i = 0; i < outletName.size(); i++) {

            // Status is trimmed before parsing, so " 2 " becomes 2; a value that is not numeric
            // throws NumberFormatException, which reaches the caller's catch.
            ReceiptHistory info = new ReceiptHistory(outletName.get(i), Integer.parseInt(status.get(i).trim()),
                    points.get(i), receiptDate.get(i), receiptNo.get(i), receiptID.get(i));

            newList.add(info);
        }


        return newList;
    }

    /**
     * Action 2 result in fixed order: submission date, outlet name, decline date, receipt date,
     * receipt number, rejecting reason and image URL, taking only the first entry from each
     * extracted list.
     */
    private ArrayList<String> CheckValidationAction2(ArrayList<String> responselist) {

        ArrayList<String> newList = new ArrayList<>();

        String p1 = StringUtil.splittingArrayPattern(responselist.get(0));

        String p2 = StringUtil.splittingArrayPattern(responselist.get(1));

        String p3 = StringUtil.splittingArrayPattern(responselist.get(2));

        String p4 = StringUtil.splittingArrayPattern(responselist.get(3));

        String p5 = StringUtil.splittingArrayPattern(responselist.get(4));

        String p6 = StringUtil.splittingArrayPattern(responselist.get(5));

        String p7 = StringUtil.splittingArrayPattern(responselist.get(6));


        ArrayList<String> receiptSubmissionDate = StringUtil.extractData(p1);

        ArrayList<String> outletName = StringUtil.extractData(p2);

        ArrayList<String> declineDate = StringUtil.extractData(p3);

        ArrayList<String> receiptDate = StringUtil.extractData(p4);

        ArrayList<String> receiptNo = StringUtil.extractData(p5);

        ArrayList<String> rejectingReason = StringUtil.extractData(p6);

        ArrayList<String> imageURL = StringUtil.extractData(p7);


        // Callers read these by position, so the add order is the contract; an empty extracted
        // list throws here.
        newList.add(receiptSubmissionDate.get(0));

        newList.add(outletName.get(0));

        newList.add(declineDate.get(0));

        newList.add(receiptDate.get(0));

        newList.add(receiptNo.get(0));

        newList.add(rejectingReason.get(0));

        newList.add(imageURL.get(0));


        return newList;
    }

    /**
     * Action 3 result in fixed order: submission date, outlet name, receipt date, receipt number
     * and rejecting reason, using the first entry of each.
     */
    private ArrayList<String> CheckValidationAction3(ArrayList<String> responselist) {

        ArrayList<String> newList = new ArrayList<>();

        String p1 = StringUtil.splittingArrayPattern(responselist.get(0));

        String p2 = StringUtil.splittingArrayPattern(responselist.get(1));

        String p3 = StringUtil.splittingArrayPattern(responselist.get(2));

        String p4 = StringUtil.splittingArrayPattern(responselist.get(3));

        String p5 = StringUtil.splittingArrayPattern(responselist.get(4));


        ArrayList<String> receiptSubmissionDate = StringUtil.extractData(p1);

        ArrayList<String> outletName = StringUtil.extractData(p2);

        ArrayList<String> receiptDate = StringUtil.extractData(p3);

        ArrayList<String> receiptNo = StringUtil.extractData(p4);

        ArrayList<String> rejectingReason = StringUtil.extractData(p5);


        // Unlike action 2, there is no decline date, so index 2 here is the receipt date, not the
        // third field of the action-2 list.
        newList.add(receiptSubmissionDate.get(0));

        newList.add(outletName.get(0));

        newList.add(receiptDate.get(0));

        newList.add(receiptNo.get(0));

        newList.add(rejectingReason.get(0));


        return newList;
    }

    /**
     * Action 4 result in fixed order: submission date, outlet name, successful date, receipt date,
     * receipt number, total amount, credited points, credited date and image URL.
     */
    private ArrayList<String> CheckValidationAction4(ArrayList<String> responselist) {

        ArrayList<String> newList = new ArrayList<>();

        String p1 = StringUtil.splittingArrayPattern(responselist.get(0));

        String p2 = StringUtil.splittingArrayPattern(responselist.get(1));

        String p3 = StringUtil.splittingArrayPattern(responselist.get(2));

        String p4 = StringUtil.splittingArrayPattern(responselist.get(3));

        String p5 = StringUtil.splittingArrayPattern(responselist.get(4));

        String p6 = StringUtil.splittingArrayPattern(responselist.get(5));

        String p7 = StringUtil.splittingArrayPattern(responselist.get(6));

        String p8 = StringUtil.splittingArrayPattern(responselist.get(7));

        String p9 = StringUtil.splittingArrayPattern(responselist.get(8));


        ArrayList<String> receiptSubmissionDate = StringUtil.extractData(p1);

        ArrayList<String> outletName = StringUtil.extractData(p2);

        ArrayList<String> successfulDate = StringUtil.extractData(p3);

        ArrayList<String> receiptDate = StringUtil.extractData(p4);

        ArrayList<String> receiptNo = StringUtil.extractData(p5);

        ArrayList<String> totalAmount = StringUtil.extractData(p6);

        ArrayList<String> creditedPoints = StringUtil.extractData(p7);

        ArrayList<String> creditedDate = StringUtil.extractData(p8);

        ArrayList<String> imageURL = StringUtil.extractData(p9);


        // Nine values, each the first entry of its extracted list, in the same order as tags p1 to
        // p9.
        newList.add(receiptSubmissionDate.get(0));

        newList.add(outletName.get(0));

        newList.add(successfulDate.get(0));

        newList.add(receiptDate.get(0));

        newList.add(receiptNo.get(0));

        newList.add(totalAmount.get(0));

        newList.add(creditedPoints.get(0));

        newList.add(creditedDate.get(0));

        newList.add(imageURL.get(0));


        return newList;
    }

    /**
     * Action 5 result has two values: index 0 is the status and index 1 is the prompt message,
     * each the first entry of its extracted list.
     */
    private ArrayList<String> CheckValidationAction5(ArrayList<String> responselist) {

        ArrayList<String> newList = new ArrayList<>();

        String p1 = StringUtil.splittingArrayPattern(responselist.get(0));

        String p2 = StringUtil.splittingArrayPattern(responselist.get(1));


        ArrayList<String> status = StringUtil.extractData(p1);

        ArrayList<String> promptMessage = StringUtil.extractData(p2);


        // If either extracted list is empty, get(0) throws, and getReceiptHistoryStatus silently
        // keeps its previous result.
        newList.add(status.get(0));

        newList.add(promptMessage.get(0));


        return newList;
    }
}
