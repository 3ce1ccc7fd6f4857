/*
 * Stand-in for the GCM client's GoogleCloudMessaging constants (play-services-gcm is not served).
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
