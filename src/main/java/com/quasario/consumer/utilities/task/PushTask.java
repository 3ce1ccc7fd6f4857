/*
 * Posts device and consumer identifiers, a country index and an action code as a URL-encoded form
 * to each URL passed to execute, on a background thread. When action is 1 the form also carries a
 * pns id, confirmation status and type, which only the six-argument constructor sets. Only for
 * action 0 is the XML reply parsed, with the p1 to p4 values of an info element turned into a
 * four-item list. Callback.onSuccess receives that list, and onError is called when it is null.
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

public class PushTask extends AsyncTask<String, Void, List<String>> {

    /** for go back to initial request class */
    private Callback callback;

    /** save param variable value */
    private int action = 0;

    /** save param variable value */
    private int countryIndex;

    /** save param variable value */
    private String pnsID;

    /** save param variable value */
    private String confirmationStatus;

    /** save param variable value */
    private String type;

    /** timestamp taken when the task is created */
    private String cmaTimestamps = "";

    public interface Callback {
        void onSuccess(List<String> results);
        void onError(String message);
    }

    /**
     * Leaves pnsID, confirmationStatus and type null, so it suits action values other than 1; with
     * action 1 encoding those null fields throws and the request for that URL is skipped.
     */
    public PushTask(int action, int countryIndex, Callback callback) {
        this.action = action;
        this.countryIndex = countryIndex;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    /**
     * Needed for action 1, whose form includes the three extra fields; all three must be non-null
     * or URLEncoder.encode throws.
     */
    public PushTask(int action, int countryIndex, String pnsID, String confirmationStatus, String type, Callback callback) {
        this.action = action;
        this.countryIndex = countryIndex;
        this.pnsID = pnsID;
        this.confirmationStatus = confirmationStatus;
        this.type = type;

        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        // Stays null unless action is 0 and a reply is parsed; the last URL that reaches parsing
        // decides it.
        List<String> result = null;
        String connType = "UTF-8";
        for (String link : params) {
            HttpURLConnection conn = null;
            // Declared outside try so the finally block can close it even when writing or reading
            // fails.
            OutputStream os = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(link);

                String postValues;
                postValues = URLEncoder.encode("device_type", connType) + "=" + URLEncoder.encode(String.valueOf(2), connType);
                postValues += "&" + URLEncoder.encode("software_version", connType) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, connType);
                postValues += "&" + URLEncoder.encode("os_version", connType) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, connType);
                postValues += "&" + URLEncoder.encode("phone_model", connType) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, connType);
                postValues += "&" + URLEncoder.encode("phone_imei", connType) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, connType);
                postValues += "&" + URLEncoder.encode("time_zone", connType) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, connType);
                postValues += "&" + URLEncoder.encode("consumer_application_type", connType) + "=" + URLEncoder.encode(String.valueOf(1), connType);
                postValues += "&" + URLEncoder.encode("consumer_language_id", connType) + "=" + URLEncoder.encode(String.valueOf(1), connType);
                // country_index and action go out as decimal strings, so countryIndex 3 becomes
                // country_index=3; cma_timestamps is the value fixed at construction.
                postValues += "&" + URLEncoder.encode("country_index", connType) + "=" + URLEncoder.encode(String.valueOf(countryIndex), connType);
                postValues += "&" + URLEncoder.encode("device_token_id", connType) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), connType);
                postValues += "&" + URLEncoder.encode("consumer_id", connType) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), connType);
                postValues += "&" + URLEncoder.encode("action", connType) + "=" + URLEncoder.encode(String.valueOf(action), connType);
                postValues += "&" + URLEncoder.encode("cma_timestamps", connType) + "=" + URLEncoder.encode(cmaTimestamps, connType);
                // Only action 1 sends these, so for action 0 the fields are left out of the form
                // even if set.
                if (action == 1) {
                    postValues += "&" + URLEncoder.encode("pns_id", connType) + "=" + URLEncoder.encode(pnsID, connType);
                    postValues += "&" + URLEncoder.encode("confirmation_status", connType) + "=" + URLEncoder.encode(confirmationStatus, connType);
                    postValues += "&" + URLEncoder.encode("type", connType) + "=" + URLEncoder.encode(type, connType);
                }
                Timber.d(postValues);

                conn = ( HttpURLConnection ) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                writer.close();

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                String asyncTaskResult = response.toString();
                Timber.d(asyncTaskResult);

                // For any action other than 0 the reply is logged but not parsed, so result stays
                // null and onPostExecute calls onError even when the server answered.
                if (action == 0)
                    result = getTaskResult(asyncTaskResult);

                os.close();

                conn.connect();
            }
            catch (Exception e) {
                Timber.e("do in background error: %s", e.getMessage());
            }
            finally {
                ConnectionUtil.closeQuietly(reader);
                ConnectionUtil.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<String> result) {

        // Runs on the main thread; a null callback drops the outcome without any report, and the
        // error message is fixed.
        if (result != null) {
            if(callback != null) {
                callback.onSuccess(result);
            }
        } else {
            if(callback != null) {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Returns null for a null string, a parse failure or a document with no info elements.
     */
    private List<String> getTaskResult(String result){
        Timber.d("get task result called");
        List<String> finalResult = null;
        if(result != null){
            try{
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // A null document makes toString throw; the catch logs it and null is returned.
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){

                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e =(Element)nl.item(i);
                        // Rebuilt for every info element, so with several of them the values of
                        // the last one win.
                        ArrayList<String> responselist= new ArrayList<String>();
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));
                        responselist.add(parser.getValue(e, "p3"));
                        responselist.add(parser.getValue(e, "p4"));

                        finalResult = CheckValidationAction(responselist);
                    }
                }
            }catch(Exception e){
                Timber.e(e.getMessage());
            }
        }
        return finalResult;
    }

    /**
     * Maps [p1, p2, p3, p4] to [status, p2, pnsID, promptMessage]: p1, p3 and p4 go through
     * splittingArrayPattern and then the first item of extractData, while the second slot keeps p2
     * straight from splittingArrayPattern without extractData. Indexes up to 3 hold because
     * getTaskResult always adds four values.
     */
    private List<String> CheckValidationAction(ArrayList<String> list) {
        List<String> finalResult = null;
        if (list != null && list.size() > 0) {
            String p1 = StringUtil.splittingArrayPattern(list.get(0));
            Timber.d("p1: %s", p1);

            String p2 = StringUtil.splittingArrayPattern(list.get(1));
            Timber.d("p2: %s", p2);

            String p3 = StringUtil.splittingArrayPattern(list.get(2));
            Timber.d("p3: %s", p3);

            String p4 = StringUtil.splittingArrayPattern(list.get(3));
            Timber.d("p4: %s", p4);

            // An empty list from extractData throws IndexOutOfBoundsException, which getTaskResult
            // catches, giving a null result.
            String status = StringUtil.extractData(p1).get(0);
            Timber.d("Status: %s", status);

            String pnsMessageFormat = StringUtil.extractData(p2).get(0);
            Timber.d("Message format: %s", pnsMessageFormat);

            String pnsID = StringUtil.extractData(p3).get(0);
            Timber.d("Pns id: %s", pnsID);

            String promptMessage = StringUtil.extractData(p4).get(0);
            Timber.d("Prompt message: %s", promptMessage);

            finalResult = new ArrayList<>();
            finalResult.add(status);
            finalResult.add(p2);
            finalResult.add(pnsID);
            finalResult.add(promptMessage);
        }
        return finalResult;
    }
}
