/*
 * Uploads a receipt photo with its purchase details as one multipart/form-data POST, and turns the
 * XML reply into a list of strings. The constructor captures the receipt fields and a timestamp.
 * doInBackground then writes the form fields and a JPEG re-encoding of the image at
 * CommonUtil.RECEIPT_TOUPLOAD to each URL it is given, keeping the reply text. onPostExecute does
 * nothing, so the reply becomes a list only when a caller passes it to getTaskResult.
 * getTaskResult reads p1 to p3 from each info element and appends the decoded values to the shared
 * receiptDetails list.
 */
package com.quasario.consumer.utilities.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.ConnectionUtil;
import com.quasario.consumer.util.MyDateUtil;
import com.quasario.consumer.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReceiptSubmitAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * Raw reply text of the last URL whose request and response both completed; it stays null if
     * none did, and it is not reset between URLs.
     */
    private String AsyncTaskResult;
    private String TAG = ReceiptSubmitAsyncTask.class.getSimpleName();
    private int EnableThisLog = 1;
    /**
     * Accumulates parsed reply values across getTaskResult calls, because CheckValidation appends
     * to this same list rather than building a new one.
     */
    private ArrayList<String> receiptDetails = new ArrayList<String>();
    /**
     * These three pieces build every multipart delimiter: a part starts with twoHyphens + boundary
     * + end, and the body closes with twoHyphens + boundary + twoHyphens + end. The boundary text
     * must not occur inside any field value or in the image bytes, or the server would split the
     * body there.
     */
    private final String end = "\r\n";
    private final String twoHyphens = "--";
    private final String boundary = "*****++++++************++++++++++++";
    //Receipt upload details
    private String cmaTimestamps = "";
    private int uploadMode;
    private String countryIndex;
    private String merchantID;
    private String programID;
    private String outletID;
    private String receiptNo;
    private String amount;
    private String receiptDate;

    public ReceiptSubmitAsyncTask(int uploadMode, String countryIndex, String merchantID, String programID, String outletID, String receiptNo, String amount, String receiptDate) {
        this.uploadMode = uploadMode;
        // The timestamp is taken when the task is constructed, not when the request is sent, so a
        // task that runs later still reports its creation time in the timestamps field.
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.countryIndex = countryIndex;
        this.merchantID = merchantID;
        this.programID = programID;
        this.outletID = outletID;
        this.receiptNo = receiptNo;
        this.amount = amount;
        this.receiptDate = receiptDate;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String param1;
        HttpURLConnection conn;
        DataOutputStream ds;
        // Each URL gets its own connection and its own copy of the full body, including the image,
        // built from the same fields and file.
        for (String myurl : params) {
            conn = null;
            ds = null;
            try {
                param1 = myurl;

                String existingFileName = CommonUtil.RECEIPT_TOUPLOAD.getPath();

                final int bufferSize = 1024;

                // Only the last path segment is sent as the file name; for example
                // "/storage/app/r1.jpg" splits into ["", "storage", "app", "r1.jpg"], and path[3]
                // gives "r1.jpg".
                String path[] = existingFileName.split("/");

                String photo_name = path[path.length - 1];

                URL url = new URL(param1);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Connection", "Keep-Alive");

                conn.setRequestProperty("Charset", "UTF-8");
                // The header names the boundary without the leading hyphens; the body adds
                // twoHyphens in front of it at each delimiter.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // Asking for output makes HttpURLConnection send a POST instead of the default
                // GET. Both connecting and reading the reply are limited in time.
                conn.setDoOutput(true);
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);

                // Opening the output stream connects to the server, so connection failures surface
                // here as an IOException and skip the rest of this URL.
                ds = new DataOutputStream(conn.getOutputStream());

                //Start Content-Disposition: form-data; name=\"device_type\" and the value.
                String data = "";
                //data start
                {
                    // Each text part has this layout: the delimiter line, a Content-Disposition
                    // line, an empty line, and then the value followed by CRLF.
                    data = data + twoHyphens + boundary + end;

                    //key
                    data = data + "Content-Disposition: form-data; name=\"device_type\"" + end + end;
                    //value
                    data = data + String.valueOf((int) 2) + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;

                    //key
                    data = data + "Content-Disposition: form-data; name=\"software_version\"" + end + end;
                    //value
                    data = data + CommonUtil.APP_VERSION + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"os_version\"" + end + end;
                    //value
                    data = data + CommonUtil.ANDROID_VERSION + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"device_model\"" + end + end;
                    //value
                    data = data + CommonUtil.DEVICE_MODEL + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"device_imei\"" + end + end;
                    //value
                    data = data + CommonUtil.DEVICE_IMEI + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"time_zone\"" + end + end;
                    //value
                    data = data + CommonUtil.TIME_ZONE + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"consumer_application_type\"" + end + end;
                    //value
                    data = data + String.valueOf((int) 1) + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"consumer_language_id\"" + end + end;
                    //value
                    data = data + String.valueOf((int) 1) + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"consumer_id\"" + end + end;
                    //value
                    data = data + String.valueOf(CommonUtil.CONSUMER_ID) + end;
                }
                //data end

                //data start
                {
                    // scanning_photo is sent twice: once here as a text field holding the file
                    // name, and again at the end as the file part with the image bytes.
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"scanning_photo\"" + end + end;
                    //value
                    data = data + photo_name + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"upload_mode\"" + end + end;
                    //value
                    data = data + String.valueOf(uploadMode) + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"timestamps\"" + end + end;
                    //value
                    data = data + cmaTimestamps + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"device_token_id\"" + end + end;
                    //value
                    data = data + String.valueOf(CommonUtil.DEVICE_TOKEN_ID) + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"country_index\"" + end + end;
                    //value
                    data = data + countryIndex + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"merchant_id\"" + end + end;
                    //value
                    data = data + merchantID + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"program_id\"" + end + end;
                    //value
                    data = data + programID + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"outlet_id\"" + end + end;
                    //value
                    data = data + outletID + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"receipt_no\"" + end + end;
                    //value
                    data = data + receiptNo + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"amount\"" + end + end;
                    //value
                    data = data + amount + end;
                }
                //data end

                //data start
                {
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"receipt_date\"" + end + end;
                    //value
                    data = data + receiptDate + end;
                }
                //data end
                //data start
                {
                    // The file part has only a Content-Disposition header. The second end produces
                    // the empty line that separates the headers from the image bytes written next.
                    data = data + twoHyphens + boundary + end;
                    //key
                    data = data + "Content-Disposition: form-data; name=\"scanning_photo\";filename=" + "\"" + photo_name + "\"" + end;
                    //value
                    data = data + end;
                }

                // The text parts go out as UTF-8 bytes, matching the Charset header.
                ds.write(data.getBytes("UTF-8"));

                //Load Image
                Bitmap bmp = BitmapFactory.decodeFile(existingFileName);
                if (bmp == null) {
                    // Throwing here reuses the IOException handler, so this URL produces no reply
                    // and AsyncTaskResult keeps its earlier value.
                    throw new IOException("Cannot decode " + existingFileName);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The image is fully decoded and then recompressed in memory as a JPEG at quality
                // 50. The bytes sent are this new encoding, not the original file, and memory use
                // grows with the image's pixel size.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);


                InputStream fStream = new ByteArrayInputStream(bos.toByteArray());

                byte[] buffer = new byte[bufferSize];

                // read image and write to output stream
                int length;
                // The compressed bytes are copied to the connection in chunks of at most
                // bufferSize (1024) bytes.
                while ((length = fStream.read(buffer)) != -1) {

                    ds.write(buffer, 0, length);
                }

                // CRLF ends the image data. The closing delimiter below must start on its own
                // line.
                ds.writeBytes("\r\n");

                // The final delimiter has two trailing hyphens, which marks the end of the whole
                // multipart body.
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                fStream.close();
                ds.flush();

                ds.close();

                {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    // getInputStream sends the request and waits for the response. For an HTTP
                    // error status it throws an IOException, so error replies are never stored.
                    InputStream is = conn.getInputStream();
                    byte[] data1 = new byte[bufferSize];
                    int leng;
                    while ((leng = is.read(data1)) != -1) {
                        // The reply bytes are collected whole and turned into text once, using the
                        // platform default charset.
                        b.write(data1, 0, leng);
                    }
                    is.close();

                    // Only this line sets AsyncTaskResult. With several URLs, the last one that
                    // succeeds decides the returned text.
                    AsyncTaskResult = b.toString();

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs for success and failure alike. ds and conn are still null
                // when the failure came before they were assigned.
                ConnectionUtil.closeQuietly(ds);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // The result goes to AsyncTask's machinery; it is null when every URL failed or params was
        // empty.
        return AsyncTaskResult;
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Parses a reply string such as the one returned by doInBackground. Each info element adds
     * three entries to receiptDetails: status, profile URL and prompt message. A null result, a
     * parse failure or a missing p-value leaves the list as it was. Calling this twice on a reply
     * with one info element returns a list of six entries, because the list is never cleared.
     */
    public ArrayList<String> getTaskResult(String result) {
        Document doc;
        if (result != null) {
            try {
                XmlParser xml = XmlParser.getInstance();
                doc = xml.getDomElement(result);

                // The check is on the string form of the parsed document. A null doc throws a
                // NullPointerException here, which is caught below.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {

                    NodeList nl = doc.getElementsByTagName("info");

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responselist = new ArrayList<String>();
                        responselist.add(xml.getValue(e, "p1"));
                        responselist.add(xml.getValue(e, "p2"));
                        responselist.add(xml.getValue(e, "p3"));

                        // CheckValidation returns the same receiptDetails list it appended to, so
                        // this assignment keeps that one list.
                        receiptDetails = CheckValidation(responselist);
                    }
                }
            } catch (NullPointerException e) {
            } catch (Exception e) {
            }
        }

        return receiptDetails;
    }

    /**
     * Takes the raw p1, p2 and p3 texts in that order and decodes each with splittingArrayPattern
     * and then extractData. Only the first extracted item of each is kept. An empty extraction
     * throws IndexOutOfBoundsException, which the broad catch in getTaskResult absorbs. Entries
     * added before the throw stay in the list.
     */
    private ArrayList<String> CheckValidation(ArrayList<String> list) {
        String p1 = list.get(0);
        p1 = StringUtil.splittingArrayPattern(p1);

        String p2 = list.get(1);
        p2 = StringUtil.splittingArrayPattern(p2);

        String p3 = list.get(2);
        p3 = StringUtil.splittingArrayPattern(p3);

        String status = StringUtil.extractData(p1).get(0);

        String profileURL = StringUtil.extractData(p2).get(0);

        String promptMessage = StringUtil.extractData(p3).get(0);

        receiptDetails.add(status);
        receiptDetails.add(profileURL);
        receiptDetails.add(promptMessage);

        return receiptDetails;

    }
}
