/*
 * Fetches the signed-in user's Graph profile asynchronously and hands it to the Callback as a
 * User. The constructor does all the work: it asks the "me" request for id, name, email, gender
 * and birthday, starts it, and the completion handler converts the JSON through jsonToUser. The
 * callback receives null when no JSON object came back or when conversion throws a JSONException,
 * which is logged. A key missing from the JSON becomes "" in the User.
 */
package com.quasario.consumer.account.callback;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.quasario.consumer.account.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GetUserCallback {

    private Callback callback;
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    private static final String FIELDS = "fields";

    public interface Callback {
        void onCompleted(User user);
    }

    public GetUserCallback(AccessToken token, Callback callback) {
        this.callback = callback;
        // Runs when the async request finishes; user stays null unless a JSON object arrived and
        // converted without error, and the callback is invoked in every case.
        GraphRequest request = GraphRequest.newMeRequest(token, (jsonObject, response) -> {
            User user = null;

            if (jsonObject != null) {
                try {
                    user = jsonToUser(jsonObject);
                } catch (JSONException e) {
                    Timber.e(e.getMessage());
                }
            }

            this.callback.onCompleted(user);
        });

        Bundle parameters = new Bundle();
        // One comma-separated field list, so a single request returns all five values that
        // jsonToUser reads.
        parameters.putString(FIELDS, "id, name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private User jsonToUser(JSONObject jsonObject) throws JSONException {
        // A field stays null only when its key is present but getString gives null; a missing key
        // gives "" instead.
        String id = null, name = null, email = null, dob = null, gender = null;
        if (jsonObject.has(ID)) {
            if (jsonObject.getString(ID) != null) {
                id = jsonObject.getString(ID);
            }
        } else {
            id = "";
        }

        if (jsonObject.has(NAME)) {
            if (jsonObject.getString(NAME) != null) {
                name = jsonObject.getString(NAME);
            }
        } else {
            name = "";
        }

        if (jsonObject.has(EMAIL)) {
            if (jsonObject.getString(EMAIL) != null) {
                email = jsonObject.getString(EMAIL);
            }
        } else {
            email = "";
        }

        // Converts month-first to day-first, e.g. "07/15/1990" becomes "15-07-1990". If parsing
        // fails (a birthday of only the year, or only MM/dd), the error is logged and dob is "",
        // as for an absent key.
        if (jsonObject.has(BIRTHDAY)) {
            if (jsonObject.getString(BIRTHDAY) != null) {
                String facebookDOB = jsonObject.getString(BIRTHDAY);
                SimpleDateFormat fbDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

                // The parsed Date goes through a Calendar before formatting, so the output is the
                // same date written with dateFormat's pattern.
                Calendar calendar = Calendar.getInstance();

                try {
                    Date convertedDate = fbDateFormat.parse(facebookDOB);
                    calendar.setTime(convertedDate);
                    dob = dateFormat.format(calendar.getTime());
                } catch (ParseException e) {
                    Timber.e(e.getMessage());
                    dob = "";
                }
            }
        } else {
            dob = "";
        }

        if (jsonObject.has(GENDER)) {
            if (jsonObject.getString(GENDER) != null) {
                gender = jsonObject.getString(GENDER);
            }
        } else {
            gender = "";
        }

        // The constructor takes gender before dob, which differs from the order the values are
        // read above.
        return new User(id, name, email, gender, dob);
    }
}
