package com.quasario.consumer;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import timber.log.Timber;

/**
 * Gets this device's push token, keeps it in CommonUtil.DEVICE_TOKEN (sign-in and sign-up send it)
 * and in the default preferences under a key that is the token itself, which is how MainActivity
 * reads it (pref.getString(CommonUtil.DEVICE_TOKEN, null)), then tells MainActivity that
 * registration is complete.
 */
public class RegistrationIntentService extends IntentService {
    private static final String SENDER_ID = "quasario";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            CommonUtil.DEVICE_TOKEN = token;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(CommonUtil.DEVICE_TOKEN, token).apply();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        Intent registrationComplete = new Intent("com.quasario.consumer.event");
        registrationComplete.putExtra("com.quasario.consumer.message", CommonUtil.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
