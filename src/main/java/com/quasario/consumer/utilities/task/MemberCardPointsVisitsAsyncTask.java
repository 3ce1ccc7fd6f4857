/*
 * Sends one form-encoded POST with device, consumer and member identifiers to the URL passed first
 * to execute, reads the whole reply as one string on the background thread, and parses it as XML.
 * Each <info> element's children p1 to p7 are decoded with StringUtil.splittingArrayPattern then
 * StringUtil.extractData, and the first item of each forms an eight-item list with the current
 * timestamp inserted at index 6. onPostExecute runs on the UI thread and passes a non-null list to
 * Callback.onSuccess, or calls onError when the request or parsing produced null.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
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

public class MemberCardPointsVisitsAsyncTask extends AsyncTask<String, Void, List<String>> {
    private String countryindex, programID = "0", merchantID, memberID;
    private final Callback callback;

    /**
     * The values are only stored here and read later in doInBackground; countryindex is sent
     * twice, as country_index and as merchant_country_index.
     */
    public MemberCardPointsVisitsAsyncTask(String countryindex, String programID, String merchantID, String memberID, Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.memberID = memberID;
        this.callback=callback;
    }
    @Override
    protected List<String> doInBackground(String... link) {
        // Stays null unless parsing returns a list, and null is what makes onPostExecute report an
        // error.
        List<String> results = null;
        try {
            // getting user Points
            String conntype = "UTF-8";
            // Only link[0] is used; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException, which the catch below logs, leaving null.
            URL url = new URL(link[0]);
            // Each name and value is URL-encoded as UTF-8 and joined with "&" into an
            // application/x-www-form-urlencoded body; String.valueOf turns a null countryindex
            // into the text "null".
            String data = URLEncoder.encode("device_type", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(2), conntype);
            data += "&" + URLEncoder.encode("software_version", conntype) + "=" +
                    URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            data += "&" + URLEncoder.encode("os_version", conntype) + "=" +
                    URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            data += "&" + URLEncoder.encode("device_model", conntype) + "=" +
                    URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            data += "&" + URLEncoder.encode("device_imei", conntype) + "=" +
                    URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            data += "&" + URLEncoder.encode("time_zone", conntype) + "=" +
                    URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            data += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(1), conntype);
            data += "&" + URLEncoder.encode("country_index", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(countryindex), conntype);
            data += "&" + URLEncoder.encode("consumer_id", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
            data += "&" + URLEncoder.encode("device_token_id", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
            data += "&" + URLEncoder.encode("program_id", conntype) + "=" +
                    URLEncoder.encode(programID, conntype);
            data += "&" + URLEncoder.encode("merchant_id", conntype) + "=" +
                    URLEncoder.encode(merchantID, conntype);
            data += "&" + URLEncoder.encode("member_id", conntype) + "=" +
                    URLEncoder.encode(memberID, conntype);
            data += "&" + URLEncoder.encode("merchant_country_index", conntype) + "=" +
                    URLEncoder.encode(String.valueOf(countryindex), conntype);
            Timber.d(data);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
            // Connecting may take 3000 ms (3 seconds); the read timeout comes from
            // CommonUtil.HTTPCONNWAIT_TIMEOUT.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            // setDoOutput(true) is required before getOutputStream so the form body can be written
            // as the POST body.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            // getInputStream sends the request and waits for the reply, which is decoded with the
            // platform default charset because none is given.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            try {
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, so a reply "<a>\n<b>" is joined as "<a><b>" before
            // parsing.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            String asyncTaskResult = result.toString();
            Timber.d(asyncTaskResult);
            results = getPointResultData(asyncTaskResult);
            } finally {
                reader.close();
            }
            os.close();
            conn.connect();
            } finally {
                // Runs even when writing or reading throws, so the connection is released on every
                // path after it is opened.
                conn.disconnect();
            }
        }
        catch (Exception ex) {
            // Only the message is logged; results keeps whatever it held before the failure, null
            // if parsing was never reached.
            Timber.e(ex.getMessage());
        }
        return results;
    }

    @Override
    protected void onPostExecute(final List<String> result) {
        // With no callback the result is dropped.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            }
            else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Each <info> element overwrites pointResults, so the list built from the last element is
     * returned; no elements or an exception gives null.
     */
    private List<String> getPointResultData(String result) {
        List<String> pointResults = null;
        try {
            if (result != null) {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // If getDomElement returns null, doc.toString() throws NullPointerException, which
                // the catch logs and the method returns null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    // looping through all nodes <info.... />
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responselist = new ArrayList<>();
                        // The fixed order p1 to p7 matters: CheckValidation reads these by index 0
                        // to 6.
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));
                        responselist.add(parser.getValue(e, "p3"));
                        responselist.add(parser.getValue(e, "p4"));
                        responselist.add(parser.getValue(e, "p5"));
                        responselist.add(parser.getValue(e, "p6"));
                        responselist.add(parser.getValue(e, "p7"));
                        pointResults = CheckValidation(responselist);
                    }
                }
            }
        }
        catch (Exception ex) {
            Timber.e(ex.getMessage());
        }
        return pointResults;
    }

    /**
     * Expects at least seven items although it only checks for one; each value is decoded into a
     * list and only its first item is kept, so an empty decoded list throws
     * IndexOutOfBoundsException, caught in getPointResultData.
     */
    private List<String> CheckValidation(ArrayList<String> list) {
        List<String> pointResults = null;
        if (list != null && list.size() > 0) {
            String pointspattern = StringUtil.splittingArrayPattern(list.get(0));
            String visitspattern = StringUtil.splittingArrayPattern(list.get(1));
            String bluecoinspattern = StringUtil.splittingArrayPattern(list.get(2));
            String blueprogresspattern = StringUtil.splittingArrayPattern(list.get(3));
            String greencoinspattern = StringUtil.splittingArrayPattern(list.get(4));
            String lastuserrewardpattern = StringUtil.splittingArrayPattern(list.get(5));
            String lastnotifypattern = StringUtil.splittingArrayPattern(list.get(6));

            ArrayList<String> pointslist = StringUtil.extractData(pointspattern);
            ArrayList<String> visitslist = StringUtil.extractData(visitspattern);
            ArrayList<String> bluecoinslist = StringUtil.extractData(bluecoinspattern);
            ArrayList<String> blueprogressslist = StringUtil.extractData(blueprogresspattern);
            ArrayList<String> greencoinslist = StringUtil.extractData(greencoinspattern);
            ArrayList<String> lastvisitlist = StringUtil.extractData(lastuserrewardpattern);
            ArrayList<String> lastnotifylist = StringUtil.extractData(lastnotifypattern);
            pointResults = new ArrayList<>();
            pointResults.add(pointslist.get(0));
            pointResults.add(visitslist.get(0));
            pointResults.add(bluecoinslist.get(0));
            pointResults.add(blueprogressslist.get(0));
            pointResults.add(greencoinslist.get(0));
            pointResults.add(lastvisitlist.get(0));
            // The timestamp sits at index 6, which pushes p7's value to index 7; callers read the
            // list by these positions.
            pointResults.add(MyDateUtil.getCurrentTimeStamp());
            pointResults.add(lastnotifylist.get(0));
        }
        return pointResults;
    }

    /**
     * When a callback is set, exactly one of these is called per completed run, on the UI thread.
     */
    public interface Callback {
        void onSuccess(List<String> response);

        void onError(String error);
    }
}
