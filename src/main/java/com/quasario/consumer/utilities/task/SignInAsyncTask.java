/*
 * Signs a consumer in by POSTing device fields, the login mode, a device token, a timestamp and
 * credentials for that mode to the URL in params[0]. The reply is parsed into a Consumer, which is
 * handed to a Callback on the UI thread. Mode 1 sends an email and password, mode 2 sends Facebook
 * profile values kept in CommonUtil, and any other mode sends a mobile number and password.
 * getTaskResult reads p1 to p10 from each "info" element, and CheckValidation maps them onto the
 * Consumer. Any failure leaves the result null, which onPostExecute reports through onError.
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

public class SignInAsyncTask extends
        AsyncTask<String, Void, Consumer> {

    /**
     * These default to empty strings, so credentials a mode does not set are either not sent or
     * sent as empty values.
     */
    private String consumerEmail = "";
    private String consumerPassword = "";

    private String mobileNo = "";
    private String mobilePassword = "";
    private int loginMode = 0;

    private String deviceToken = "";
    /**
     * The timestamp is taken when the task is built, not when it runs, and is sent as
     * cma_timestamps.
     */
    private String cmaTimestamps = "";

    private SignInAsyncTask.Callback callback;

    public interface Callback {
        void onSuccess(Consumer consumer);

        void onError(String message);
    }

    /**
     * Sets no credentials, which suits mode 2 because it reads its values from CommonUtil; with
     * other modes the empty defaults are sent.
     */
    public SignInAsyncTask(int loginMode, String deviceToken, SignInAsyncTask.Callback callback) {
        this.loginMode = loginMode;
        this.deviceToken = deviceToken;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();

        this.callback = callback;
    }

    /**
     * For login mode 3 the first two arguments hold the mobile number and mobile password.
     */
    public SignInAsyncTask(String consumerEmail, String consumerPassword, int loginMode, String deviceToken, SignInAsyncTask.Callback callback) {
        // Mode 1 keeps the arguments as email and password, and mode 3 keeps them as mobile number
        // and password. Any other mode ignores both arguments, leaving all four fields empty.
        this.loginMode = loginMode;
        if (loginMode == 1) {
            this.consumerEmail = consumerEmail;
            this.consumerPassword = consumerPassword;
        } else if (loginMode == 3) {
            this.mobileNo = consumerEmail;
            this.mobilePassword = consumerPassword;
        }

        this.deviceToken = deviceToken;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();

        this.callback = callback;
    }

    @Override
    protected Consumer doInBackground(String... params) {
        Consumer consumer = null;
        String conntype = "UTF-8";
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(params[0]);

            // Each key and value is URL-encoded as UTF-8 and joined with "&", giving
            // "device_type=2&software_version=..." and so on.
            String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);
            postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

            postValues += "&" + URLEncoder.encode("login_mode", conntype) + "=" + URLEncoder.encode(String.valueOf(loginMode), conntype);
            postValues += "&" + URLEncoder.encode("device_token", conntype) + "=" + URLEncoder.encode(deviceToken, conntype);
            postValues += "&" + URLEncoder.encode("cma_timestamps", conntype) + "=" + URLEncoder.encode(cmaTimestamps, conntype);

            // The final else catches every mode other than 1 and 2, so an unknown mode still sends
            // the mobile fields, which are empty unless mode 3 set them.
            if (loginMode == 1) {
                postValues += "&" + URLEncoder.encode("consumer_email", conntype) + "=" + URLEncoder.encode(consumerEmail, conntype);
                postValues += "&" + URLEncoder.encode("consumer_password", conntype) + "=" + URLEncoder.encode(consumerPassword, conntype);
            } else if (loginMode == 2) {
                postValues += "&" + URLEncoder.encode("facebook_id", conntype) + "=" + URLEncoder.encode(CommonUtil.currentUserFB_ID, conntype);
                postValues += "&" + URLEncoder.encode("facebook_firstname", conntype) + "=" + URLEncoder.encode(CommonUtil.currentUserFB_Name, conntype);
                // The last name is always sent as an empty value.
                postValues += "&" + URLEncoder.encode("facebook_lastname", conntype) + "=" + URLEncoder.encode("", conntype);
                postValues += "&" + URLEncoder.encode("facebook_birthday", conntype) + "=" + URLEncoder.encode(CommonUtil.currentUserFB_DOB, conntype);
                postValues += "&" + URLEncoder.encode("facebook_email", conntype) + "=" + URLEncoder.encode(CommonUtil.currentUserFB_Email, conntype);
            } else {
                postValues += "&" + URLEncoder.encode("mobile_no", conntype) + "=" + URLEncoder.encode(mobileNo, conntype);
                postValues += "&" + URLEncoder.encode("mobile_password", conntype) + "=" + URLEncoder.encode(mobilePassword, conntype);
            }

            conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is fixed at 3000 ms, and the read timeout comes from the shared
            // setting in CommonUtil.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postValues);

            writer.flush();
            // Closing the writer also closes os and ends the body before getInputStream waits for
            // the reply.
            writer.close();

            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuilder response = new StringBuilder();

            String line;
            // readLine drops line breaks, so the reply becomes one string with no separators.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String asyncResult = response.toString();
            Timber.d(asyncResult);
            consumer = getTaskResult(asyncResult);

            os.close();
            conn.connect();

        } catch (Exception e) {
            // Errors are logged at debug level here, not error level as elsewhere; consumer stays
            // null.
            Timber.d(e.getMessage());
        } finally {
            // Runs whether or not an exception was thrown, so the reader, stream and connection
            // are released either way.
            ConnectionUtil.closeQuietly(reader);
            ConnectionUtil.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return consumer;
    }

    @Override
    protected void onPostExecute(Consumer consumer) {
        // With no callback the result is dropped; a null Consumer leads to the fixed onError
        // message.
        if (callback != null) {
            if (consumer != null)
                callback.onSuccess(consumer);
            else
                callback.onError("Something went wrong...");
        }
    }

    /**
     * Returns null for a null string, for a reply with no "info" element, or when parsing or
     * mapping throws.
     */
    private Consumer getTaskResult(String result) {
        Consumer consumer = null;

        if (result != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responselist = new ArrayList<>();
                        // The order matters: CheckValidation reads these by index, from p1 at 0 to
                        // p10 at 9.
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

                        // Each pass replaces consumer, so only the last "info" element is kept.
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
     * Needs all ten entries, because indexes 0 to 9 are read; getTaskResult always adds ten. Each
     * value goes through splittingArrayPattern, and then the first item from extractData is kept.
     */
    private Consumer CheckValidation(ArrayList<String> list) {
        Consumer consumer = null;
        if (list != null) {
            if (list.size() > 0) {
                String p1 = StringUtil.splittingArrayPattern(list.get(0));
                String p2 = StringUtil.splittingArrayPattern(list.get(1));
                String p3 = StringUtil.splittingArrayPattern(list.get(2));
                String p4 = StringUtil.splittingArrayPattern(list.get(3));
                String p5 = StringUtil.splittingArrayPattern(list.get(4));
                String p6 = StringUtil.splittingArrayPattern(list.get(5));
                String p7 = StringUtil.splittingArrayPattern(list.get(6));
                String p8 = StringUtil.splittingArrayPattern(list.get(7));
                String p9 = StringUtil.splittingArrayPattern(list.get(8));
                String p10 = StringUtil.splittingArrayPattern(list.get(9));

                String status = StringUtil.extractData(p1).get(0);
                String userID = StringUtil.extractData(p2).get(0);
                String fullname = StringUtil.extractData(p3).get(0);
                String deviceTokenID = StringUtil.extractData(p4).get(0);
                String promptMessage = StringUtil.extractData(p5).get(0);
                int walletProgramAvailability = 0;
                // The value "none" leaves this at 0; any other value must be an integer, or the
                // NumberFormatException reaches getTaskResult's catch and the result becomes null.
                if (!StringUtil.extractData(p6).get(0).equals("none")) {
                    walletProgramAvailability = Integer.parseInt(StringUtil.extractData(p6).get(0));
                }
                // Unlike the other fields, p7 is kept as split by splittingArrayPattern, without
                // taking the first item from extractData.
                String pnsStringForceToLogout = p7;
                Timber.d("token: %s", pnsStringForceToLogout);

                String gender = StringUtil.extractData(p8).get(0);
                String profileImageURL = StringUtil.extractData(p9).get(0);

                String mobileNo = "";
                int verifiedFlag = 0;
                // The value "none" gives an empty number and flag 0; otherwise extractInnerData
                // must give the number at index 0 and an integer flag at index 1.
                if (!StringUtil.extractData(p10).get(0).equals("none")) {
                    mobileNo = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
                    verifiedFlag = Integer.parseInt(StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1));
                }

                // The email and password come from the constructor fields, so in mode 3 or with
                // the first constructor they are empty strings, not the mobile credentials.
                consumer = new Consumer(consumerEmail, consumerPassword, loginMode, deviceToken, status, userID,
                        fullname, deviceTokenID, promptMessage, walletProgramAvailability, pnsStringForceToLogout,
                        gender, profileImageURL, mobileNo, verifiedFlag);
            }
        }
        return consumer;
    }
}
