/*
 * Fetches the details of one inbox message from a server and hands the result to a callback. The
 * constructor fixes the country, merchant and message identifiers plus a display date; execute()
 * is then given the endpoint URL. In the background the task posts a URL-encoded form built from
 * those identifiers and the device values in CommonUtil, reads the whole reply, and parses it as
 * XML. getInboxDetails reads the p1 to p10 fields of each "info" element, and CheckValidation
 * turns them into one Inbox. onPostExecute reports that Inbox through onSuccess, or reports
 * onError when any step produced null.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The first execute argument is the endpoint URL, and the result is a single Inbox or null. Any
 * exception is logged and becomes a null result rather than reaching the caller.
 */
public class InboxDetailsAsyncTask extends AsyncTask<String, Void, Inbox> {

    private final int countryindex;
    private final String merchantid;
    private final String messageid;
    /**
     * This value is not sent in the request; it is copied into the Inbox built from the response.
     */
    private final String messageDate;
    private final int messageType;
    private final int messageSubType;
    /**
     * This may be null, in which case the outcome is silently dropped.
     */
    private final Callback callback;

    public InboxDetailsAsyncTask(int countryindex, String merchantid, String messageid, int messageType, int messageSubType, String messageDate, Callback callback) {

        this.countryindex = countryindex;
        this.merchantid = merchantid;
        this.messageid = messageid;
        this.messageType = messageType;
        this.messageSubType = messageSubType;
        this.messageDate = messageDate;
        this.callback = callback;

    }

    @Override
    protected Inbox doInBackground(String... args) {

        // The value stays null unless parsing succeeds, and a null here is what makes
        // onPostExecute report an error.
        Inbox inbox = null;
        HttpURLConnection conn = null;

        try {
            String conntype = "UTF-8";
            // Only args[0] is used. If execute gets no arguments, the index exception is caught
            // below and the result is null.
            URL url = new URL(args[0]);
            // The body is key=value pairs joined by "&", with each key and value URL-encoded as
            // UTF-8. device_type is always 2, and the application type and language id are always
            // 1.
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
            // URLEncoder.encode throws NullPointerException for a null string, so a null merchant
            // or message id ends the request before any connection and yields a null result.
            postValues += "&" + URLEncoder.encode("merchant_id", conntype) + "=" + URLEncoder.encode(merchantid, conntype);
            postValues += "&" + URLEncoder.encode("message_id", conntype) + "=" + URLEncoder.encode(messageid, conntype);
            postValues += "&" + URLEncoder.encode("message_type", conntype) + "=" + URLEncoder.encode(String.valueOf(messageType), conntype);
            postValues += "&" + URLEncoder.encode("message_sub_type", conntype) + "=" + URLEncoder.encode(String.valueOf(messageSubType), conntype);

            Timber.d(postValues);

            conn = (HttpURLConnection) url.openConnection();
            // Connecting may take at most 3000 ms, while the read timeout comes from the shared
            // CommonUtil setting.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or no form body can be written with
            // the POST.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postValues);
            writer.flush();
            writer.close();

            // The request is completed and sent when the response stream is requested. An HTTP
            // error status makes this call throw, which the catch turns into a null result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so the lines are concatenated without separators before
            // parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String asyncTaskResult = sb.toString();
            Timber.d(asyncTaskResult);

            inbox = getInboxDetails(asyncTaskResult);

            os.close();
            conn.connect();

        } catch (Exception e) {
            // Failures are logged only, never rethrown. inbox keeps whatever value it had when the
            // failure happened.
            Timber.e(e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on both the success and the failure
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return inbox;
    }

    /**
     * AsyncTask runs this on the main thread with the value returned by doInBackground.
     */
    @Override
    protected void onPostExecute(Inbox result) {

        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                // Every failure cause reaches the callback as this one fixed message, so the
                // callback cannot tell the causes apart.
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * The field order in the list matters because CheckValidation reads the values by position,
     * with p1 at index 0 through p10 at index 9.
     */
    private Inbox getInboxDetails(String result) {

        Inbox inbox = null;

        if (result != null) {

            try {

                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // If the parser returns a null document, toString throws here and the catch below
                // leaves the result null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    // Each "info" element overwrites the previous result, so the last one wins,
                    // and a reply with no "info" element returns null.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responses = new ArrayList<>();
                        responses.add(parser.getValue(e, "p1"));
                        responses.add(parser.getValue(e, "p2"));
                        responses.add(parser.getValue(e, "p3"));
                        responses.add(parser.getValue(e, "p4"));
                        responses.add(parser.getValue(e, "p5"));
                        responses.add(parser.getValue(e, "p6"));
                        responses.add(parser.getValue(e, "p7"));
                        responses.add(parser.getValue(e, "p8"));
                        responses.add(parser.getValue(e, "p9"));
                        responses.add(parser.getValue(e, "p10"));

                        inbox = CheckValidation(responses);
                    }
                }

            } catch (Exception e) {
                // An exception thrown while building one element leaves inbox holding the previous
                // element's result, or null if there was none.
                Timber.e(e.getMessage());
            }

        }

        return inbox;
    }

    /**
     * The method needs ten strings in p1 to p10 order. Each is normalized by splittingArrayPattern
     * and split into a list by extractData, and the first item of each list is used, except for
     * the images, where the whole list is kept.
     */
    private Inbox CheckValidation(ArrayList<String> list) {

        Inbox inbox = null;

        // The guard only checks for a non-empty list, but indexes 0 to 9 are read. getInboxDetails
        // always supplies exactly ten entries.
        if (list != null && list.size() > 0) {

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

            //Extract
            ArrayList<String> htmlURL = StringUtil.extractData(p1);
            // The image field is the only one that is passed on as a whole list.
            ArrayList<String> messageImages = StringUtil.extractData(p2);
            ArrayList<String> messageId = StringUtil.extractData(p3);
            ArrayList<String> messageTitle = StringUtil.extractData(p4);
            ArrayList<String> messageDescription = StringUtil.extractData(p5);
            ArrayList<String> eventStatus = StringUtil.extractData(p6);
            ArrayList<String> voucherStatusMessage = StringUtil.extractData(p7);
            ArrayList<String> buttonStatus = StringUtil.extractData(p8);
            ArrayList<String> voucherTitle = StringUtil.extractData(p9);
            ArrayList<String> voucherUrl = StringUtil.extractData(p10);

            //DataSet


            inbox = new Inbox(htmlURL.get(0),
                    messageImages,
                    messageId.get(0),
                    messageTitle.get(0),
                    messageDescription.get(0),
                    eventStatus.get(0),
                    voucherStatusMessage.get(0),
                    buttonStatus.get(0),
                    messageDate);

            // The voucher title and URL are set after construction because the constructor takes
            // no parameters for them.
            inbox.setVoucherTitle(voucherTitle.get(0));
            inbox.setVoucherUrl(voucherUrl.get(0));
        }

        return inbox;
    }

    /**
     * After a completed run, exactly one of these methods is called on the main thread, and only
     * when a callback was supplied.
     */
    public interface Callback {
        void onSuccess(Inbox inbox);

        void onError(String errorMessage);
    }
}
