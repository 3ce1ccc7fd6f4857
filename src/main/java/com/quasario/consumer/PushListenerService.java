package com.quasario.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives push messages. A push only says that commands are waiting: the screens that listen for
 * NOTIFICATION_RECEIVED then fetch them from the server.
 */
public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent intent = new Intent("com.quasario.consumer.NOTIFICATION_RECEIVED");
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
