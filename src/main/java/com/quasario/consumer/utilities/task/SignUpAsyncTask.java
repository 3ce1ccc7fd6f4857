/*
 * Registers a new consumer account over HTTP and hands the parsed account back on the main thread.
 * The constructor keeps the form values and takes a timestamp once, at construction.
 * doInBackground posts those values, with device details from CommonUtil, as a URL-encoded form to
 * the URL given as the first execute argument. getTaskResult walks the XML reply's info elements,
 * and CheckValidation turns the ten p1 to p10 values into a Consumer. onPostExecute sends a
 * non-null Consumer to onSuccess, and sends null, which every caught failure leads to, to onError.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.Consumer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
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
 * Like any AsyncTask, an instance can be executed only once, and execute must be given the
 * endpoint URL as its first argument.
 */
public class SignUpAsyncTask extends AsyncTask<String, Void, Consumer> {
    /**
     * Both methods are called on the main thread from onPostExecute, and onError only ever
     * receives a fixed generic message, never the underlying exception.
     */
    public interface Callback {
        void onSuccess(Consumer consumer);
        void onError(String string);
    }

    private final Callback callback;
    private String fullName;
    private String phoneNo;
    private String email;
    private String password;
    private String gender;
    private String dateOfBirth;
    private String deviceToken;
    private String cmaTimestamps;

    /**
     * No argument is checked here; a null value only fails later, when doInBackground URL-encodes
     * it.
     */
    public SignUpAsyncTask(String fullName
            , String phoneNo
            , String email
            , String password
            , String gender
            , String dateOfBirth
            , String deviceToken
            , Callback callback) {
        // Set member variables from the parameters...
        this.fullName = fullName;
        this.phoneNo = phoneNo;
        this.email = email;
        this.password = password;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.deviceToken = deviceToken;
        // The timestamp is captured when the task is created, not when it is sent, so a task
        // created early and executed later sends its creation time.
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();

        this.callback = callback;
    }

    @Override
    protected Consumer doInBackground(String... params) {
        // Stays null unless parsing yields a Consumer; onPostExecute reports a null result as an
        // error.
        Consumer result = null;
        // These are declared outside the try so that the finally block can release whatever was
        // opened before a failure.
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedReader reader1 = null;
        try {
            String conntype = "UTF-8";
            // Only params[0] is read; with no arguments this throws, and the catch leaves result
            // null.
            URL url1 = new URL(params[0]);
            // Every key and value is URL-encoded as UTF-8, so an & or = in user input cannot split
            // a field. A null value anywhere in this chain throws NullPointerException, which the
            // catch turns into a null result.
            String data = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
            data += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            data += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            data += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            data += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            data += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("device_token", conntype) + "=" + URLEncoder.encode(this.deviceToken, conntype);
            data += "&" + URLEncoder.encode("cma_timestamps", conntype) + "=" + URLEncoder.encode(this.cmaTimestamps, conntype);
            data += "&" + URLEncoder.encode("full_name", conntype) + "=" + URLEncoder.encode(this.fullName, conntype);
            data += "&" + URLEncoder.encode("phone_no", conntype) + "=" + URLEncoder.encode(this.phoneNo, conntype);
            data += "&" + URLEncoder.encode("email", conntype) + "=" + URLEncoder.encode(this.email, conntype);
            data += "&" + URLEncoder.encode("password", conntype) + "=" + URLEncoder.encode(this.password, conntype);
            data += "&" + URLEncoder.encode("gender", conntype) + "=" + URLEncoder.encode(this.gender, conntype);
            data += "&" + URLEncoder.encode("date_of_birth", conntype) + "=" + URLEncoder.encode(this.dateOfBirth, conntype);

            conn = (HttpURLConnection) url1.openConnection();
            // A connect attempt longer than 3000 ms fails; the read wait comes from
            // CommonUtil.HTTPCONNWAIT_TIMEOUT.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            // setDoOutput must be called before getOutputStream, so that the form is written as
            // the POST body before the response is requested.
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            // Closing the BufferedWriter also closes the wrapped os, so the form is fully sent
            // before the reply is read.
            writer.close();
            // getInputStream throws IOException for an error HTTP status, so an error reply is
            // never parsed and ends as a null result. The reply is decoded with the platform
            // default charset.
            reader1 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb1 = new StringBuilder();
            String line1;
            // readLine drops line breaks, so a multi-line XML reply reaches the parser as one
            // line.
            while ((line1 = reader1.readLine()) != null) {
                sb1.append(line1);
            }
            String asyncTaskResult = sb1.toString();
            Timber.d(asyncTaskResult);
            result = getTaskResult(asyncTaskResult);
            os.close();
            conn.connect();

        } catch (Exception e) {
            // Network, URL and encoding failures end here with result null; parse and number
            // errors are caught inside getTaskResult instead.
            Timber.e(e.getMessage());
        } finally {
            // The finally block runs on success and on failure. reader1 and os are still null here
            // if the failure came before they were opened.
            ConnectionUtil.closeQuietly(reader1);
            ConnectionUtil.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Consumer result) {
        // With a null callback the result is dropped without any report.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Each info element overwrites consumer, so the last one wins. With no info elements, or on
     * any exception while parsing, the method returns null.
     */
    private Consumer getTaskResult(String asyncTaskResult) {
        Consumer consumer = null;

        if (asyncTaskResult != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(asyncTaskResult); // getting DOM element
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int j = 0; j < nl.getLength(); j++) {
                        Element e = (Element) nl.item(j);

                        // The list order is the contract with CheckValidation: index 0 holds p1,
                        // and so on up to index 9, which holds p10.
                        ArrayList<String> responselist = new ArrayList<>();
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

                        consumer = CheckValidation(responselist);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return consumer;
    }

    /**
     * The method reads ten entries, but the size check only rejects an empty list. A shorter list
     * throws IndexOutOfBoundsException, which getTaskResult catches and turns into a null result.
     */
    private Consumer CheckValidation(ArrayList<String> _responselist) {
        Consumer consumer = null;

        if (_responselist != null && _responselist.size() > 0) {
            // Each raw value goes through splittingArrayPattern and then extractData, and only
            // element 0 of each extracted list is used.
            String string1 = StringUtil.splittingArrayPattern(_responselist.get(0));
            String string2 = StringUtil.splittingArrayPattern(_responselist.get(1));
            String string3 = StringUtil.splittingArrayPattern(_responselist.get(2));
            String string4 = StringUtil.splittingArrayPattern(_responselist.get(3));
            String string5 = StringUtil.splittingArrayPattern(_responselist.get(4));
            String string6 = StringUtil.splittingArrayPattern(_responselist.get(5));
            String string7 = StringUtil.splittingArrayPattern(_responselist.get(6));
            String string8 = StringUtil.splittingArrayPattern(_responselist.get(7));
            String string9 = StringUtil.splittingArrayPattern(_responselist.get(8));
            String string10 = StringUtil.splittingArrayPattern(_responselist.get(9));

            String status = StringUtil.extractData(string1).get(0);
            String userId = StringUtil.extractData(string2).get(0);
            String fullname = StringUtil.extractData(string3).get(0);
            String deviceTokenID = StringUtil.extractData(string4).get(0);
            String promptmessage = StringUtil.extractData(string5).get(0);
            // When p6 reads "none" the count stays 0. Any other non-numeric text makes parseInt
            // throw, which getTaskResult catches, so the whole sign-up ends in onError.
            int issuedLoyaltyCardCount = 0;
            if (!StringUtil.extractData(string6).get(0).equals("none")) {
                issuedLoyaltyCardCount = Integer.parseInt(StringUtil.extractData(string6).get(0));
            }
            String pnsstring = StringUtil.extractData(string7).get(0);
            String gender = StringUtil.extractData(string8).get(0);
            String consumerProfileImagePath = StringUtil.extractData(string9).get(0);
            // These defaults stand when p10 reads "none": an empty number and active set to 0.
            String mobileNo = "";
            int active = 0;
            // p10 holds the mobile number and its verified flag as an inner list
            if (!StringUtil.extractData(string10).get(0).equals("none")) {
                // The inner list needs at least two entries, and its second entry must be numeric.
                // Otherwise this throws, and the sign-up ends as a null result.
                mobileNo = StringUtil.extractInnerData(StringUtil.extractData(string10).get(0)).get(0);
                active = Integer.parseInt(StringUtil.extractInnerData(StringUtil.extractData(string10).get(0)).get(1));
            }

            // email, password and deviceToken are the task's own fields as they were sent, not
            // values from the reply; every other argument comes from p1 to p10 in order.
            consumer = new Consumer(email, password, deviceToken
                    , status, userId, fullname, deviceTokenID, promptmessage
                    , issuedLoyaltyCardCount, pnsstring, gender, consumerProfileImagePath
                    , mobileNo, active);
        }
        return consumer;
    }
}
