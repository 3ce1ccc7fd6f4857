package com.quasario.consumer.utilities;

/**
 * The LayoutManagement class use for errors alert messages displays at mobile application.
 * <p>
 * This is a name for layout management class.
 * </p>
 */
public class LayoutManagement {
    /**
     * These fields are public and not final, so any class can replace a text at runtime and every
     * later reader sees the new value.
     */
    public static String SERVER_ERROR = "Failed connect to Server.";

    public static String BrowseActivity_AlertEnableNotifLocation = "Enable device Location & Notification to enjoy nearby rewards";

    public static String BrowseActivity_AlertEnableNotif = "Enable device Notification to get reward points";

    public static String BrowseActivity_AlertEnableLocation = "Enable device Location to enjoy nearby rewards";
}
