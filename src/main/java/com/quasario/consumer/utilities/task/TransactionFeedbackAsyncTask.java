/*
 * Posts a transaction's feedback (rating, comment, reward points and identifiers) as a URL-encoded
 * form to each URL passed to execute, on the background thread, and keeps the last response body
 * as text. The per-transaction values come from the constructor, while device and consumer values
 * are read from CommonUtil statics at send time. onPreExecute and onPostExecute do nothing, so the
 * task never parses its own response. getTaskResult takes the XML text, reads each info element's
 * p1 and p2 values and hands them to CheckValidation. Both methods work on the consumerDetails
 * field, which is only ever appended to, so it grows across calls on one instance.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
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

/**
 * This class represents an asynchronous task TransactionFeedback.
 */
public class  TransactionFeedbackAsyncTask extends AsyncTask<String, Void, String>
{
    private String TAG                  = TransactionFeedbackAsyncTask.class.getSimpleName();
    private int EnableThisLog           = 1;

    /**
     * The string fields are passed to URLEncoder.encode, which throws a NullPointerException on
     * null; only MalformedURLException and IOException are caught below.
     */
    private String countryIndex;
    private String programID;
    private String memberID;
    private String transactionID;
    private String feedbackPoints;
    /**
     * Holds the last response body read; it stays null if no request completes.
     */
    private String AsyncTaskResult;
    private int rating                  = 0;
    private String feedbackComment      = "";
    private String outletID;
    /**
     * Shared by getTaskResult and CheckValidation; entries are appended in pairs and never
     * cleared.
     */
    private ArrayList<String> consumerDetails = new ArrayList<String>();

    /**
     * Creates the task with the transaction feedback details.
     */
    public TransactionFeedbackAsyncTask(String _countryIndex, String _programID, String _memberID, String _transactionID,
                                        String _feedbackPoints, int _rating, String _feedbackComment, String _outletID)
    {
        countryIndex = _countryIndex;
        programID = _programID;
        memberID = _memberID;
        transactionID = _transactionID;
        feedbackPoints = _feedbackPoints;
        rating = _rating;
        feedbackComment = _feedbackComment;
        outletID = _outletID;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected String doInBackground(String... url)
    {
        // The same charset name is used for the form encoding and for the writer below, so the
        // percent-escapes match the bytes sent.
        String conntype = "UTF-8";
        // Every URL receives the same body; AsyncTaskResult is overwritten per success, so the
        // last URL that answers wins.
        for (String link : url)
        {
            try
            {
                URL url1 = new URL(link);
                // Each name and value is escaped separately and joined as name=value pairs with
                // '&'; for example a comment "great service" becomes comments=great+service.
                String postValues = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(Integer.valueOf(2)), conntype);
                postValues += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postValues += "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postValues += "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postValues += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                postValues += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(Integer.valueOf(1)), conntype);
                postValues += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(Integer.valueOf(1)), conntype);
                postValues += "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);
                postValues += "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);
                postValues += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(countryIndex, conntype);
                postValues += "&" + URLEncoder.encode("program_id", conntype) + "=" + URLEncoder.encode(programID, conntype);
                postValues += "&" + URLEncoder.encode("member_id", conntype) + "=" + URLEncoder.encode(memberID, conntype);
                postValues += "&" + URLEncoder.encode("outlet_id", conntype) + "=" + URLEncoder.encode(outletID, conntype);
                postValues += "&" + URLEncoder.encode("transaction_id", conntype) + "=" + URLEncoder.encode(transactionID, conntype);
                postValues += "&" + URLEncoder.encode("reward_points", conntype) + "=" + URLEncoder.encode(feedbackPoints, conntype);
                postValues += "&" + URLEncoder.encode("rating", conntype) + "=" + URLEncoder.encode(String.valueOf(rating), conntype);
                postValues += "&" + URLEncoder.encode("comments", conntype) + "=" + URLEncoder.encode(feedbackComment, conntype);

                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // Connecting is capped at a fixed 3000 ms, while reading uses the shared
                // CommonUtil timeout.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // Enables a request body; without it getOutputStream below throws.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body must be fully written and closed before getInputStream, which sends the
                // request and waits for the reply.
                writer.write(postValues);
                writer.flush();
                writer.close();
                // The reply is decoded with the platform default charset, and readLine drops line
                // breaks, so a multi-line reply is joined into one line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                AsyncTaskResult = sb.toString();
                reader.close();
                os.close();
                conn.connect();
                conn.disconnect();
            }
            catch (MalformedURLException e)         { e.printStackTrace(); }
            catch (IOException e)                   { e.printStackTrace(); }
        }

        // Null when no URL was given or every request failed.
        return AsyncTaskResult;
    }

    @Override
    protected void onPostExecute(String result)
    {
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    /**
     * Gets result from a given XML parameter.
     * Parses check validation by calling <code>CheckValidation</code>.
     *
     * @param xml string format
     * @return arraylist of consumer details
     */
    public ArrayList<String> getTaskResult(String xml)
    {
        try
        {
            // A null argument returns the list unchanged.
            if (xml != null)
            {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(xml);
                // If parsing yields null, doc.toString() throws and the catch below returns the
                // list as it stands.
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString()))
                {
                    NodeList nl = doc.getElementsByTagName("info");

                    // Each info element adds two entries, so a reply with two info elements leaves
                    // four entries: status, message, status, message.
                    for (int i=0; i < nl.getLength(); i++)
                    {
                        Element e = (Element) nl.item(i);

                        ArrayList<String> responselist = new ArrayList<String>();
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));
                        // CheckValidation returns the same list object, so this assignment keeps
                        // the field pointing at the accumulating list.
                        consumerDetails = CheckValidation(responselist);
                    }

                }

            }
        }
        catch (NullPointerException e)      { }
        catch (Exception e)                 { }

        return consumerDetails;
    }

    /**
     * Validates the given consumer details.
     * This method is used to parse the details from response after posting
     * the details on to the web server.
     *
     * @return <code>ArrayList</code> of consumer details
     */
    private ArrayList<String> CheckValidation(ArrayList<String> tempResponseList)
    {
        // Only the first extracted value of each field is used; an empty extraction throws
        // IndexOutOfBoundsException, which ends up in getTaskResult's catch.
        String status = "";
        String promptMessage = "";

        /** Strings */
        String arrayList_status = StringUtil.splittingArrayPattern(tempResponseList.get(0));
        String arrayList_prompt_msg = StringUtil.splittingArrayPattern(tempResponseList.get(1));

        /** Arraylists */
        ArrayList<String> arraylist_status = StringUtil.extractData(arrayList_status);
        ArrayList<String> arraylist_promt_msg = StringUtil.extractData(arrayList_prompt_msg);

        status = arraylist_status.get(0);
        promptMessage = arraylist_promt_msg.get(0);

        // Order is fixed: status at even positions, prompt message at odd ones.
        consumerDetails.add(status);
        consumerDetails.add(promptMessage);

        return consumerDetails;
    }

}
