/*
 * Posts location, program type, page number, a token and a data string, plus device fields, to
 * each URL passed to execute and builds a list of BrowseProgram objects from the XML reply. Each
 * URL gets its own connection, and every request that reaches parsing replaces the stored result,
 * even with null, so the last such URL decides what is returned. Parsing reads p1 to p18 from each
 * <info> element; each is decoded into a list, and the eighteen lists are read as parallel
 * columns, entry i of every list forming program i. onPostExecute passes a non-null list to
 * Callback.onSuccess and null to onError.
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

public class MerchantTask extends AsyncTask<String, Void, List<BrowseProgram>> {
    /**
     * Sent as page_number, so one task fetches one page of results.
     */
    private final int pageNo;
    private double latitude, longitude;
    /**
     * Both are sent as given, token under the name poketcmatoken; a null value throws
     * NullPointerException in URLEncoder.encode, which that URL's catch logs.
     */
    private final String token, data;
    private int programtype;
    private final Callback callback;

    /**
     * The values are only stored here; the request is built for each URL in doInBackground.
     */
    public MerchantTask(double latitude, double longitude, int programtype, String token, String data, int pageNo, Callback callback) {
        this.callback = callback;
        this.token = token;
        this.data = data;
        this.latitude = latitude;
        this.longitude = longitude;
        this.programtype = programtype;
        this.pageNo = pageNo;
    }
    @Override
    protected List<BrowseProgram> doInBackground(String... link) {
        // Stays null when execute gets no URLs or no request reaches parsing, which leads to
        // onError.
        List<BrowseProgram> asyncTaskResult = null;
        for (String s : link) {
            // Declared inside the loop so the finally block disconnects only the connection opened
            // for this URL, and only if it was opened.
            HttpURLConnection conn = null;
            try {
                String conntype = "UTF-8";
                URL url = new URL(s);
                String postparams = URLEncoder.encode("device_type", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(2), conntype);
                postparams += "&" + URLEncoder.encode("software_version", conntype) + "=" +
                        URLEncoder.encode(CommonUtil.APP_VERSION, conntype);
                postparams += "&" + URLEncoder.encode("os_version", conntype) + "=" +
                        URLEncoder.encode(CommonUtil.ANDROID_VERSION, conntype);
                postparams += "&" + URLEncoder.encode("device_model", conntype) + "=" +
                        URLEncoder.encode(CommonUtil.DEVICE_MODEL, conntype);
                postparams += "&" + URLEncoder.encode("device_imei", conntype) + "=" +
                        URLEncoder.encode(CommonUtil.DEVICE_IMEI, conntype);
                postparams += "&" + URLEncoder.encode("time_zone", conntype) + "=" +
                        URLEncoder.encode(CommonUtil.TIME_ZONE, conntype);
                postparams += "&" + URLEncoder.encode("consumer_application_type", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(1), conntype);
                postparams += "&" + URLEncoder.encode("consumer_language_id", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(1), conntype);
                // Unlike the other request values, the country comes from
                // CommonUtil.COUNTRY_INDEX, not from the constructor.
                postparams += "&" + URLEncoder.encode("country_index", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(CommonUtil.COUNTRY_INDEX), conntype);
                // String.valueOf(double) uses Double.toString, so small values switch to exponent
                // form: 0.0001 is sent as "1.0E-4".
                postparams += "&" + URLEncoder.encode("latitude", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(latitude), conntype);
                postparams += "&" + URLEncoder.encode("longitude", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(longitude), conntype);
                postparams += "&" + URLEncoder.encode("program_type", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(programtype), conntype);
                // filter_type, sub_filter_type, sort_type, search_mode and keyword are fixed in
                // the request and cannot be set through the constructor.
                postparams += "&" + URLEncoder.encode("filter_type", conntype) + "=" +
                        URLEncoder.encode("0", conntype);
                postparams += "&" + URLEncoder.encode("sub_filter_type", conntype) + "=" +
                        URLEncoder.encode("0", conntype);
                postparams += "&" + URLEncoder.encode("sort_type", conntype) + "=" +
                        URLEncoder.encode("1", conntype);
                postparams += "&" + URLEncoder.encode("page_number", conntype) + "=" +
                        URLEncoder.encode(String.valueOf(pageNo), conntype);
                postparams += "&" + URLEncoder.encode("search_mode", conntype) + "=" +
                        URLEncoder.encode("0", conntype);
                postparams += "&" + URLEncoder.encode("keyword", conntype) + "=" +
                        URLEncoder.encode("", conntype);
                postparams += "&" + URLEncoder.encode("poketcmatoken", conntype) + "=" +
                        URLEncoder.encode(token, conntype);
                postparams += "&" + URLEncoder.encode("data", conntype) + "=" +
                        URLEncoder.encode(data, conntype);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // setDoOutput(true) must come before getOutputStream so the body can be written as
                // the POST body.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The finally block closes the writer even if writing fails, and closing flushes
                // the remaining body to the connection.
                try {
                    writer.write(postparams);
                    writer.flush();
                } finally {
                    writer.close();
                }
                // getInputStream sends the request and waits for the reply, decoded with the
                // platform default charset because none is given.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                try {
                    // readLine drops line breaks, so the lines are joined with no separator before
                    // parsing.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } finally {
                    reader.close();
                }
                String merchantResponse = result.toString();
                Timber.d(merchantResponse);
                // Replaces the result from any earlier URL, even when parsing returns null.
                asyncTaskResult = getBrowsePrograms(merchantResponse);
                os.close();
                conn.connect();
            }
            catch (Exception ex) {
                // Only the message is logged; the loop goes on to the next URL and the earlier
                // result is kept.
                Timber.e(ex.getMessage());
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return asyncTaskResult;
    }

    @Override
    protected void onPostExecute(final List<BrowseProgram> result) {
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
     * Each <info> element overwrites storesList, so the programs from the last element are
     * returned; no elements or an exception gives null.
     */
    private ArrayList<BrowseProgram> getBrowsePrograms(String result) {
        ArrayList<BrowseProgram> storesList = null;
            try{
            if (result != null) {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(result);
                // A null document makes doc.toString() throw NullPointerException; the catch logs
                // it and null is returned.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    // looping through all nodes <info.../>
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> responselist = new ArrayList<>();
                        // The order p1 to p18 matters: checkValidation reads these by index 0 to
                        // 17.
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
                        responselist.add(parser.getValue(e, "p11"));
                        responselist.add(parser.getValue(e, "p12"));
                        responselist.add(parser.getValue(e, "p13"));
                        responselist.add(parser.getValue(e, "p14"));
                        responselist.add(parser.getValue(e, "p15"));
                        responselist.add(parser.getValue(e, "p16"));
                        responselist.add(parser.getValue(e, "p17"));
                        responselist.add(parser.getValue(e, "p18"));
                        storesList = checkValidation(responselist);
                    }
                }
            }
        }catch (Exception ex) {
            Timber.e(ex.getMessage());
        }
        return storesList;
    }
    /**
     * The program id list sets the count; every other list must hold at least as many items. For
     * example, with three program ids and two image entries, the third iteration throws
     * IndexOutOfBoundsException and the whole response yields no list, because the exception
     * reaches getBrowsePrograms.
     */
    private ArrayList<BrowseProgram> checkValidation(ArrayList<String> value) {
        ArrayList<BrowseProgram> rewardList = null;
        if (value != null && value.size() > 0) {
            String programidpattern = StringUtil.splittingArrayPattern(value.get(0));
            String programtypepattern = StringUtil.splittingArrayPattern(value.get(1));
            String programnametpattern = StringUtil.splittingArrayPattern(value.get(2));
            String programbannerpattern = StringUtil.splittingArrayPattern(value.get(3));
            String programrewardpattern = StringUtil.splittingArrayPattern(value.get(4));
            String outletidpattern = StringUtil.splittingArrayPattern(value.get(5));
            String outletnamepattern = StringUtil.splittingArrayPattern(value.get(6));
            String distancepattern = StringUtil.splittingArrayPattern(value.get(7));
            String originalpricepattern = StringUtil.splittingArrayPattern(value.get(8));
            String currentPricepattern = StringUtil.splittingArrayPattern(value.get(9));
            String likecountpattern = StringUtil.splittingArrayPattern(value.get(10));
            String likestatuspattern = StringUtil.splittingArrayPattern(value.get(11));
            String rewardidpattern = StringUtil.splittingArrayPattern(value.get(12));
            String merchantidpattern = StringUtil.splittingArrayPattern(value.get(13));
            String merchantnamepattern = StringUtil.splittingArrayPattern(value.get(14));
            String currencypattern = StringUtil.splittingArrayPattern(value.get(15));
            String imagepattern = StringUtil.splittingArrayPattern(value.get(16));
            String countrypattern = StringUtil.splittingArrayPattern(value.get(17));

            ArrayList<String> programidlist = StringUtil.extractData(programidpattern);
            ArrayList<String> programtypelist = StringUtil.extractData(programtypepattern);
            ArrayList<String> programNamelist = StringUtil.extractData(programnametpattern);
            ArrayList<String> programBannerlist = StringUtil.extractData(programbannerpattern);
            ArrayList<String> programrewardtList = StringUtil.extractData(programrewardpattern);
            ArrayList<String> outletidlist = StringUtil.extractData(outletidpattern);
            ArrayList<String> outletnameList = StringUtil.extractData(outletnamepattern);
            ArrayList<String> distanceList = StringUtil.extractData(distancepattern);
            ArrayList<String> originalpricelist = StringUtil.extractData(originalpricepattern);
            ArrayList<String> currentpricelist = StringUtil.extractData(currentPricepattern);
            ArrayList<String> likecountlist = StringUtil.extractData(likecountpattern);
            ArrayList<String> likestatuslist = StringUtil.extractData(likestatuspattern);
            ArrayList<String> rewardidlist = StringUtil.extractData(rewardidpattern);
            ArrayList<String> merchantidlist = StringUtil.extractData(merchantidpattern);
            ArrayList<String> merchantnamelist = StringUtil.extractData(merchantnamepattern);
            ArrayList<String> currencylist = StringUtil.extractData(currencypattern);
            ArrayList<String> imagelist = StringUtil.extractData(imagepattern);
            ArrayList<String> countrylist = StringUtil.extractData(countrypattern);


            rewardList = new ArrayList<>();
            // A first program id of "none", in any letter case, means no programs: the list stays
            // empty but non-null, so onSuccess gets an empty list instead of onError being called.
            if (programidlist.get(0).equalsIgnoreCase("none")) {
                rewardList.addAll(Collections.<BrowseProgram>emptyList());
            }
            else {
                for (int i=0;i<programidlist.size();i++){
                    // The program type must parse as an int; a non-numeric value throws
                    // NumberFormatException, caught in getBrowsePrograms, which drops the whole
                    // response.
                    rewardList.add(new BrowseProgram(programidlist.get(i),Integer.parseInt(programtypelist.get(i)),programNamelist.get(i),programBannerlist.get(i),
                            programrewardtList.get(i),outletidlist.get(i),outletnameList.get(i),
                            distanceList.get(i),originalpricelist.get(i),currentpricelist.get(i),
                            likecountlist.get(i),likestatuslist.get(i),rewardidlist.get(i),merchantidlist.get(i),
                            merchantnamelist.get(i),currencylist.get(i),imagelist.get(i),countrylist.get(i)));
                }
            }
        }
        return rewardList;
    }

    /**
     * When a callback is set, exactly one of these is called per completed run, on the UI thread.
     */
    public interface Callback {
        void onSuccess(List<BrowseProgram> response);
        void onError(String error);
    }
}
