/*
 * Runs one browse request off the UI thread and turns the reply into BrowseProgram objects. The
 * constructor stores the search settings, and doInBackground POSTs them with device details from
 * CommonUtil as a URL-encoded form to each given URL. The XML reply then goes through
 * getBrowsePrograms, which pulls the p1 to p18 values of each info element, and then validation,
 * which splits each value into a list and joins the lists by index into programs. onPostExecute
 * hands the list to the Callback on the main thread, or reports an error when no list was
 * produced. Each instance can be executed once, as AsyncTask allows.
 */
package com.quasario.consumer.utilities.task;

import android.os.AsyncTask;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.maintools.ConditionalCheckUtils;
import com.quasario.consumer.maintools.XmlParser;
import com.quasario.consumer.util.StringUtil;
import com.quasario.consumer.utilities.object.BrowseProgram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class BrowseTask extends AsyncTask<String, Void, List<BrowseProgram>> {
    /**
     * Search settings copied from the constructor and sent unchanged as form fields, each number
     * as its decimal string.
     */
    private int countryindex;
    private double latitude;
    private double longitude;
    private int programtype;
    private int filtertype;
    private int subfiltertype;
    private int sorttype;
    private int pagenumber;
    private String keyword;

    /**
     * May be null; onPostExecute then drops the result without telling anyone.
     */
    private final Callback callback;

    public BrowseTask(int countryindex, double latitude, double longitude, int programtype, int filtertype,
                      int subfiltertype, int sorttype, int pagenumber, String keyword, Callback callback){
        this.countryindex = countryindex;
        this.latitude = latitude;
        this.longitude = longitude;
        this.programtype = programtype;
        this.filtertype = filtertype;
        this.subfiltertype = subfiltertype;
        this.sorttype = sorttype;
        this.pagenumber = pagenumber;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    protected List<BrowseProgram> doInBackground(String... urls) {
        List<BrowseProgram> response = null;
        for (String url : urls) {
            HttpURLConnection connection = null;
            try {
                String conntype = "UTF-8";
                URL task = new URL(url);
                // Builds the form body as name=value pairs joined by '&', with each side
                // URL-encoded as UTF-8. For example, a keyword of "red shoes" is sent as
                // keyword=red+shoes and a latitude of 1.5 as latitude=1.5. The fixed values 2, 1,
                // 1 and 0 are sent as written.
                String post_values = URLEncoder.encode("device_type", conntype) + "=" + URLEncoder.encode(String.valueOf(2), conntype)+"";
                post_values += "&" + URLEncoder.encode("software_version", conntype) + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                post_values += "&" + URLEncoder.encode("os_version", conntype) + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                post_values += "&" + URLEncoder.encode("device_model", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                post_values += "&" + URLEncoder.encode("device_imei", conntype) + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                post_values += "&" + URLEncoder.encode("time_zone", conntype) + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                post_values += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                post_values += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" + URLEncoder.encode(String.valueOf(1), conntype);
                post_values += "&" + URLEncoder.encode("country_index", conntype) + "=" + URLEncoder.encode(String.valueOf(countryindex), conntype);
                post_values += "&" + URLEncoder.encode("latitude", conntype) + "=" + URLEncoder.encode(String.valueOf(latitude), conntype);
                post_values += "&" + URLEncoder.encode("longitude", conntype) + "=" + URLEncoder.encode(String.valueOf(longitude), conntype);
                post_values += "&" + URLEncoder.encode("program_type", conntype) + "=" + URLEncoder.encode(String.valueOf(programtype), conntype);
                post_values += "&" + URLEncoder.encode("filter_type", conntype) + "=" + URLEncoder.encode(String.valueOf(filtertype), conntype);
                post_values += "&" + URLEncoder.encode("sub_filter_type", conntype) + "=" + URLEncoder.encode(String.valueOf(subfiltertype), conntype);
                post_values += "&" + URLEncoder.encode("sort_type", conntype) + "=" + URLEncoder.encode(String.valueOf(sorttype), conntype);
                post_values += "&" + URLEncoder.encode("page_number", conntype) + "=" + URLEncoder.encode(String.valueOf(pagenumber), conntype);
                post_values += "&" + URLEncoder.encode("search_mode", conntype) + "=" + URLEncoder.encode(String.valueOf(0), conntype);
                // A null keyword makes URLEncoder.encode throw NullPointerException, which the
                // catch below logs, so this URL yields nothing.
                post_values += "&" + URLEncoder.encode("keyword", conntype) + "=" + URLEncoder.encode(keyword, conntype);
                Timber.d("post params: %s", post_values);

                connection = (HttpURLConnection) task.openConnection();
                // The connect timeout is 3000 ms and the read timeout comes from CommonUtil;
                // either one expiring throws into the catch.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                connection.setRequestMethod("POST");

                // Output must be enabled before getOutputStream. The body is flushed and the
                // writer closed before getInputStream, so the whole form reaches the server before
                // the reply is read. Closing the writer also closes os.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(post_values);

                writer.flush();
                writer.close();

                // readLine strips line breaks, so a reply of the two lines "<a>" and "</a>"
                // becomes "<a></a>". An HTTP error status makes getInputStream throw, which ends
                // in the catch.
                final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while((line = in.readLine()) != null){
                    stringBuilder.append(line);
                }//end of while loop
                in.close();
                String result = stringBuilder.toString();
                Timber.d(result);

                response = getBrowsePrograms(result);

                os.close();
                connection.connect();
            } catch (Exception e) {
                // Every failure, from encoding to parsing, is only logged here, and the loop moves
                // on to the next URL.
                Timber.e(e.getMessage());
            } // end of catch
            finally {
                // disconnect runs once per URL, on success and failure alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } // end of for loop
        return response;
    }

    @Override
    protected void onPostExecute(List<BrowseProgram> response) {
        if (callback != null) {
            if (response != null) {
                callback.onSuccess(response);
            } else {
                callback.onError("Something went wrong...");
            }
        }
    }

    /**
     * Parses the reply as XML and feeds the p1 to p18 values of each info element, in that order,
     * into validation. The list from the last info element wins: a reply with three info elements
     * returns only the third one's programs, and a reply with none returns null. A parse error, or
     * an exception thrown out of validation, is logged and leaves the value from the previous
     * element.
     */
    private List<BrowseProgram> getBrowsePrograms(String result){
        List<BrowseProgram> browseProgramsList = null;
        if (result != null){
            try{
                XmlParser xml_parser = XmlParser.getInstance();
                Document doc = xml_parser.getDomElement(result);

                // Calling toString on a null document throws here, and the catch turns that into a
                // null result.
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName( "info" );
                    for ( int i=0; i < nl.getLength(); i++ ){
                        Element e = (Element)nl.item(i);

                        // Position in responselist is the contract with validation: index 0 holds
                        // p1 and index 17 holds p18.
                        ArrayList<String> responselist = new ArrayList<>();
                        responselist.add(xml_parser.getValue(e,"p1"));
                        responselist.add(xml_parser.getValue(e,"p2"));
                        responselist.add(xml_parser.getValue(e,"p3"));
                        responselist.add(xml_parser.getValue(e,"p4"));
                        responselist.add(xml_parser.getValue(e,"p5"));
                        responselist.add(xml_parser.getValue(e,"p6"));
                        responselist.add(xml_parser.getValue(e,"p7"));
                        responselist.add(xml_parser.getValue(e,"p8"));
                        responselist.add(xml_parser.getValue(e,"p9"));
                        responselist.add(xml_parser.getValue(e,"p10"));
                        responselist.add(xml_parser.getValue(e,"p11"));
                        responselist.add(xml_parser.getValue(e,"p12"));
                        responselist.add(xml_parser.getValue(e,"p13"));
                        responselist.add(xml_parser.getValue(e,"p14"));
                        responselist.add(xml_parser.getValue(e,"p15"));
                        responselist.add(xml_parser.getValue(e,"p16"));
                        responselist.add(xml_parser.getValue(e,"p17"));
                        responselist.add(xml_parser.getValue(e,"p18"));

                        browseProgramsList = validation(responselist);
                    } // end of for loop
                } // end of if

            }catch(Exception e){
                Timber.d(e.getMessage());
            }
        }
        return browseProgramsList;
    }

    /**
     * Turns the 18 raw values into programs by index. Each value goes through
     * StringUtil.splittingArrayPattern and then StringUtil.extractData to give one list per field,
     * and entry i of every list forms program i. All 18 entries are needed; with fewer, get throws
     * IndexOutOfBoundsException.
     */
    private List<BrowseProgram>  validation(ArrayList<String> responselist){
        List<BrowseProgram> browseProgramsList = null;
        if (responselist != null){
            if (responselist.size() > 0){

                String p1  = StringUtil.splittingArrayPattern(responselist.get(0));
                String p2  = StringUtil.splittingArrayPattern(responselist.get(1));
                String p3  = StringUtil.splittingArrayPattern(responselist.get(2));
                String p4  = StringUtil.splittingArrayPattern(responselist.get(3));
                String p5  = StringUtil.splittingArrayPattern(responselist.get(4));
                String p6  = StringUtil.splittingArrayPattern(responselist.get(5));
                String p7  = StringUtil.splittingArrayPattern(responselist.get(6));
                String p8  = StringUtil.splittingArrayPattern(responselist.get(7));
                String p9  = StringUtil.splittingArrayPattern(responselist.get(8));
                String p10 = StringUtil.splittingArrayPattern(responselist.get(9));
                String p11 = StringUtil.splittingArrayPattern(responselist.get(10));
                String p12 = StringUtil.splittingArrayPattern(responselist.get(11));
                String p13 = StringUtil.splittingArrayPattern(responselist.get(12));
                String p14 = StringUtil.splittingArrayPattern(responselist.get(13));
                String p15 = StringUtil.splittingArrayPattern(responselist.get(14));
                String p16 = StringUtil.splittingArrayPattern(responselist.get(15));
                String p17 = StringUtil.splittingArrayPattern(responselist.get(16));
                String p18 = StringUtil.splittingArrayPattern(responselist.get(17));

                List<String> programiduri = StringUtil.extractData(p1);
                List<String> programtypesuri = StringUtil.extractData(p2);
                List<String> programnamesuri = StringUtil.extractData(p3);
                List<String> bannerichuri = StringUtil.extractData(p4);
                List<String> programrewardsuri = StringUtil.extractData(p5);
                List<String> outletiduri = StringUtil.extractData(p6);
                List<String> outletnameuri = StringUtil.extractData(p7);
                List<String> distanceuri = StringUtil.extractData(p8);
                List<String> poriginalpriceuri = StringUtil.extractData(p9);
                List<String> pcurrentpriceuri = StringUtil.extractData(p10);
                List<String> likecountvaluesuri = StringUtil.extractData(p11);
                List<String> likestatusuri = StringUtil.extractData(p12);
                List<String> rewardiduri = StringUtil.extractData(p13);
                List<String> merchantiduri = StringUtil.extractData(p14);
                List<String> merchantnamesuri = StringUtil.extractData(p15);
                List<String> currenciesiduri = StringUtil.extractData(p16);
                List<String> mainsubimages = StringUtil.extractData(p17);
                List<String> countryidexuri = StringUtil.extractData(p18);

                browseProgramsList = new ArrayList<>();

                // A first program id of "none", in any letter case, marks an empty result. The
                // method then returns an empty, non-null list, so the callback still gets
                // onSuccess.
                if (programiduri.get(0).equalsIgnoreCase("none")){
                    browseProgramsList.addAll(Collections.<BrowseProgram>emptyList());
                }
                else{
                    // programiduri sets the count, so every other list must be at least as long. A
                    // shorter list, or a program type that parseInt cannot read, throws and loses
                    // the whole page. For example, three ids give three programs, each taking item
                    // i of all 18 lists.
                    for(int index = 0; index < programiduri.size(); index++){
                        // Program type is the only field converted; the other 17 stay as the
                        // strings received.
                        BrowseProgram browseProgram = new BrowseProgram(
                                programiduri.get(index),
                                Integer.parseInt(programtypesuri.get(index)),
                                programnamesuri.get(index),
                                bannerichuri.get(index),
                                programrewardsuri.get(index),
                                outletiduri.get(index),
                                outletnameuri.get(index),
                                distanceuri.get(index),
                                poriginalpriceuri.get(index),
                                pcurrentpriceuri.get(index),
                                likecountvaluesuri.get(index),
                                likestatusuri.get(index),
                                rewardiduri.get(index),
                                merchantiduri.get(index),
                                merchantnamesuri.get(index),
                                currenciesiduri.get(index),
                                mainsubimages.get(index),
                                countryidexuri.get(index)
                        );
                        browseProgramsList.add(browseProgram);
                    } // end of for loop
                } // end of if else

            } // end of if
        } // end of if
        return browseProgramsList;
    }

    /**
     * Results arrive through these methods on the main thread. onError always gets the same fixed
     * message, so callers cannot tell a timeout from a parse failure.
     */
    public interface Callback {
        void onSuccess(List<BrowseProgram> list);
        void onError(String error);
    }
}
