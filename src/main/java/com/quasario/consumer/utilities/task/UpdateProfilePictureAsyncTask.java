/*
 * Uploads the picture file at CommonUtil.PROFILEPICFILE_TOUPLOAD as a multipart/form-data POST to
 * each URL passed to execute, along with device, consumer, upload-mode and timestamp fields, and
 * keeps the last reply as text. The file is decoded to a bitmap and re-compressed to JPEG at
 * quality 50 before it is streamed, so the bytes sent are not the file's original bytes. The
 * timestamp is taken once in the constructor, so every URL in one run sends the same value.
 * getTaskResult parses the reply's info elements through CheckValidation into status, picture URL
 * and prompt message, appending to the shared consumerDetails list.
 */
package com.quasario.consumer.utilities.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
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

/**
 * This class represents an asynchronous task UpdateProfilePictureAsyncTask.
 */
public class UpdateProfilePictureAsyncTask extends AsyncTask<String, Void, String>
{
    private String TAG                          = UpdateProfilePictureAsyncTask.class.getSimpleName();
    private int EnableThisLog                   = 1;

    private int uploadMode;
    private String AsyncTaskResult;
    /**
     * Every part opens with twoHyphens + boundary + end, and the body closes with twoHyphens +
     * boundary + twoHyphens + end; the boundary must also match the Content-Type header set below.
     */
    final String end                            = "\r\n";// use in multipart/form data
    final String twoHyphens                     = "--";// use in multipart/form data
    final String boundary                       = "*****++++++************++++++++++++";// use in multipart/form data
    /**
     * Captured when the task is built, not when it runs.
     */
    private String cmaTimestamps                = "";
    /**
     * Shared by getTaskResult and CheckValidation; entries are appended in threes and never
     * cleared.
     */
    private ArrayList<String> consumerDetails   = new ArrayList<String>();

    /**
     * Contructor extended from <code>AsyncTask</code> class.
     *
     * @param mode profile picture upload mode
     */
    public UpdateProfilePictureAsyncTask(int mode)
    {
        uploadMode = mode;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected String doInBackground(String... url)
    {
        for (String link : url)
        {
            try
            {
                // photo_name is the part after the last '/', e.g. "/sdcard/pics/me.jpg" gives
                // "me.jpg"; a path with no '/' is used whole.
                String photo_url = CommonUtil.PROFILEPICFILE_TOUPLOAD.getPath();
                String[] photo_split = photo_url.split("/");
                String photo_name = photo_split[photo_split.length-1];

                URL url1 = new URL(link);
                // No request method is set; HttpURLConnection turns a GET into a POST once output
                // is enabled and the output stream is requested.
                HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
                conn.setRequestProperty("Connection","Keep-Alive");
                conn.setRequestProperty("Charset","UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                conn.setDoOutput(true);
                // Both connecting and reading the response are limited in time.
                conn.setConnectTimeout(30000);// 30 seconds
                conn.setReadTimeout(30000);// 30 seconds
                // Opening the output stream starts the connection, so all headers and timeouts
                // must be set before this line.
                DataOutputStream ds = new DataOutputStream(conn.getOutputStream());

                // device type
                String test = "";
                // Each text part has a delimiter line, a header, a blank line and the value, e.g.
                // "--" + boundary + CRLF, the device_type header, CRLF CRLF, "2" CRLF.
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"device_type\"" + end + end;
                test += String.valueOf(Integer.valueOf(2)) + end;
                // software version
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"software_version\"" + end + end;
                test += CommonUtil.APP_VERSION + end;
                // os version
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"os_version\"" + end + end;
                test += CommonUtil.ANDROID_VERSION + end;
                // phone model
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"device_model\"" + end + end;
                test += CommonUtil.DEVICE_MODEL + end;
                // phone imei
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"device_imei\"" + end + end;
                test += CommonUtil.DEVICE_IMEI + end;
                // time zone
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"time_zone\"" + end + end;
                test += CommonUtil.TIME_ZONE + end;
                // consumer application type
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"consumer_application_type\"" + end + end;
                test += String.valueOf(Integer.valueOf(1)) + end;
                // consumer language id
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"consumer_language_id\"" + end + end;
                test += String.valueOf(Integer.valueOf(1)) + end;
                // action event
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"action_event\"" + end + end;
                test += String.valueOf(Integer.valueOf(2)) + end;
                // consumer id
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"consumer_id\"" + end + end;
                test += String.valueOf(CommonUtil.CONSUMER_ID) + end;
                // photo name
                test += twoHyphens + boundary + end;
                // The name scanning_photo is sent twice: once as a text field holding the file
                // name and once as the file part below.
                test += "Content-Disposition: form-data; name=\"scanning_photo\"" + end + end;
                test += photo_name + end;
                // upload mode
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"upload_mode\"" + end + end;
                test += String.valueOf(uploadMode) + end;
                // cma timestamps
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"cma_timestamps\"" + end + end;
                test += cmaTimestamps + end;
                // device token id
                test += twoHyphens + boundary + end;
                test += "Content-Disposition: form-data; name=\"device_token_id\"" + end + end;
                test += String.valueOf(CommonUtil.DEVICE_TOKEN_ID) + end;
                // photo file
                test += twoHyphens + boundary + end;
                // The file part has a Content-Disposition header only and no Content-Type; the
                // empty line that follows separates its header from the image bytes.
                test += "Content-Disposition: form-data; name=\"scanning_photo\";filename=\""+ photo_name +"\"" + "" + end;
                test += "" + end;

                // The part headers and field values are sent encoded as UTF-8.
                ds.write(test.getBytes("UTF-8"));
                // upload photo in bytes format
                int bufferSize = 1 * 1024;
                // decodeFile returns null for a missing or undecodable file; the upload to this
                // URL is then abandoned.
                Bitmap bmp = BitmapFactory.decodeFile(photo_url);
                if (bmp == null)
                {
                    ds.close();
                    conn.disconnect();
                    throw new IOException("Picture could not be decoded: " + photo_url);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole compressed image is held in memory, and toByteArray makes a second
                // copy for the stream.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                // putting the compressed image into the input stream
                InputStream fStream = new ByteArrayInputStream(bos.toByteArray());
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                while((length = fStream.read(buffer)) != -1)
                {
                    ds.write(buffer, 0, length);
                }
                // The CRLF ends the image data, and the boundary followed by "--" marks the end of
                // the body.
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                fStream.close();
                ds.flush();
                // The body must be closed before getInputStream, which sends the request and waits
                // for the reply.
                ds.close();

                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // getInputStream throws IOException for an error status; it is caught below and
                // the previous AsyncTaskResult is kept.
                InputStream is = conn.getInputStream();
                byte[] data = new byte[bufferSize];
                int leng = -1;
                while ((leng = is.read(data)) != -1)
                {
                    // The whole reply is collected first and turned into text once with the
                    // platform default charset.
                    b.write(data, 0, leng);
                }
                is.close();
                conn.disconnect();

                // receiving the response
                AsyncTaskResult = b.toString();
            }
            catch (MalformedURLException e)         { e.printStackTrace(); }
            catch (IOException e)                   { e.printStackTrace(); }
        }

        // Null when no URL was given or every upload failed.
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
     * @return consumer profile picture details
     */
    public ArrayList<String> getTaskResult(String xml)
    {
        try
        {
            // A null argument returns the list unchanged; if parsing yields null, doc.toString()
            // throws and the catch returns the list as it stands.
            if (xml != null)
            {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(xml);
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString()))
                {
                    NodeList nl = doc.getElementsByTagName("info");

                    // Each info element adds three entries, so two info elements leave six:
                    // status, URL, message, repeated.
                    for (int i=0; i < nl.getLength(); i++)
                    {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responselist = new ArrayList<String>();
                        responselist.add(parser.getValue(e, "p1"));
                        responselist.add(parser.getValue(e, "p2"));
                        responselist.add(parser.getValue(e, "p3"));

                        consumerDetails = CheckValidation(responselist);
                    }
                }
            }
        }
        catch (NullPointerException e)      { }
        catch (Exception e)                 { }

        // Any swallowed failure still returns what was appended up to that point.
        return consumerDetails;
    }

    /**
     * Validates the given consumer profile picture details.
     * This method is used to parse the details from response after posting
     * the details on to the web server.
     *
     * @param tempResponseList server response list
     * @return <code>ArrayList</code> of consumer profile picture details
     */
    private ArrayList<String> CheckValidation(ArrayList<String> tempResponseList)
    {
        // The three inputs are read by position 0, 1, 2, matching p1, p2 and p3 as added in
        // getTaskResult.
        String status = "";
        String profilePictureURL = "";
        String promptMessage = "";

        /** Strings */
        String arrayList_status = StringUtil.splittingArrayPattern(tempResponseList.get(0));
        String arrayList_profile_picture = StringUtil.splittingArrayPattern(tempResponseList.get(1));
        String arrayList_prompt_msg = StringUtil.splittingArrayPattern(tempResponseList.get(2));

        /** Arraylists */
        ArrayList<String> arraylist_status = StringUtil.extractData(arrayList_status);
        ArrayList<String> arraylist_profile_picture = StringUtil.extractData(arrayList_profile_picture);
        ArrayList<String> arraylist_prompt_msg = StringUtil.extractData(arrayList_prompt_msg);

        // Only the first extracted value of each field is kept; an empty extraction throws
        // IndexOutOfBoundsException, which getTaskResult catches.
        status = arraylist_status.get(0);
        profilePictureURL = arraylist_profile_picture.get(0);
        promptMessage = arraylist_prompt_msg.get(0);

        // Appended as status, picture URL, then prompt message; readers index the list in that
        // order.
        consumerDetails.add(status);
        consumerDetails.add(profilePictureURL);
        consumerDetails.add(promptMessage);

        return consumerDetails;
    }

}
