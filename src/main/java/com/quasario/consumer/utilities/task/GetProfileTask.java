package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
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

/**
 * Fetches the current consumer's profile, keyed by CommonUtil.CONSUMER_ID and the device token,
 * and hands a Consumer to the callback on the UI thread. Only args[0] is used.
 */
public class GetProfileTask extends AsyncTask<String, Void, Consumer> {

  private final Callback callback;

  public GetProfileTask(Callback callback) {
    this.callback = callback;
  }

  @Override
  protected Consumer doInBackground(String... args) {
    String conntype = "UTF-8";
    Consumer tasksResult = null;
    HttpURLConnection conn = null;
    try {
      // A missing args[0] throws here and is caught below, giving a null result and onError.
      URL SAVE = new URL(args[0]);
      // The timestamp here is taken while the request is built, so it reflects execution time
      // rather than task creation. Each name and value is URL-encoded as UTF-8, and the pairs are
      // joined with & in this fixed order.
      String sPostVal = "";

      // pass the device type
      sPostVal = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype);

      // pass the device software version
      sPostVal = sPostVal + "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);

      // pass the device os version
      sPostVal = sPostVal + "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);

      // pass the device model
      sPostVal = sPostVal + "&" + URLEncoder.encode("phone_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);

      // pass the device imei
      sPostVal = sPostVal + "&" + URLEncoder.encode("phone_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);

      // pass the device time zone
      sPostVal = sPostVal + "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);

      // pass the consumer application type
      sPostVal = sPostVal + "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

      // pass the consumer language id
      sPostVal = sPostVal + "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);

      // pass the device token id
      sPostVal = sPostVal + "&" + URLEncoder.encode("device_token_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), conntype);

      // pass the consumer id
      sPostVal = sPostVal + "&" + URLEncoder.encode("consumer_id", conntype) + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), conntype);

      // pass the action event
      sPostVal = sPostVal + "&" + URLEncoder.encode("action_event", conntype) + "=" + URLEncoder.encode("1", conntype);

      // pass the request time stamp
      sPostVal = sPostVal + "&" + URLEncoder.encode("cma_timestamps", conntype) + "=" + URLEncoder.encode(MyDateUtil.getCurrentTimeStamp(), conntype);

      Timber.d(sPostVal);
      conn = (HttpURLConnection) SAVE.openConnection();
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT); // milliseconds
      conn.setRequestMethod("POST");
      // setDoOutput is needed for getOutputStream to send the POST body.
      conn.setDoOutput(true);

      OutputStream os = conn.getOutputStream();
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      writer.write(sPostVal);
      writer.flush();
      writer.close();

      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      // Read Server Response
      StringBuilder sData = new StringBuilder();
      String line;
      // readLine strips line breaks, so the XML handed to the parser is the response lines joined
      // without separators.
      while ((line = reader.readLine()) != null) {

        // Append server response in string
        sData.append(line);
      }

      reader.close();
      String asyncTaskResult = sData.toString();
      Timber.d(asyncTaskResult);

      // call method to perform result checking
      tasksResult = getTaskResult(asyncTaskResult);


      os.close();
      conn.connect();

    } catch (Exception e) {
      Timber.e(e.getMessage());
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }

    return tasksResult;
  }

  @Override
  protected void onPostExecute(Consumer result) {
    super.onPostExecute(result);
    // A null callback drops the result. A null result stands for any failure or an empty response.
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
  private Consumer getTaskResult(String result) {
    Consumer result_string1 = null;
    try {

      // create instance of xml parser
      if (result != null) {
        XmlParser xmlparser = XmlParser.getInstance();
        Document docs = xmlparser.getDomElement(result); // getting DOM element
        if (!ConditionalCheckUtils.isNullOrBlank(docs.toString())) {
          // Each info node replaces the previous Consumer, so only the last one is returned. With
          // no info nodes the result stays null. If getDomElement yields null, docs.toString()
          // throws and is caught, which also gives null.
          NodeList nl = docs.getElementsByTagName("info");
          // looping through all info nodes
          for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);

            ArrayList<String> ald_list = new ArrayList<String>();

            // The six values must stay in this order. CheckValidationAction1 reads them by index 0
            // to 5 as status, full name, gender, date of birth, email and phone number.
            ald_list.add(xmlparser.getValue(e, "p1"));
            ald_list.add(xmlparser.getValue(e, "p2"));
            ald_list.add(xmlparser.getValue(e, "p3"));
            ald_list.add(xmlparser.getValue(e, "p4"));
            ald_list.add(xmlparser.getValue(e, "p5"));
            ald_list.add(xmlparser.getValue(e, "p6"));

            result_string1 = CheckValidationAction1(ald_list);

          }
        }

      }

    } catch (Exception e) {
      Timber.e(e.getMessage());
    }

    return result_string1;
  } /* end method */
  private Consumer CheckValidationAction1(ArrayList<String> valid_set) {
    // declare a consumer to hold the returned data
    Consumer result_get_arry1 = null;
    //check for the size of the result
    if (valid_set != null && valid_set.size() > 0) {

      // format the parameters
      String p1 = StringUtil.splittingArrayPattern(valid_set.get(0));
      String p2 = StringUtil.splittingArrayPattern(valid_set.get(1));
      String p3 = StringUtil.splittingArrayPattern(valid_set.get(2));
      String p4 = StringUtil.splittingArrayPattern(valid_set.get(3));
      String p5 = StringUtil.splittingArrayPattern(valid_set.get(4));
      String p6 = StringUtil.splittingArrayPattern(valid_set.get(5));

      // perform filtering
      String result_status = StringUtil.extractData(p1).get(0);//status
      String result_fullname = StringUtil.extractData(p2).get(0);//fullname
      String result_gender = StringUtil.extractData(p3).get(0);//gender
      String result_dateOfBirth = StringUtil.extractData(p4).get(0);//dateOfBirth
      String result_email = StringUtil.extractData(p5).get(0);//email
      String result_phoneNo = StringUtil.extractData(p6).get(0);//phoneNo

      // build the consumer from the result
      result_get_arry1 = new Consumer(result_status, result_fullname, result_gender, result_dateOfBirth, result_email, result_phoneNo);

    }
    return result_get_arry1;
  }//end method


  
  
  /**
   * Interface with asynctask callbacks to user
   */
  public interface Callback {

    /**
     * Called when the {@link GetProfileTask} task is finished successfully.
     * @param result The consumer profile returned by the server
     */
    void onSuccess(Consumer result);

    /**
     * Called when an error occurs while running the {@link GetProfileTask} task.
     * @param error A human readable error message
     */
    void onError(String error);

  }
}
