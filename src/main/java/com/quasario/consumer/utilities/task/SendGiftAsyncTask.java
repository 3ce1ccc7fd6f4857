/*
 * Sends a voucher action to a server as a form-encoded POST and reports the parsed reply to a
 * Callback. The caller gives the endpoint URL as the first argument to execute. doInBackground
 * builds the body from device fields in CommonUtil and this task's voucher fields, writes it, and
 * reads the whole reply into one string. getTaskResult then takes p1 and p2 from each "info"
 * element, and CheckValidation turns them into a two-item list of status and prompt message. Any
 * exception is logged and yields null, which onPostExecute turns into onError.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.StringUtil;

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

public class SendGiftAsyncTask extends AsyncTask<String, Void, List<String>> {

    private int countryIndex;
    /**
     * Both constructors overwrite this value; it picks which optional fields are added to the
     * request body.
     */
    private int actionEvent = 0;

    private String programID;
    private String serialNo;
    private String phoneNo;

    /**
     * Only the second constructor sets these gift fields, and the body reads them only when
     * actionEvent is 66.
     */
    private String receiverPhoneNo;
    private int programType;
    private String expiryDate;
    private String senderMessage;
    private String senderFirstName;

    private final SendGiftAsyncTask.Callback callback;

    /**
     * Called on the UI thread from onPostExecute: onSuccess gets a two-item list of status and
     * prompt message, and onError always gets the same fixed message.
     */
    public interface Callback {
        void onSuccess(List<String> results);

        void onError(String message);
    }

    /**
     * Suits events that need no receiver or gift details, such as 53, so the gift fields keep
     * their defaults.
     */
    public SendGiftAsyncTask(int countryIndex, int actionEvent, String phoneNo, String programID, String serialNo,
                             SendGiftAsyncTask.Callback callback) {
        this.countryIndex = countryIndex;
        this.actionEvent = actionEvent;

        this.programID = programID;
        this.serialNo = serialNo;
        this.phoneNo = phoneNo;
        this.callback = callback;
    }

    public SendGiftAsyncTask(int countryIndex, int actionEvent, String phoneNo, String programID, String serialNo,
                             String receiverPhoneNo, int programType, String expiryDate, String senderMessage, String senderFirstName,
                             SendGiftAsyncTask.Callback callback) {
        this.countryIndex = countryIndex;
        this.actionEvent = actionEvent;

        this.programID = programID;
        this.serialNo = serialNo;
        this.phoneNo = phoneNo;

        this.receiverPhoneNo = receiverPhoneNo;
        this.programType = programType;
        this.expiryDate = expiryDate;
        this.senderMessage = senderMessage;
        this.senderFirstName = senderFirstName;

        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        // Stays null when any step below throws, which later sends the caller down the onError
        // path.
        List<String> results = null;
        try {
            String conntype = "UTF-8";

            // Only params[0] is read, so any other execute arguments are ignored.
            URL url = new URL(params[0]);

            // Each key and value is URL-encoded as UTF-8 and joined with "&", so the body starts
            // as "device_type=2&software_version=...".
            String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
            postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            postValues += "&" + URLEncoder.encode("device_token", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_TOKEN, conntype);
            postValues += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);

            // These fields depend on this task, while the fields above come from shared values in
            // CommonUtil.
            postValues += "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode(String.valueOf(actionEvent), conntype);
            postValues += "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);
            postValues += "&" + URLEncoder.encode("voucher_no", conntype) + "=" + URLEncoder.encode(serialNo, conntype);
            postValues += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(countryIndex), conntype);

            // Event 53 adds only phone_no, event 66 adds the sender, receiver and gift fields, and
            // any other event adds neither block.
            if (actionEvent == 53) {
                postValues += "&" + URLEncoder.encode("phone_no", conntype) + "=" + URLEncoder.encode(phoneNo, conntype);
            } else if (actionEvent == 66) {
                postValues += "&" + URLEncoder.encode("sender_mobile_no", conntype) + "=" + URLEncoder.encode(phoneNo, conntype);
                postValues += "&" + URLEncoder.encode("receiver_mobile_no", conntype) + "=" + URLEncoder.encode(receiverPhoneNo, conntype);
                postValues += "&" + URLEncoder.encode("program_type", conntype) + "=" + URLEncoder.encode(String.valueOf(programType), conntype);
                postValues += "&" + URLEncoder.encode("expiry_date", conntype) + "=" + URLEncoder.encode(expiryDate, conntype);
                postValues += "&" + URLEncoder.encode("sender_message", conntype) + "=" + URLEncoder.encode(senderMessage, conntype);
                postValues += "&" + URLEncoder.encode("sender_first_name", conntype) + "=" + URLEncoder.encode(senderFirstName, conntype);
                // The last name is always sent as an empty value.
                postValues += "&" + URLEncoder.encode("sender_last_name", conntype) + "=" + URLEncoder.encode("", conntype);
            }

            Timber.d(postValues);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            OutputStream os = null;
            BufferedReader reader = null;
            try {
            // The connect timeout is fixed at 3000 ms, while the read timeout comes from the
            // shared setting in CommonUtil.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            // Without output enabled, getOutputStream cannot be used to send the POST body.
            conn.setDoOutput(true);

            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postValues);

            writer.flush();
            // Closing the writer also closes os and finishes the body before getInputStream waits
            // for the reply.
            writer.close();

            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuilder response = new StringBuilder();

            String line;
            // readLine drops line breaks, so the reply is joined into one string with no
            // separators before it is parsed.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String asyncTaskResult = response.toString();
            Timber.d(asyncTaskResult);

            // A reply that cannot be parsed gives null here without throwing, because
            // getTaskResult catches its own errors.
            results = getTaskResult(asyncTaskResult);

            os.close();
            conn.connect();
            } finally {
                // This runs on both success and failure, so the connection and both streams are
                // released even when writing or reading fails.
                conn.disconnect();
                if (reader != null) reader.close();
                if (os != null) os.close();
            }

        } catch (Exception e) {
            // The error is only logged, so the caller sees just the general message from
            // onPostExecute.
            Timber.e(e.getMessage());
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<String> results) {
        // With no callback the result is dropped; a null result, from any failure or an empty
        // reply, leads to onError.
        if (callback != null) {
            if (results != null)
                callback.onSuccess(results);
            else
                callback.onError("Something went wrong...");
        }
    }

    /**
     * Returns null for a null string, for a reply with no "info" element, or when parsing throws.
     */
    private List<String> getTaskResult(String result) {
        List<String> results = null;

        if (result != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responses = new ArrayList<String>();
                        responses.add(parser.getValue(e, "p1"));
                        responses.add(parser.getValue(e, "p2"));

                        // Each loop pass replaces results, so only the last "info" element counts.
                        results = CheckValidation(responses);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return results;
    }

    /**
     * Each raw value goes through splittingArrayPattern, and then the first item from extractData
     * is kept; the output is ordered as status, then prompt message.
     */
    private List<String> CheckValidation(ArrayList<String> list) {
        List<String> results = null;

        if (list != null) {
            if (list.size() > 0) {
                String p1 = StringUtil.splittingArrayPattern(list.get(0));
                String p2 = StringUtil.splittingArrayPattern(list.get(1));

                String status = StringUtil.extractData(p1).get(0);
                String promptMessage = StringUtil.extractData(p2).get(0);

                results = new ArrayList<>();
                results.add(status);
                results.add(promptMessage);
            }
        }
        return results;
    }
}
