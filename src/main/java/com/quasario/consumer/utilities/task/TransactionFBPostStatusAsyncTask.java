/*
 * Posts reward points for one transaction to each URL passed to execute and keeps the raw reply;
 * parsing that reply is a separate public step. doInBackground sends the same form, built from the
 * constructor values and CommonUtil fields, to every URL in turn and stores each reply in
 * AsyncTaskResult. onPostExecute does nothing, so the returned string is reachable only through
 * AsyncTask.get. getTaskResult parses a reply string passed to it, and CheckValidation appends the
 * p1 and p2 values of each info element to the shared consumerDetails list.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.StringUtil;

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

public class TransactionFBPostStatusAsyncTask extends AsyncTask<String, Void, String> {

    private String TAG = TransactionFBPostStatusAsyncTask.class.getSimpleName();
    private int EnableThisLog = 1;
    /**
     * AsyncTaskResult is null until a request succeeds and is overwritten by each later successful
     * request.
     */
    private String AsyncTaskResult,countryIndex,programID,memberID,merchantID,fbPoints,outletID;
    /**
     * This list is shared by getTaskResult and CheckValidation and is never cleared, so its
     * entries accumulate across calls.
     */
    private ArrayList<String> consumerDetails = new ArrayList<String>();
    private String cmaTimestamps = "";

    public TransactionFBPostStatusAsyncTask(String countryIndex,String programID,String merchantID,String memberID,String fbPoints,String outletID) {
        this.countryIndex = countryIndex;
        this.programID = programID;
        this.memberID = memberID;
        this.merchantID = merchantID;
        this.fbPoints = fbPoints;
        this.outletID = outletID;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String conntype = "UTF-8";
        // Every URL gets the same form body, and the loop goes on after a failed request. The
        // returned value is the reply from the last request that succeeded, or null if none did.
        for (String linkUrl : params) {
            // These are reset on each pass so that the finally block releases only the current
            // request's resources.
            HttpURLConnection conn = null;
            OutputStream os = null;
            BufferedReader reader1 = null;
            try
            {
                    // A malformed URL is caught below, and the loop moves on to the next URL.
                    URL url1 = new URL(linkUrl);
                    String data = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
                    data += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                    data += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                    data += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                    data += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                    data += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                    data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                    data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                    data += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
                    data += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                    // A null constructor value makes URLEncoder throw NullPointerException.
                    // Neither catch below covers it, so after the finally block it propagates out
                    // of doInBackground.
                    data += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(this.countryIndex, conntype);
                    data += "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(this.programID, conntype);
                    data += "&" + URLEncoder.encode("merchant_id", conntype) + "=" + URLEncoder.encode(this.merchantID, conntype);
                    data += "&" + URLEncoder.encode("member_id", conntype) + "=" + URLEncoder.encode(this.memberID, conntype);
                    data += "&" + URLEncoder.encode("outlet_id", conntype) + "=" + URLEncoder.encode(this.outletID, conntype);
                    // fbPoints is sent exactly as given; no numeric check is made here.
                    data += "&" + URLEncoder.encode("reward_points", conntype) + "=" + URLEncoder.encode(this.fbPoints, conntype);
                    conn = (HttpURLConnection) url1.openConnection();
                    // Connecting is limited to 3000 ms; the read wait comes from
                    // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    // An error HTTP status throws IOException here, so AsyncTaskResult keeps its
                    // previous value.
                    reader1 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb1 = new StringBuilder();
                    String line1;
                    while ((line1 = reader1.readLine()) != null) {
                        sb1.append(line1);
                    }
                    this.AsyncTaskResult = sb1.toString();
                    Timber.d(this.AsyncTaskResult);
                    os.close();
                    conn.connect();

            } catch (MalformedURLException e) {
                // Both catches only print the stack trace, and the next URL is still tried.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ConnectionUtil.closeQuietly(reader1);
                ConnectionUtil.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return this.AsyncTaskResult;
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Accepts any reply string. A null string, or any exception (swallowed without logging),
     * leaves the list unchanged and returns it. Each info element found appends two more entries.
     */
    public ArrayList<String> getTaskResult(String asyncTaskResult) {

        if (asyncTaskResult != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(asyncTaskResult); // getting DOM element
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int j = 0; j < nl.getLength(); j++) {
                        Element e = (Element) nl.item(j);

                        // Only p1 and p2 are read; CheckValidation expects them at indices 0 and
                        // 1.
                        ArrayList<String> responselist = new ArrayList<>();
                        responselist.add(xmlParser.getValue(e, "p1"));
                        responselist.add(xmlParser.getValue(e, "p2"));

                        // CheckValidation appends to consumerDetails and returns that same list,
                        // so this assignment keeps the same object. For example, two info elements
                        // yield four entries: status and message for the first element, then
                        // status and message for the second.
                        consumerDetails = CheckValidation(responselist);

                    }
                }

            }
            catch (NullPointerException e)
            {
            }
            catch (Exception e)
            {
            }
        }
        return consumerDetails;
    }

    /**
     * There is no null or size check: a list with fewer than two entries throws, and getTaskResult
     * swallows the exception.
     */
    private ArrayList<String> CheckValidation(ArrayList<String> _responselist){

        String string1 = null;
        string1 = StringUtil.splittingArrayPattern(_responselist.get(0));
        String string2 = null;
        string2 = StringUtil.splittingArrayPattern(_responselist.get(1));

        String status = null;
        status = StringUtil.extractData(string1).get(0);
        String promptmessage = null;
        promptmessage = StringUtil.extractData(string2).get(0);

        // Entries are appended rather than replaced, so the list holds status and prompt pairs in
        // the order they were parsed.
        consumerDetails.add(status);
        consumerDetails.add(promptmessage);

        return consumerDetails;
    }
}
