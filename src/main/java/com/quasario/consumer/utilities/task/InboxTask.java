/*
 * Loads one page of the inbox message list from a server and delivers it to a listener. For each
 * URL given to execute(), doInBackground posts the device values, country index and page number as
 * a URL-encoded form and reads the reply. getInboxList then hands the p1 to p13 fields of each
 * "info" element to validation. validation splits each field into a parallel list and builds one
 * Inbox for each position, and it also stores the total inbox count in CommonUtil.inboxCount.
 * onPostExecute passes the list to onSuccess, or calls onFailure when the result is null.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.Inbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The result is a list of Inbox objects, which may be empty, or null when fetching or parsing
 * fails.
 */
public class InboxTask extends AsyncTask<String, Void, List<Inbox>> {

    /**
     * This field and pagenumber are set only in the constructor and sent with every request.
     */
    private int countryindex;
    private int pagenumber;
    private final InboxListener listener;

    public InboxTask(int countryIndex, int pageNumber, InboxListener listener) {

        this.listener = listener;
        this.countryindex = countryIndex;
        this.pagenumber = pageNumber;
    }

    @Override
    protected List<Inbox> doInBackground(String... args) {

        // With several URLs, each successful parse replaces this value. A failure before parsing
        // keeps the previous URL's list.
        List<Inbox> inboxes = null;
        String conntype = "UTF-8";
        // Each URL gets its own connection, and any failure is logged without stopping the loop.
        for (String strings : args) {

            HttpURLConnection conn = null;
            try {

                URL url = new URL(strings);
                // device_type is always 2, and the application type and language id are always 1.
                // Every key and value is URL-encoded as UTF-8.
                String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postValues += "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(countryindex), conntype);
                postValues += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                // The page number is the only field that selects which slice of the inbox the
                // server returns.
                postValues += "&" + URLEncoder.encode("page_number", conntype) + "=" + URLEncoder.encode(String.valueOf(pagenumber), conntype);

                Timber.d(postValues);

                conn = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 3000 ms, while the read timeout comes from
                // CommonUtil.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // Output must be enabled so the form can be written as the POST body.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                writer.close();

                // Asking for the input stream sends the request, and an HTTP error status throws
                // here.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Line breaks are dropped, so the reply reaches the parser as one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String asyncTaskResult = sb.toString();
                Timber.d(asyncTaskResult);

                inboxes = getInboxList(asyncTaskResult);

                reader.close();
                os.close();
                conn.connect();


            } catch (Exception ex) {
                // Failures are logged and the loop moves on to the next URL.
                Timber.e("doInBackground: %s", ex.getMessage());
            } finally {
                // Disconnecting in finally releases the connection whether or not the request
                // succeeded.
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        return inboxes;
    }

    /**
     * This runs on the main thread, and nothing happens when no listener was given.
     */
    @Override
    protected void onPostExecute(List<Inbox> result) {

        if (listener != null) {

            // An empty list counts as success. Only null leads to onFailure.
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFailure("Something went wrong...");
            }

        }

    }

    /**
     * Values are added in p1 to p13 order because validation reads them by position.
     */
    private List<Inbox> getInboxList(String result) {

        List<Inbox> inboxList = null;


        if (result != null) {

            try {

                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // A null document from the parser throws on toString, and the catch returns
                // whatever had already been parsed.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    // Each "info" element replaces the list built from the previous one, so only
                    // the last element's list is returned.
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

                        inboxList = validation(responselist);
                    }
                }

            } catch (Exception ex) {
                // A failure inside validation leaves inboxList at its prior value, which is null
                // on the first element.
                Timber.e("getInboxList: %s", ex.getMessage());
            }

        }

        return inboxList;
    }

    /**
     * Each of the thirteen fields is normalized, then split into a list by extractData. The lists
     * are parallel, so item i of every list describes message i.
     */
    private List<Inbox> validation(ArrayList<String> list){

        List<Inbox> inboxes = null;

        if (list != null && list.size() > 0){

            String p1 = list.get(0);
            String p2 = list.get(1);
            String p3 = list.get(2);
            String p4 = list.get(3);
            String p5 = list.get(4);
            String p6 = list.get(5);
            String p7 = list.get(6);
            String p8 = list.get(7);
            String p9 = list.get(8);
            String p10 = list.get(9);
            String p11 = list.get(10);
            String p12 = list.get(11);
            String p13 = list.get(12);

            //Conversion
            p1 = StringUtil.splittingArrayPattern(p1);
            p2 = StringUtil.splittingArrayPattern(p2);
            p3 = StringUtil.splittingArrayPattern(p3);
            p4 = StringUtil.splittingArrayPattern(p4);
            p5 = StringUtil.splittingArrayPattern(p5);
            p6 = StringUtil.splittingArrayPattern(p6);
            p7 = StringUtil.splittingArrayPattern(p7);
            p8 = StringUtil.splittingArrayPattern(p8);
            p9 = StringUtil.splittingArrayPattern(p9);
            p10 = StringUtil.splittingArrayPattern(p10);
            p11 = StringUtil.splittingArrayPattern(p11);
            p12 = StringUtil.splittingArrayPattern(p12);
            p13 = StringUtil.splittingArrayPattern(p13);

            //Extract
            List<String> merchantID = StringUtil.extractData(p1);
            List<String> merchantName = StringUtil.extractData(p2);
            List<String> merchantLogoURL = StringUtil.extractData(p3);
            List<String> messageTitle = StringUtil.extractData(p4);
            List<String> messageId = StringUtil.extractData(p5);
            List<String> messageSendDate = StringUtil.extractData(p6);
            List<String> readStatus = StringUtil.extractData(p7);
            List<String> messageType = StringUtil.extractData(p8);
            List<String> downloadVoucherFormat = StringUtil.extractData(p9);
            List<String> validUntil = StringUtil.extractData(p10);
            List<String> countryIndex = StringUtil.extractData(p11);
            List<String> messageSubType = StringUtil.extractData(p12);
            List<String> inboxCount = StringUtil.extractData(p13);

            inboxes = new ArrayList<>();

            // A first message id of "none", in any letter case, means the inbox page is empty. The
            // result is then an immutable empty list that callers cannot add to.
            if(messageId.get(0).equalsIgnoreCase("none")){

                inboxes = Collections.emptyList();

            }else {
                // This check is case-sensitive, unlike the message id check. The trimmed count is
                // parsed as an int, and a non-numeric value throws NumberFormatException, which is
                // caught in getInboxList.
                if(!inboxCount.get(0).equals("none")){

                    // This is a side effect on shared static state that other code can read, and
                    // it happens before any Inbox is built.
                    CommonUtil.inboxCount = Integer.parseInt(inboxCount.get(0).trim());

                }
                // The size of merchantID decides the message count. Each other list, except
                // downloadVoucherFormat, must be at least that long, or get(i) throws and the
                // whole page is lost. For example, three merchant ids and two titles fail at i =
                // 2.
                for (int i = 0; i < merchantID.size(); i++){

                    Inbox inbox = new Inbox(merchantID.get(i), merchantName.get(i), merchantLogoURL.get(i), messageTitle.get(i), messageId.get(i), messageSendDate.get(i), readStatus.get(i), messageType.get(i), validUntil.get(i), countryIndex.get(i), messageSubType.get(i));
                    // The same whole voucher-format list is attached to every Inbox, rather than
                    // one item per message.
                    inbox.setMailVouchers(downloadVoucherFormat);
                    inboxes.add(inbox);
                }
            }
        }

        return inboxes;
    }
    /**
     * After a completed run, exactly one method is called on the main thread if a listener was
     * supplied.
     */
    public interface InboxListener{

        void onSuccess(List<Inbox> inboxes);
        void onFailure(String message);

    }
}
