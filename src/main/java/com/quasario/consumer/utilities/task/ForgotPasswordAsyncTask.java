/*
 * Sends a forgot-password request for one email address and reports the server's status and
 * message. doInBackground POSTs the device fields, action_event 30, the email and a timestamp
 * taken at construction to args[0]. It then reads the XML reply and turns it into a two-item list
 * through getTaskResult and CheckValidation1. onPostExecute passes a non-null list to
 * callback.onSuccess and a null one to callback.onError. Any exception along the way leaves the
 * result null, so every failure reaches the caller as the same generic error text.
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

/**
 * Takes URL strings but reads only the first one. The output is a list holding the status and then
 * the prompt message.
 */
public class ForgotPasswordAsyncTask extends AsyncTask<String, Void, List<String>> {

  /**
   * If this is null, the task still runs but onPostExecute reports nothing.
   */
  private final Callback callback;
// variable declaration
  private String email= "", cmaTimestamps = "";

  /**
   * initialise class members
   * @param email
   * @param callback
   */
  public ForgotPasswordAsyncTask(String email, Callback callback) {
    this.email = email;
    // Captured when the task is built, so a task that runs later still sends its construction
    // time.
    this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
    this.callback= callback;
  }


  @Override
  protected List<String> doInBackground(String... args) {

    // Stays null unless the reply parses fully, which is what routes onPostExecute to onError.
    List<String> result_string = null;
    HttpURLConnection conn = null;
    OutputStream os = null;
    BufferedReader reader = null;
    try {
      String conntype = "UTF-8";
      // With no arguments this throws ArrayIndexOutOfBoundsException. The catch below absorbs it
      // and the result stays null.
      URL SAVE = new URL(args[0]);
      String sPostVal = "";


    sPostVal = URLEncoder.encode("device_type",conntype)+"="+URLEncoder.encode(String.valueOf(2),conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("software_version",conntype)+"="+URLEncoder.encode(CommonUtil.APP_VERSION,conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("os_version",conntype)+"="+URLEncoder.encode(CommonUtil.ANDROID_VERSION,conntype);
    // The keys here are phone_model and phone_imei, where DetectLocationAsyncTask sends
    // device_model and device_imei.
    sPostVal = sPostVal+"&"+URLEncoder.encode("phone_model",conntype)+"="+URLEncoder.encode(CommonUtil.DEVICE_MODEL,conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("phone_imei",conntype)+"="+URLEncoder.encode(CommonUtil.DEVICE_IMEI,conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("time_zone",conntype)+"="+URLEncoder.encode(CommonUtil.TIME_ZONE,conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("consumer_application_type",conntype)+"="+URLEncoder.encode(String.valueOf(1),conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("consumer_language_id",conntype)+"="+URLEncoder.encode(String.valueOf(1),conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("action_event",conntype)+"="+URLEncoder.encode("30",conntype);
    // URLEncoder.encode throws NullPointerException for a null email. That exception also ends in
    // a null result and an onError callback.
    sPostVal = sPostVal+"&"+URLEncoder.encode("email",conntype)+"="+URLEncoder.encode(this.email,conntype);
    sPostVal = sPostVal+"&"+URLEncoder.encode("cma_timestamps",conntype)+"="+URLEncoder.encode(this.cmaTimestamps,conntype);

      Timber.d(sPostVal);

      conn = (HttpURLConnection) SAVE.openConnection();
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT); // milliseconds
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);

      os = conn.getOutputStream();

      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      writer.write(sPostVal);
      writer.flush();
      // Closing the writer closes os and finishes the request body before getInputStream reads the
      // reply.
      writer.close();

      reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      // Read Server Response
      StringBuilder sData = new StringBuilder();
      String line;
      // Lines are appended without separators, so the XML text reaches the parser as a single
      // line.
      while ((line = reader.readLine()) != null) {

        // Append server response in string
        sData.append(line);
      }
      String tasksResult = sData.toString();
      Timber.d(tasksResult);

      // call method to perform result checking
      result_string = getTaskResult(tasksResult);


      os.close();
      conn.connect();

    } catch (Exception e) {
      Timber.e(e.getMessage());
    } finally {
      // Both streams are closed again here, so they are released even when an earlier step threw
      // before reaching os.close().
      ConnectionUtil.closeQuietly(os);
      ConnectionUtil.closeQuietly(reader);
      if (conn != null) {
        conn.disconnect();
      }
    }

    return result_string;


  }

  @Override
  protected void onPostExecute(List<String> result) {
    // Runs on the main thread after doInBackground returns its list or null.
    if (callback != null) {
      if (result != null) {
        callback.onSuccess(result);
      } else {
        callback.onError("Something went wrong...");
      }
    }
  }



  /**
   * method to ensuring that the result returned are catered for
   */
  private List<String> getTaskResult(String result) {
    // Stays null when the reply has no info element or when parsing throws.
    List<String> result_string1 = null;
    try {

      // create instance of xml parser
      if (result != null) {
        XmlParser xmlparser = XmlParser.getInstance();
        Document docs = xmlparser.getDomElement(result); // getting DOM element
        if (!ConditionalCheckUtils.isNullOrBlank(docs.toString())) {
          NodeList nl = docs.getElementsByTagName("info");
          // looping through all info nodes
          for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);

            ArrayList<String> ald_list = new ArrayList<String>();

            // The order matters: p1 goes to index 0 and p2 to index 1, and CheckValidation1 reads
            // them by those positions.
            ald_list.add(xmlparser.getValue(e, "p1"));
            ald_list.add(xmlparser.getValue(e, "p2"));

            result_string1 = CheckValidation1(ald_list);

          }
        }

      }

    } catch (Exception e) {
      Timber.e(e.getMessage());
    }

    return result_string1;
  } /* end method */
  /**
   * This needs at least two entries, since index 1 is read whenever the list is non-empty.
   * getTaskResult always supplies exactly two.
   */
  private List<String> CheckValidation1(ArrayList<String> valid_set) {
    // declare a list to hold set of return data
    List<String> result_get_arry1 = null;
    //check for the size of the result
    if (valid_set != null && valid_set.size() > 0) {

      // format the parameters
      String p1 = StringUtil.splittingArrayPattern(valid_set.get(0));
      String p2 = StringUtil.splittingArrayPattern(valid_set.get(1));

      // perform filtering
      String reponseholder1 = StringUtil.extractData(p1).get(0);//status
      // Only the first extracted item of each field is kept. If extractData returns an empty list,
      // get(0) throws, and getTaskResult's catch turns that into a null result.
      String reponseholder2 = StringUtil.extractData(p2).get(0);//prompt_message

      // pass result to list
      result_get_arry1 = new ArrayList<String>();
      // The status is added before the message, which is the order Callback.onSuccess documents.
      result_get_arry1.add(reponseholder1);
      result_get_arry1.add(reponseholder2);

    }
    // Null for a null or empty input list, which makes getTaskResult return null.
    return result_get_arry1;
  }//end method


  
  
  /**
   * Interface with asynctask callbacks to user
   */
  public interface Callback {

    /**
     * Called when the {@link ForgotPasswordAsyncTask} task is finished successfully.
     * @param result The status followed by the prompt message
     */
    void onSuccess(List<String> result);

    /**
     * Called when an error occurs while running the {@link ForgotPasswordAsyncTask} task.
     * @param error A human readable error message
     */
    void onError(String error);

  }
}
