/*
 * Asks the server to remove a program entry for the current consumer and returns the server's
 * status string. The constructor stores the country, program id, member or serial number, expiry
 * date and purge mode. doInBackground POSTs them, with device details and CommonUtil.CONSUMER_ID,
 * as a URL-encoded form to the first URL, and getStatus pulls the first p1 value from the XML
 * reply. onPostExecute passes that string to the Callback, or an error message when no status came
 * back.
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class DeleteProgramAsyncTask extends AsyncTask<String, Void, String> {
    private int countryindex;
    /**
     * The default "0" is always replaced by the constructor's argument, even when that argument is
     * null.
     */
    private String programID = "0";
    private String memberIDorSerialNo;
    private String expireDate;
    private int purgeMode;

    private final Callback callback;

    public DeleteProgramAsyncTask(int countryindex, String programID, String memberIDorSerialNo, String expireDate, int purgeMode, Callback callback){
        this.countryindex = countryindex;
        this.programID = programID;
        this.memberIDorSerialNo = memberIDorSerialNo;
        this.expireDate = expireDate;
        this.purgeMode = purgeMode;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        String response = null;
        HttpURLConnection connection = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        BufferedReader in = null;
        try {
            String conntype = "UTF-8";
            // Only urls[0] is used; calling with no URL throws into the catch and leads to
            // onError.
            URL task = new URL(urls[0]);

            String post_values = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype)+"";
            post_values += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            post_values += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            post_values += "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            post_values += "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            post_values += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            post_values += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            post_values += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            post_values += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(countryindex), conntype);
            post_values += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
            // programID, memberIDorSerialNo and expireDate are encoded as given, and if any of
            // them is null, URLEncoder.encode throws NullPointerException and onError follows.
            // purgeMode is sent as its decimal string, so 2 becomes purge_mode=2.
            post_values += "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);
            post_values += "&" + URLEncoder.encode("member_idorserial_no", conntype) + "=" + URLEncoder.encode(memberIDorSerialNo, conntype);
            post_values += "&" + URLEncoder.encode("expire_date", conntype) + "=" + URLEncoder.encode(expireDate, conntype);
            post_values += "&" + URLEncoder.encode("purge_mode", conntype) + "=" + URLEncoder.encode(String.valueOf(purgeMode), conntype);
            Timber.d(post_values);

            connection = (HttpURLConnection) task.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            connection.setRequestMethod("POST");

            // The form is fully written and the writer closed before the reply is read. The
            // reply's lines are then joined with no separators.
            connection.setDoOutput(true);
            os = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(post_values);

            writer.flush();
            writer.close();

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while((line = in.readLine()) != null){
                stringBuilder.append(line);
            }//end of while loop
            String result = stringBuilder.toString();
            Timber.d(result);

            response = getStatus(result);

            os.close();
            connection.connect();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } // end of catch
        finally {
            // Closing runs in the reverse order of opening: reader, then writer, then its stream.
            // The writer and os may already be closed by this point.
            ConnectionUtil.closeQuietly(in);
            ConnectionUtil.closeQuietly(writer);
            ConnectionUtil.closeQuietly(os);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread; any non-null status, even an empty string, counts as success.
        if (callback != null) {
            if (response != null) {
                callback.onSuccess(response);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Returns the first extracted entry of p1 from the last info element. No info element, a null
     * document or an empty p1 list gives null, which onPostExecute reports as an error.
     */
    private String getStatus(String result){
        String response = null;
        if (result != null){
            try{
                XmlParser xml_parser = XmlParser.getInstance();
                Document doc = xml_parser.getDomElement(result);

                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName( "info" );
                    for ( int i=0; i < nl.getLength(); i++ ){
                        Element e = (Element)nl.item(i);

                        String p1  = StringUtil.splittingArrayPattern(xml_parser.getValue(e,"p1"));
                        List<String> results = StringUtil.extractData(p1);
                        response = results.get(0);
                    } // end of for loop
                } // end of if
            }catch(Exception e){
                Timber.e(e.getMessage());
            }
        }
        return response;
    }

    public interface Callback {
        void onSuccess(String response);
        void onError(String error);
    }
}
