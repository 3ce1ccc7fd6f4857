/*
 * Posts a user's gender, date of birth, phone number, full name and email, with device and
 * consumer identifiers from CommonUtil, as a URL-encoded form to each URL passed to execute, on a
 * background thread. Each reply is read as text and parsed as XML. The p1 and p2 values of its
 * info element are reduced to a two-item list of status and prompt message. onPostExecute then
 * gives that list to Callback.onSuccess, or calls onError when no list was produced.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.MyDateUtil;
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

public class ProfileAsyncTask extends AsyncTask<String, Void, List<String>> {

    /** for go back to initial request class */
    private final Callback callback;

    /** save param variable value */
    private String gender;

    /** save param variable value */
    private String dateOfBirth;

    /** save param variable value */
    private String phoneNo;

    /** save param variable value */
    private String fullName;

    /** timestamp taken when the task is created */
    private String cmaTimestamps = "";

    /** save param variable value */
    private String email = "";

    public interface Callback {
        void onSuccess(List<String> results);
        void onError(String message);
    }

    public ProfileAsyncTask(
            String gender,
            String dateOfBirth,
            String phoneNo,
            String fullName,
            String email,
            Callback callback) {

        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.phoneNo = phoneNo;
        this.fullName = fullName;
        this.email = email;
        // Captured once here, so every URL posted by one execute call sends the same
        // cma_timestamps value, however late doInBackground runs.
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        // Stays null unless a reply is read and parsed; with several URLs each one that reaches
        // parsing overwrites it, so the last such URL decides what onPostExecute sees.
        List<String> results = null;

        String conntype = "UTF-8";

        for (String link : params) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(link);

                String postValues;
                // Each key and value is URL-encoded as UTF-8 and joined with = and &, so a phone
                // number "+60 12" goes out as phone_no=%2B60+12; device_type,
                // consumer_application_type, consumer_language_id and action_event are fixed
                // values.
                postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                postValues += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
                postValues += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                postValues += "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode("2" , conntype);
                postValues += "&" + URLEncoder.encode("cma_timestamps", conntype) + "=" + URLEncoder.encode(cmaTimestamps, conntype);
                // URLEncoder.encode throws on a null value, so a null gender, date of birth, phone
                // number, name or email skips this URL and the catch only logs it.
                postValues += "&" + URLEncoder.encode("gender", conntype) + "=" + URLEncoder.encode(gender, conntype);
                postValues += "&" + URLEncoder.encode("date_of_birth", conntype) + "=" + URLEncoder.encode(dateOfBirth, conntype);
                postValues += "&" + URLEncoder.encode("phone_no", conntype) +"=" + URLEncoder.encode(phoneNo,conntype);
                postValues += "&" + URLEncoder.encode("full_name", conntype) +"=" + URLEncoder.encode(fullName,conntype);
                postValues += "&" + URLEncoder.encode("facebook_email", conntype) +"=" + URLEncoder.encode(email,conntype);

                Timber.d(postValues);

                conn = ( HttpURLConnection ) url.openConnection();

                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // With doOutput set, writing to this stream sends the form as the POST body, and
                // closing the writer pushes it out before the response is requested.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                writer.close();

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line XML reply is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                String asyncTaskResult = response.toString();
                Timber.d(asyncTaskResult);
                results = getTaskResult(asyncTaskResult);

                os.close();

                conn.connect();

            }catch (Exception e) {
                Timber.e( e.getMessage());
            } finally {
                ConnectionUtil.closeQuietly(reader);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return results;

    }

    @Override
    protected void onPostExecute(List<String> results) {
        // Runs on the main thread after doInBackground; a null list, from any failure or a reply
        // with no info element, becomes onError with a fixed message.
        if(callback == null) return;
        if (results != null) {
            callback.onSuccess(results);
        } else {
            callback.onError("Something went wrong...");
        }
    }

    /**
     * Returns null for a null string, a parse failure, or a document with no info elements.
     */
    private List<String> getTaskResult(String result){
        List<String> results = null;
        if(result != null){
            try{
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // If getDomElement returns null, this toString call throws and the catch leaves
                // results null.
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){

                    NodeList nl = doc.getElementsByTagName("info");
                    // Created once outside the loop and read only at indexes 0 and 1 by
                    // CheckValidationAction2, so with several info elements the result always
                    // reflects the first one.
                    ArrayList<String> responselist= new ArrayList<String>();
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e =(Element)nl.item(i);
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));

                        results = CheckValidationAction2(responselist);
                    }
                }
            }catch(Exception e){
                Timber.e(e.getMessage());
            }
        }
        return results;
    }

    /**
     * Turns the raw p1 and p2 texts into [status, promptMessage] by passing each through
     * StringUtil.splittingArrayPattern and taking the first item of StringUtil.extractData.
     * getTaskResult always adds p1 and p2 together, so index 1 exists whenever size is above zero;
     * an empty extractData list throws here and getTaskResult catches it.
     */
    private  List<String> CheckValidationAction2(ArrayList<String> list) {
        List<String> results = null;
        if (list != null && list.size() > 0) {

            String p1 = StringUtil.splittingArrayPattern(list.get(0));
            String p2 = StringUtil.splittingArrayPattern(list.get(1));

            String status = StringUtil.extractData(p1).get(0);
            String promptMessage = StringUtil.extractData(p2).get(0);

            results = new ArrayList<>();
            results.add(status);
            results.add(promptMessage);
        }
        return results;
    }
}
