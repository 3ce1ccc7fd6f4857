/*
 * Sends a password change request off the UI thread and reports the server's answer. The
 * constructor captures the old and new passwords and a timestamp. doInBackground POSTs them, with
 * device and account details from CommonUtil, as a URL-encoded form to the first URL, then reads
 * the XML reply and passes it through getTaskResult and CheckValidationAction. The Callback
 * receives a two-item list, result first and action status second, or an error when nothing could
 * be parsed.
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

public class ChangePasswordAsyncTask extends AsyncTask<String, Void, List<String>> {
    private String consumerOldPassword, consumerNewPassword;
    /**
     * Set in the constructor from MyDateUtil, so the request carries the time the task was
     * created, not the time it ran.
     */
    private String cma_timestamps = "";

    private final Callback callback;

    public ChangePasswordAsyncTask(String consumerOldPassword, String consumerNewPassword, Callback callback){
        this.consumerOldPassword = consumerOldPassword;
        this.consumerNewPassword = consumerNewPassword;

        cma_timestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... urls) {
        List<String> response = null;
        HttpURLConnection connection = null;
        try {
            String conntype = "UTF-8";
            URL task = new URL(urls[0]);

            String post_values = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype)+"";
            post_values += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
            post_values += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
            post_values += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
            post_values += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
            post_values += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
            post_values += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            post_values += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
            post_values += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
            post_values += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
            // action_event is fixed at 1 for this request.
            post_values += "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode("1", conntype);
            post_values += "&" + URLEncoder.encode("cma_timestamps", conntype) + "=" + URLEncoder.encode(cma_timestamps, conntype);
            // A null password makes URLEncoder.encode throw NullPointerException; it is logged
            // below and onError follows.
            post_values += "&" + URLEncoder.encode("consumer_old_password", conntype) + "=" + URLEncoder.encode(consumerOldPassword, conntype);
            post_values += "&" + URLEncoder.encode("consumer_new_password", conntype) + "=" + URLEncoder.encode(consumerNewPassword, conntype);

            connection = (HttpURLConnection) task.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            connection.setRequestMethod("POST");

            // The body is written and flushed, and the writer closed, before getInputStream, so
            // the server gets the full form before the reply is read. Closing the writer also
            // closes os.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(post_values);

            writer.flush();
            writer.close();

            // Reply lines are joined without line breaks. An HTTP error status makes
            // getInputStream throw into the catch.
            final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while((line = in.readLine()) != null){
                stringBuilder.append(line);
            }//end of while loop
            in.close();
            String result = stringBuilder.toString();
            Timber.d(result);

            response = getTaskResult(result);

            os.close();
            connection.connect();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } // end of catch
        finally {
            // disconnect runs whether the request worked or not.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(List<String> response) {
        if (callback != null) {
            if (response != null) {
                callback.onSuccess(response);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Reads p1 and p2 from each info element and returns the last element's pair. A reply with no
     * info element, a null document or a parse error gives null.
     */
    private List<String> getTaskResult(String result){
        List<String> response = null;
        if (result != null){
            try{
                XmlParser xml_parser = XmlParser.getInstance();
                Document doc = xml_parser.getDomElement(result);

                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName( "info" );
                    for ( int i=0; i < nl.getLength(); i++ ){
                        Element e = (Element)nl.item(i);

                        ArrayList<String> responselist = new ArrayList<>();
                        responselist.add(xml_parser.getValue(e,"p1"));
                        responselist.add(xml_parser.getValue(e,"p2"));

                        response = CheckValidationAction(responselist);
                    } // end of for loop
                } // end of if

            }catch(Exception e){
                Timber.e(e.getMessage());
            }
        }
        return response;
    }

    /**
     * Keeps only the first extracted entry of p1 and of p2, so any list returned has exactly two
     * items, result then action. An empty extracted list throws IndexOutOfBoundsException, which
     * is caught in getTaskResult.
     */
    private List<String> CheckValidationAction(ArrayList<String> responselist){
        List<String> resultMessage = null;
        if (responselist != null){
            if (responselist.size() > 0){
                String p1  = StringUtil.splittingArrayPattern(responselist.get(0));
                String p2  = StringUtil.splittingArrayPattern(responselist.get(1));

                List<String> results = StringUtil.extractData(p1);
                List<String> executingStatus = StringUtil.extractData(p2);

                String result = results.get(0);
                String action = executingStatus.get(0);

                resultMessage = new ArrayList<>();
                resultMessage.add(result);
                resultMessage.add(action);
            } // end of if
        } // end of if
        return resultMessage;
    }

    public interface Callback {
        void onSuccess(List<String> list);
        void onError(String error);
    }
}
